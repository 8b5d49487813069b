package widgets;

/**
 * A border of the given width around a widget.
 */
public final class Border {

    public Border(int width) {
    }
}
