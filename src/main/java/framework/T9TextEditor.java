/*
 * Single-line or multi-line text entry widget for keypad phones that builds text in a StringBuffer
 * from key events and keeps a cursor index, wrapped lines and scroll offsets in step with it.
 * onKey either moves the cursor, deletes with the clear key from PhoneKeys, inserts digits or
 * QWERTY characters directly, or runs multi-tap. In multi-tap a pending character is shown
 * highlighted and is committed by onTick(1) when a 1300 ms timer fires or another key is pressed.
 * A 350 ms repeating timer calls onTick(0) to blink the cursor while focused. A pointer release
 * hands the text to a native TextBox, and its Ok command copies the edited string back.
 */
package framework;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class T9TextEditor extends Widget implements TickListener, CommandListener
{
    /**
     * Cursor visibility flag: onTick(0) toggles it to blink, onKey sets it so the cursor shows
     * right after a key press, and losing focus clears it.
     */
    private boolean active = false;

    /**
     * The constructor sets font and defaultFont to the same renderer. paint draws with defaultFont
     * while focused and font otherwise, while all measuring uses font.
     */
    private TextRenderer font;
    private TextRenderer defaultFont;

    /**
     * Wrapped pieces of text, used only in multi-line mode; the cursor arithmetic maps cursorPos
     * to a line by running totals of these entries' lengths.
     */
    private Vector lines = new Vector();
    /**
     * Pixel height of the wrapped lines, set by wrapText. A single line counts as exactly the
     * widget height, so one line never shows the scroll strip or arrows.
     */
    private int contentHeight = 0;
    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Insertion index into text, from 0 to text.length(); key inserts and the clear-key delete
     * both happen at this index.
     */
    private int cursorPos = 0;
    private int lineHeight;
    /**
     * Index into lines of the line holding cursorPos, kept current by updateCurrentLine.
     */
    private int currentLine;
    private int padding = 3;
    private StringBuffer text = new StringBuffer("");
    private int scrollY = 0;

    private TickTimer blinkTimer;
    private TickTimer multiTapTimer;

    private int scrollX = 0;
    private boolean multiLine = true;
    private int reserved = 0;
    private int background = 0xFFFFFF;
    private int textColor = 0;
    private boolean editable = true;

    /**
     * Shared by every editor and set through setQwertyMode. The value 1 makes editors that are not
     * in digit mode insert each key code directly instead of multi-tapping.
     */
    private static int qwertyMode = 0;

    /**
     * 0 accepts only the digit keys, and the constructor sets 0; any other value enables QWERTY or
     * multi-tap entry.
     */
    private int constraintMode = 1;

    /**
     * Key of the current multi-tap run, so that a press of a different key commits the pending
     * character first.
     */
    private int lastKey = -1;
    // Characters cycled through by repeated presses of keys 0-9
    private static final char[][] MULTI_TAP_CHARS =
    {
        {
            ' ', '0'
        },
        {
            '.', ',', '\'', '?', '!', '"', '_', '-', '(', ')', '@', '/', ':', '1'
        },
        {
            'a', 'b', 'c', '2'
        },
        {
            'd', 'e', 'f', '3'
        },
        {
            'g', 'h', 'i', '4'
        },
        {
            'j', 'k', 'l', '5'
        },
        {
            'm', 'n', 'o', '6'
        },
        {
            'p', 'q', 'r', 's', '7'
        },
        {
            't', 'u', 'v', '8'
        },
        {
            'w', 'x', 'y', 'z', '9'
        },
    };


    /**
     * Position in the current key's MULTI_TAP_CHARS row; it wraps to 0 after the row's last entry
     * and is reset when a character is committed.
     */
    private int tapIndex = 0;
    /**
     * Character shown but not yet in text; onTick(1) inserts it at cursorPos.
     */
    private char pendingChar;
    /**
     * Length at which further character keys are swallowed; a value of 0 or less turns the limit
     * off.
     */
    private int maxLength = 0;

    private Command okCommand = new Command("Ok", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 2);
    /**
     * Native editor shown on pointer release; the constructor limits it to 256 characters and
     * numeric input.
     */
    private TextBox textBox;

    /**
     * Builds a single-line, digit-only editor one line tall plus 4 pixels and limited to 256
     * characters. multiLine is cleared before setWidth, so the wrap inside setWidth does nothing
     * and lines keeps its one empty entry.
     */
    public T9TextEditor(TextRenderer f, int w, int h, int flags, boolean scrollbar, int type)
    {
        maxLength = 256;
        multiLine = false;
        font = f;
        defaultFont = f;
        lineHeight = f.getHeight();
        lines.addElement("");
        setWidth(w);
        setHeight(lineHeight + 4);
        updateCursorPosition();
        textBox = new TextBox("", "", 256, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(backCommand);

        textBox.setCommandListener(this);
        constraintMode = 0;
        textBox.setConstraints(TextField.NUMERIC);
    }

    /**
     * Gaining focus on an editable widget starts a 350 ms repeating blink timer with id 0,
     * cancelling any older one first so only one runs. Losing focus stops the timer and hides the
     * cursor.
     */
    public final void setFocused(boolean focused)
    {
        super.setFocused(focused);
        if (!focused)
        {
            if (blinkTimer != null)
            {
                blinkTimer.cancel();
                blinkTimer = null;
            }
            active = false;
        }
        else
        {
            if (editable)
            {
                if (blinkTimer != null)
                {
                    blinkTimer.cancel();
                    blinkTimer = null;
                }
                blinkTimer = TickTimer.scheduleRepeating(350, 350, this, 0);
            }
        }
    }

    /**
     * Resizing rewraps because both the usable line width and the scroll strip decision depend on
     * the widget size.
     */
    public final void setHeight(int h)
    {
        super.setHeight(h);
        wrapText();
    }

    public final void setWidth(int w)
    {
        super.setWidth(w);
        wrapText();
    }

    public final String getText()
    {
        return text.toString();
    }

    /**
     * Draws a vertical line one line tall, centred on cursorY, only in the visible phase of the
     * blink. It is hidden while a multi-tap character is pending, since the highlight box marks
     * the spot then.
     */
    private void drawCursor(Graphics g)
    {
        if (active && editable)
        {
            if (multiTapTimer == null)
            {
                g.setColor(0);
                g.drawLine(cursorX, cursorY - (lineHeight >> 1), cursorX, cursorY + (lineHeight >> 1));
            }
        }
    }

    /**
     * Draws a triangle of horizontal rows, each inset one more pixel at both ends, stepping up or
     * down from y. The loop stops only after the row where w - l equals 4, so w must be at least
     * 4; with w = 9 it draws six rows, for l = 0 to 5.
     */
    private static void drawScrollArrow(Graphics g, int x, int y, boolean up, int w)
    {
        int l = 0;
        boolean run = true;
        while (run)
        {
            if (up)
            {
                g.drawLine(x + l, y - l, x + w - l, y - l);
            }
            else
            {
                g.drawLine(x + l, y + l, x + w - l, y + l);
            }
            if (w - l == 4)
            {
                run = false;
            }
            l++;
        }
    }

    public static void setQwertyMode(int constraints)
    {
        qwertyMode = constraints;
    }

    /**
     * Draws text in one of two layouts: multi-line draws each wrapped line shifted up by scrollY,
     * and single-line draws the whole text shifted left by scrollX and centred vertically. A
     * pending multi-tap character is drawn inside a copy of the text at the cursor, without
     * touching text itself.
     */
    public final void paint(Graphics g)
    {
        TextRenderer font = this.font;
        if (focused)
        {
            font = defaultFont;
        }
        if (lines.size() == 0 && lines.elementAt(0).toString().length() == 0 && multiLine)
        {
            wrapText();
        }
        // Green box behind the pending character, as wide as that character plus one pixel.
        if (multiTapTimer != null)
        {
            g.setColor(0x00FF00);
            int top = (super.height - lineHeight) >> 1;
            if (multiLine)
            {
                top = currentLine * lineHeight;
            }
            g.fillRect(cursorX, top, font.charWidth(pendingChar) + 1, font.getHeight() + 1);
        }
        if (multiLine)
        {
            g.translate(0, -scrollY);
            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.elementAt(i).toString();
                // The pending character is spliced only into the cursor's line, and only when the
                // in-line cursor index lies within that line.
                if (i == currentLine && multiTapTimer != null && getCursorInLine() <= line.length())
                {
                    StringBuffer tmp = new StringBuffer(line);
                    tmp.insert(getCursorInLine(), pendingChar);
                    font.drawText(g, tmp.toString(), padding, i * lineHeight, 1);
                }
                else
                {
                    font.drawText(g, line, padding, i * lineHeight, 1);
                }
            }
            drawCursor(g);
            g.translate(0, scrollY);
        }
        else
        {
            g.translate(-scrollX, 0);
            StringBuffer toDraw = new StringBuffer(text.toString());
            if (multiTapTimer != null)
            {
                toDraw.insert(cursorPos, pendingChar);
            }
            font.drawText(g, toDraw.toString(), padding, (super.height - lineHeight) >> 1, 1);
            drawCursor(g);
            g.translate(scrollX, 0);
        }
        // A 13-pixel strip on the right, the same width wrapText reserves, is cleared. It gets an
        // up arrow when content has been scrolled past and a down arrow when more lies below.
        if (contentHeight > super.height)
        {
            g.setColor(background);
            g.fillRect(super.width - 13, 0, 13, super.height);
            g.setColor(0);
            if (scrollY > 0)
            {
                drawScrollArrow(g, super.width - 9 - 2, 6, true, 9);
            }
            if (scrollY + super.height < contentHeight)
            {
                drawScrollArrow(g, super.width - 9 - 2, super.height - 4 - 2, false, 9);
            }
        }
    }

    /**
     * Returns true when the key was consumed. type carries the game action, but an arrow or fire
     * action on a letter or digit code is treated as text input rather than navigation, because
     * isSeparator is false for those codes; code 56 ('8') reporting DOWN, for example, inserts
     * text.
     */
    public final boolean onKey(int key, int type)
    {
        if (!editable)
        {
            return false;
        }
        active = true;
        if (((type == Canvas.DOWN) || (type == Canvas.LEFT) || (type == Canvas.UP) || (type == Canvas.RIGHT))
                && (isSeparator(key)))
        {
            // A pending multi-tap character is committed before moving, so the move starts after
            // it. The result compares old and new positions, so a move blocked at either end
            // returns false and the key can be handled elsewhere.
            int oldCursorPos = cursorPos;
            if (multiTapTimer != null)
                onTick(1);
            if (type == Canvas.LEFT)
            {
                if (cursorPos > 0)
                {
                    cursorPos--;
                }
            }
            else
                if (type == Canvas.RIGHT)
                {
                    if (cursorPos < text.length())
                    {
                        cursorPos++;
                    }
                }
                else
                    if (type == Canvas.DOWN && multiLine)
                    {
                        // Moving down keeps roughly the same horizontal pixel position: the column
                        // is the end of the next line if that line is narrower than cursorX,
                        // otherwise findBreakIndex's index for cursorX.
                        if (currentLine < lines.size() - 1)
                        {
                            String nextLine = lines.elementAt(currentLine + 1).toString();
                            currentLine++;
                            if (font.stringWidth(nextLine) < cursorX)
                            {
                                setCursorInLine(nextLine.length());
                            }
                            else
                            {
                                setCursorInLine(findBreakIndex(nextLine, cursorX));
                            }
                            if (cursorPos > text.length())
                            {
                                cursorPos = text.length();
                            }
                        }
                    }
                    else
                        if (type == Canvas.UP && multiLine)
                        {
                            if (currentLine > 0)
                            {
                                String prevLine = lines.elementAt(currentLine - 1).toString();
                                currentLine--;
                                if (font.stringWidth(prevLine) < cursorX)
                                {
                                    setCursorInLine(prevLine.length());
                                }
                                else
                                {
                                    setCursorInLine(findBreakIndex(prevLine, cursorX));
                                }
                                if (cursorPos < 0)
                                {
                                    cursorPos = 0;
                                }
                            }
                        }
            // After any move the line, the cursor pixels and the scroll offsets are recomputed in
            // this order, since each step reads what the previous one set.
            updateCurrentLine();
            updateCursorPosition();
            updateScroll();
            if (oldCursorPos == cursorPos)
            {
                return false;
            }
            return true;
        }
        else
            if (key == PhoneKeys.clearKey)
            {
                // Deletes the character before the cursor; at position 0 nothing changes and the
                // method returns false.
                if (cursorPos > 0)
                {
                    cursorPos--;
                    text.deleteCharAt(cursorPos);
                    wrapText();
                    updateCursorPosition();
                    updateScroll();
                    return true;
                }
            }
            else if (type == Canvas.FIRE && isSeparator(key))
            {
                return false;
            }
            else
            {
                // When the text is full the key is still reported as consumed, so nothing else
                // acts on it.
                if (maxLength > 0)
                {
                    if (text.length() >= maxLength)
                    {
                        return true;
                    }
                }
                if (constraintMode == 0)
                {
                    // Digit key codes equal their character codes in MIDP (KEY_NUM0 is 48, the
                    // code of '0'), so the cast inserts the digit itself; other keys are consumed
                    // without effect.
                    if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
                    {
                        text.insert(cursorPos, (char) key);
                        cursorPos++;
                        wrapText();
                        updateCursorPosition();
                        updateScroll();
                    }
                }
                else
                {
                    // QWERTY mode inserts the key code as a character, so the code must already be
                    // that character's value.
                    if (qwertyMode == 1)
                    {
                        text.insert(cursorPos, (char) key);
                        cursorPos++;
                        wrapText();
                        updateCursorPosition();
                        updateScroll();
                    }
                    else
                    {
                        // Pressing a different key while a character is pending commits it, which
                        // resets tapIndex and clears the timer, so the new key starts its own run
                        // and becomes lastKey.
                        if ((key != -1 && key != lastKey) && multiTapTimer != null)
                        {
                            onTick(1);
                            lastKey = -1;
                        }
                        if (multiTapTimer != null)
                        {
                            multiTapTimer.cancel();
                            multiTapTimer = null;
                        }
                        else
                        {
                            lastKey = key;
                        }
                        // Each press restarts the 1300 ms window, and when it elapses onTick(1)
                        // commits the pending character. Example: three quick presses of 2 (code
                        // 50) show a, b, then c, and c is inserted once the timer fires; a fifth
                        // press would wrap back to a.
                        multiTapTimer = TickTimer.schedule(1300, this, 1);
                        if (key == Canvas.KEY_STAR)
                        {
                            // Star and pound bypass the table and are committed at once.
                            pendingChar = '*';
                            onTick(1);
                        }
                        else
                            if (key == Canvas.KEY_POUND)
                            {
                                pendingChar = '#';
                                onTick(1);
                            }
                            else
                            {
                                // The row is the digit (key - KEY_NUM0) and the column is the tap
                                // count, so only keys 0-9 index the table.
                                pendingChar = MULTI_TAP_CHARS[key - Canvas.KEY_NUM0][tapIndex];
                            }
                        tapIndex++;
                        if (tapIndex >= MULTI_TAP_CHARS[key - Canvas.KEY_NUM0].length)
                        {
                            tapIndex = 0;
                        }
                    }
                }
                return true;
            }
        return false;
    }

    /**
     * Rewraps text into lines, in multi-line mode only. The width removes padding on both sides, 4
     * more pixels and, when the previous content already overflowed, the 13-pixel scroll strip.
     * When DrawUtils.wrapText returns more than one entry, the first is dropped and the rest
     * become lines. A one-line result counts as exactly the widget height.
     */
    private void wrapText()
    {
        if (multiLine)
        {
            int scrollbarWidth = 0;
            if (contentHeight > super.height)
                scrollbarWidth = 13;
            String txt = text.toString();
            TextRenderer f = font;
            int width = super.width - (padding << 1) - 2 - 2 - scrollbarWidth;
            String[] tmpLines;
            if (width <= 0)
            {
                tmpLines = new String[]
                {
                    txt
                };
            }
            else
            {
                String[] tmp = DrawUtils.wrapText(txt, f, width);
                if (tmp.length <= 1)
                {
                    tmpLines = tmp;
                }
                else
                {
                    tmpLines = new String[tmp.length - 1];
                    System.arraycopy(tmp, 1, tmpLines, 0, tmpLines.length);
                }
            }
            lines.removeAllElements();
            for (int i = 0; i < tmpLines.length; i++)
            {
                lines.addElement(tmpLines[i]);
            }
            contentHeight = lines.size() * lineHeight;
            if (lines.size() == 1)
                contentHeight = super.height;
            updateCurrentLine();
            updateCursorPosition();
        }
    }

    private void updateCurrentLine()
    {
        int currPos = 0;
        if (multiLine)
        {
            for (int i = 0; i < lines.size(); i++)
            {
                currPos += lines.elementAt(i).toString().length();
                if (cursorPos <= currPos)
                {
                    currentLine = i;
                    updateScroll();
                    return;
                }
            }
        }
    }

    private void updateScroll()
    {
        if (multiLine)
        {
            int currPos = currentLine * lineHeight;
            if (contentHeight > super.height)
            {
                if (currPos + lineHeight >= super.height + scrollY)
                {
                    scrollY = currPos + lineHeight - super.height;
                }
                else
                    if (currPos < scrollY)
                    {
                        scrollY = currPos;
                    }
            }
            else
            {
                scrollY = 0;
            }
        }
        else
        {
            int width = super.width - (padding << 1) - padding;
            if (width <= 0)
            {
                scrollX = 0;
            }
            else
            {
                int insetTextWidth = font.stringWidth(text.toString().substring(0, cursorPos));
                if (insetTextWidth < scrollX)
                {
                    scrollX = insetTextWidth;
                }
                else
                {
                    if (insetTextWidth - scrollX >= width)
                    {
                        scrollX = insetTextWidth - width;
                    }
                }
                if (scrollX < 0)
                {
                    scrollX = 0;
                }
            }
        }
    }

    // Index of the character position in the line closest to the given pixel width
    private int findBreakIndex(String line, int width)
    {
        // Grows a prefix until it is wider than width or covers the line, then steps back one.
        // Example: three 6-pixel characters and width 10 measure prefixes of 0, 6 and 12 pixels,
        // stop at i = 2 and return 1; a width at or beyond the whole line returns its length.
        int currWidth = 0;
        int i = 0;
        if (width >= font.stringWidth(line))
        {
            i = line.length();
        }
        else
        {
            for (; (currWidth = font.stringWidth(line.substring(0, i))) <= width && i < line.length(); i++)
            {
            }
            i--;
        }
        return i;
    }

    // True for key codes outside the letter and digit ranges
    private static boolean isSeparator(int key)
    {
        // Tests the inclusive code ranges 65-91, 97-123 and 48-57; negative key codes fall outside
        // all three and return true.
        if (((key >= 65) && (key <= 91)) || ((key >= 97) && (key <= 123)) || ((key >= 48) && (key <= 57)))
        {
            return false;
        }
        return true;
    }

    /**
     * Derives the cursor's pixel position. In multi-line mode it comes from the width of the
     * current line up to the in-line index, plus padding, and from the line's middle; it returns
     * unchanged if that index falls outside the line. In single-line mode it comes from the text
     * before cursorPos, vertically centred.
     */
    private void updateCursorPosition()
    {
        if (multiLine)
        {
            String stringUpToCursor = "";
            String currentLineString = lines.elementAt(currentLine).toString();
            if (getCursorInLine() < 0 || getCursorInLine() > currentLineString.length())
            {
                return;
            }
            stringUpToCursor = lines.elementAt(currentLine).toString().substring(0, getCursorInLine());
            cursorX = font.stringWidth(stringUpToCursor) + padding;
            cursorY = (lineHeight >> 1) + currentLine * lineHeight;
        }
        else
        {
            cursorX = font.stringWidth(text.toString().substring(0, cursorPos)) + padding;
            cursorY = super.height >> 1;
        }
    }

    /**
     * setCursorInLine and getCursorInLine convert between a column in currentLine and an absolute
     * cursorPos by adding or subtracting the lengths of the lines above it, so both need
     * currentLine set first.
     */
    private void setCursorInLine(int index)
    {
        int total = 0;
        for (int i = 0; i < currentLine; i++)
        {
            total += lines.elementAt(i).toString().length();
        }
        cursorPos = index + total;
    }

    private int getCursorInLine()
    {
        int total = 0;
        for (int i = 0; i < currentLine; i++)
        {
            total += lines.elementAt(i).toString().length();
        }
        return cursorPos - total;
    }

    /**
     * Timer callback, also called directly by onKey. Id 1 is the multi-tap timeout: it commits
     * pendingChar at the cursor and resets the tap cycle and the timer. Any other id flips active
     * for the blink and forces an immediate repaint.
     */
    public final void onTick(int id)
    {
        if (id == 1)
        {
            text.insert(cursorPos, pendingChar);
            cursorPos++;
            wrapText();
            updateCursorPosition();
            updateScroll();
            tapIndex = 0;
            if (multiTapTimer != null)
            {
                multiTapTimer.cancel();
                multiTapTimer = null;
            }
        }
        else
        {
            active = !active;
            GameCanvas.getInstance().repaintNow();
        }
    }

    /**
     * Opens the native TextBox filled with the current text; edits come back only through
     * commandAction.
     */
    protected final boolean onReleased(int x, int y)
    {
        textBox.setString(text.toString());
        FrameWorkMidlet.getDisplay().setCurrent(textBox);
        return super.onReleased(x, y);
    }

    /**
     * Back returns to the game canvas and discards the TextBox contents. Ok replaces text with
     * them, puts the cursor at the end and rewraps or rescrolls before returning to the canvas.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command.equals(this.backCommand))
        {
            FrameWorkMidlet.getDisplay().setCurrent(GameCanvas.getInstance());
        }
        else if (command.equals(this.okCommand))
        {
            String tmptext = textBox.getString();

            try
            {
                if (multiLine)
                {
                    lines.removeAllElements();
                    text.delete(0, text.length());
                    text.append(tmptext);
                    cursorPos = tmptext.length();
                    wrapText();
                }
                else
                {
                    text.delete(0, text.length());
                    text.append(tmptext);
                    cursorPos = tmptext.length();
                    updateScroll();
                    updateCursorPosition();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            FrameWorkMidlet.getDisplay().setCurrent(GameCanvas.getInstance());
        }

    }

}
