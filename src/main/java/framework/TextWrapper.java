package framework;

import java.util.Enumeration;

/**
 * Enumerates the lines of a text wrapped to a maximum width.
 */
public final class TextWrapper implements Enumeration {

    /**
     * Measures the string widths.
     */
    private TextRenderer measurer;

    /**
     * The full text string.
     */
    private String text;

    /**
     * The full text length.
     */
    private int length;

    /**
     * The max width.
     */
    private int maxWidth;

    /**
     * The position of the current line.
     */
    private int lineStart;

    /**
     * The position of the last line.
     */
    private int lastEnd;

    /**
     * Whether the text is processed in reverse.
     */
    private boolean reversed = false;

    /**
     * StringBuffer to use for reversed strings
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Instantiates a new text wrapper.
     * 
     * @param fontRenderer
     *            the width measurer
     * @param str
     *            the str
     * @param maxWidth
     *            the max line width
     */
    public TextWrapper(TextRenderer fontRenderer, String str, int maxWidth) {
        // The direction is fixed at construction. With RightToLeft enabled, positions count from
        // the end of the text, and each line is still returned in the text's own character order.
        measurer = fontRenderer;
        text = str;
        length = str.length();
        this.maxWidth = maxWidth;
        lineStart = 0;
        lastEnd = 0;
        reversed = RightToLeft.isEnabled();
    }

    /**
     * Checks whether more lines remain.
     * 
     * @return true, if successful
     */
    public final boolean hasMoreElements() {
        if (lineStart < length)
            return true;
        else
            return false;
    }

    /**
     * Next element.
     * 
     * @return the next line, or null
     */
    public final Object nextElement() {
        // Returns the next line, or null once all text has been returned. A newline always ends a
        // line, and the single space or newline after a line is dropped.
        int brk = -1;
        int str_len = text.length();

        int end = nextBreak(lineStart);

        String str = substringOf(lineStart, end, text);
        int width = measurer.stringWidth(str);

        // Grows the line one word at a time while it fits. A longer candidate is kept only if it
        // is strictly narrower than maxWidth.
        while (end < length && width <= maxWidth) {
            int true_pos = end;
            if (reversed)
                true_pos = text.length() - end - 1;

            if (text.charAt(true_pos) == ' ')
                brk = end;
            else if (text.charAt(true_pos) == '\n') {
                brk = end;
                break;
            }
            end++;
            if (end >= length)
                continue;

            int newend = nextBreak(end);
            String newstr = substringOf(lineStart, newend, text);
            int newwidth = measurer.stringWidth(newstr);

            if (newwidth < maxWidth)
                end = newend;

            str = substringOf(lineStart, end, text);
            width = measurer.stringWidth(str);

            // When the next word did not fit, the line ends at the last end that did fit.
            if (newend != end) {
                brk = end;
                break;
            }
        }
        // if we come from end
        if (end == length && width <= maxWidth)
            lineStart = end;
        else if (brk == lineStart)
            lineStart++;
        else if (brk < lineStart)
            lineStart = end;
        else
            lineStart = brk;

        int lend = lineStart;
        String line;
        if (lastEnd < str_len && lend <= str_len) {
            line = substringOf(lastEnd, lend, text);
            lastEnd = lend;
            // if char after this is a space or newline char incrase value with 1
            // else there will some extra space in line later on.
            int idx = lastEnd;
            if (reversed)
                idx = text.length() - 1 - lastEnd;
            // The check keeps lastEnd below the last character, so the skip never moves past the
            // end of the text.
            if (text.length() - 1 > lastEnd && (text.charAt(idx) == '\n' || text.charAt(idx) == ' ')) {
                lineStart++;
                lastEnd++;
            }

            return line;
        } else {
            return null;
        }
    }

    /**
     * Find the first space or line break char.
     * 
     * @param start
     *            the start
     * @return the int
     */
    private int nextBreak(int start) {
        int spc = indexOfChar(' ', start, text);
        int nwl = indexOfChar('\n', start, text);

        if (spc == -1)
            spc = length;
        if (nwl == -1)
            nwl = length;

        if (spc < nwl) {
            spc = fitEnd(start, spc);
            return spc;
        } else {
            nwl = fitEnd(start, nwl);
            return nwl;
        }
    }

    /**
     * Moves the end back until the segment is narrower than the max width.
     * 
     * @param start
     *            the start
     * @param end
     *            the end
     * @return the int
     */
    private int fitEnd(int start, int end) {
        int width = (measurer.stringWidth(substringOf(start, end, text)));
        // Stops at a width strictly below maxWidth. If even one character is too wide, it stops at
        // an empty segment.
        while (width >= maxWidth && start < end) {
            end--;
            width = (measurer.stringWidth(substringOf(start, end, text)));
        }
        return end;
    }

    /**
     * Gets the index of a char, searching from the given index.
     * 
     * @return the int
     */
    private int indexOfChar(char c, int from, String str) {
        // Normal method
        if (!reversed) {
            return str.indexOf(c, from);
        }
        // else we will search from reversed direction in the string and
        // return the index if matched

        for (int i = str.length() - from - 1; i >= 0; i--) {
            // Scans backward from physical index length-from-1 and returns the position counted
            // from the end, matching the positions used elsewhere.
            if (str.charAt(i) == c)
                return (str.length() - i - 1);
        }

        // not found so return -1
        return -1;
    }

    /**
     * Gets the substring.
     * 
     * @param start
     *            the start
     * @param end
     *            the end
     * @return the substring
     */
    private String substringOf(int start, int end, String str) {

        // Position i maps to character length-i-1, and inserting each character at the front
        // restores the text's order. For "abcdef", start 0 and end 2 give "ef". The buffer is
        // reused between calls.
        if (reversed) {
            // If StringBuffer contains data delete it
            if (buffer.length() > 0)
                buffer.delete(0, buffer.length());
            for (int i = start; i < end; i++) {
                buffer.insert(0, str.charAt(str.length() - i - 1));
            }

            return buffer.toString();
        }
        // else just return normal string segment
        else
            return str.substring(start, end);
    }
}
