/*
 * Feeds XmlParser small documents through a StringReader and compares each token's type, name and
 * value in order.
 */
package xml;

import java.io.StringReader;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class XmlParserTest {

    private static void assertToken(int type, String name, String value, XmlToken token) {
        assertEquals(type, token.getType());
        assertEquals(name, token.getName());
        assertEquals(value, token.getValue());
    }

    @Test
    public void readsTagsAndDecodedTextPastTheDeclarationCommentsAndAttributes() throws Exception {
        // The comment holds a tag and the namespace value holds a '>', and neither may produce a
        // token; the five known entities are decoded while an unknown one such as &x; is kept as
        // written.
        XmlParser parser = new XmlParser(new StringReader("<?xml version=\"1.0\"?><!-- <Result> -->"
                + "<ResultSet xmlns=\"urn:a>b\"><Result warning='x'>http://m/i?a=1&amp;b=&lt;2&gt;&quot;&apos;&x;</Result></ResultSet>"));
        assertToken(64, "ResultSet", null, parser.next());
        assertToken(64, "Result", null, parser.next());
        assertToken(128, null, "http://m/i?a=1&b=<2>\"'&x;", parser.next());
        assertToken(32, "Result", null, parser.next());
        assertToken(32, "ResultSet", null, parser.next());
        assertToken(16, null, null, parser.next());
    }

    @Test
    public void theEndOfTheInputIsTypeSixteenEvenInsideATag() throws Exception {
        XmlParser parser = new XmlParser(new StringReader("<Error>\n<Message"));
        assertToken(64, "Error", null, parser.next());
        // The newline between tags comes back as a text token, a tag cut off by the end of input
        // is still returned by name, and each call after that gives the end token.
        assertToken(128, null, "\n", parser.next());
        assertToken(64, "Message", null, parser.next());
        assertToken(16, null, null, parser.next());
        assertToken(16, null, null, parser.next());
    }

    @Test
    public void aSelfClosingElementGivesAStartAndAnEndTag() throws Exception {
        // The slash inside the quoted attribute does not close the element; only the one right
        // before '>' does, and its end tag comes on the next call.
        XmlParser parser = new XmlParser(new StringReader("<ResultSet><Warning code=\"a/b\"/><Result>x</Result></ResultSet>"));
        assertToken(64, "ResultSet", null, parser.next());
        assertToken(64, "Warning", null, parser.next());
        assertToken(32, "Warning", null, parser.next());
        assertToken(64, "Result", null, parser.next());
    }
}
