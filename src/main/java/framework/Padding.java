package framework;

/**
 * The space around a widget's content: top, right, bottom and left.
 */
public final class Padding {

    /**
     * The sides go clockwise from the top.
     */
    public Padding(int top, int right, int bottom, int left) {
    }
}
