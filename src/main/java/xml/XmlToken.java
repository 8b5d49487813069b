package xml;

/**
 * One token read by XmlParser: its type, the tag's name or the text.
 */
public final class XmlToken {
    private int type;
    private String name;
    private String value;

    XmlToken(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    /**
     * 16: the end of the input, 32: an end tag, 64: a start tag, 128: text.
     */
    public final int getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
