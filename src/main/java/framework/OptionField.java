package framework;

/**
 * Holds the option chosen in an IndexedMenu.
 */
final class OptionField {
    /**
     * Null until something in the package assigns it.
     */
    String value;
}
