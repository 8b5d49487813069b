package xml;

import java.io.IOException;
import java.io.Reader;

/**
 * A small pull parser: each call to next() reads one start tag, end tag or
 * text. The XML declaration, comments and attributes are read past.
 */
public final class XmlParser {
    private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };
    private static final String CHARACTERS = "&<>\"'";
    private Reader reader;
    /** A character read ahead, or -2 when there is none. */
    private int ahead = -2;
    /** The name of a self-closing element whose end tag is still to come. */
    private String pendingEnd = null;

    public XmlParser(Reader reader) {
        this.reader = reader;
    }

    private int read() throws IOException {
        int c = ahead;
        if (c == -2) {
            return reader.read();
        }
        ahead = -2;
        return c;
    }

    public final XmlToken next() throws IOException {
        if (pendingEnd != null) {
            // Type 32 is an end tag. It is handed out on the call after the self-closing start
            // tag, so callers see a start and then an end.
            XmlToken end = new XmlToken(32, pendingEnd, null);
            pendingEnd = null;
            return end;
        }
        int c = read();
        if (c == -1) {
            // Type 16 ends the input. A reader that keeps returning -1 gives 16 on every later
            // call.
            return new XmlToken(16, null, null);
        }
        if (c != '<') {
            StringBuffer text = new StringBuffer();
            while (c != -1 && c != '<') {
                text.append((char) c);
                c = read();
            }
            // The '<' that ended the text is kept for the next call. A -1 kept here makes that
            // call give 16.
            ahead = c;
            return new XmlToken(128, null, decode(text.toString()));
        }
        c = read();
        if (c == '?' || c == '!') {
            // the declaration, a doctype, or a comment, which ends at "-->"
            StringBuffer markup = new StringBuffer();
            while (c != -1) {
                String s = markup.toString();
                // A comment ends only at a '>' after "--", so the '>' in "<!-- <Result> -->" does
                // not end it. Other markup ends at its first '>'.
                if (c == '>' && (!s.startsWith("!--") || s.endsWith("--"))) {
                    break;
                }
                markup.append((char) c);
                c = read();
            }
            // Each skipped piece of markup adds one level of recursion.
            return next();
        }
        int type = 64;
        if (c == '/') {
            type = 32;
            c = read();
        }
        StringBuffer name = new StringBuffer();
        // The name stops at whitespace, a control character, end of input, '>' or '/'.
        while (c > ' ' && c != '>' && c != '/') {
            name.append((char) c);
            c = read();
        }
        // the attributes, whose quoted values may hold a '>'
        int quote = 0;
        int last = 0;
        // At end of input inside a tag, the tag is still returned. The next call gives 16.
        while (c != -1 && (c != '>' || quote != 0)) {
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
            last = c;
            c = read();
        }
        // Only a '/' just before the closing '>' marks a self-closing tag. A '/' inside a quoted
        // value is followed by the quote, so it does not count.
        if (type == 64 && c == '>' && last == '/') {
            pendingEnd = name.toString();
        }
        return new XmlToken(type, name.toString(), null);
    }

    private static String decode(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '&') {
                // Only these five named entities are decoded. Anything else after '&', such as
                // "&x;" or a numeric reference, stays as written.
                for (int e = 0; e < ENTITIES.length; e++) {
                    if (s.startsWith(ENTITIES[e], i)) {
                        ch = CHARACTERS.charAt(e);
                        // Skips the rest of the entity; the loop's i++ adds the last one.
                        i += ENTITIES[e].length() - 1;
                        break;
                    }
                }
            }
            out.append(ch);
        }
        return out.toString();
    }
}
