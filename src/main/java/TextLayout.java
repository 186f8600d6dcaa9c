/*
 * Loads a tagged section of little-endian 16-bit text from a resource, breaks it into
 * width-limited lines grouped into height-limited pages, and paints one page or a scrolling roll.
 * Text comes from setText or loadText; layoutText must run next to fill the line and page tables,
 * and paintLines or paintWithMode read those tables, so painting before layout fails on null
 * arrays. A backslash followed by n ends a line early, and one followed by p also starts a new
 * page. scrollPos carries the roll position between paint calls.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {

    /**
     * Indexed by the tag argument of loadTextFromResource; entry 5 is extended with a suffix to
     * form the section's closing-tag name.
     */
    public static final char[][] tagNames = {
        {'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}
    };
    /**
     * The characters after a backslash that end a line (index 0) or end a line and its page (index
     * 1).
     */
    public static final char[] lineBreakCodes = {
        'n', 'p'
    };

    public TextLayout(int lineSpacing) {
        // Three pixels are added to the given spacing; layoutText takes them off again for the
        // first line of each page.
        this.lineSpacing = lineSpacing + 3;
    }

    public final void reset() {
        textLength = 0;
        text = null;
        itemStart = null;
        pageStart = null;
        // -1 lies outside the roll's valid range, so the next mode 4 paint restarts the roll.
        scrollPos = -1;
    }

    public final void setText(String str) {
        textLength = str.length();
        text = null;
        text = new char[textLength];
        str.getChars(0, textLength, text, 0);
    }

    public final boolean isAtEnd() {
        // contentHeight already includes 10, so this is true once scrollPos passes line count
        // times spacing plus the box height: with spacing 15, 4 lines and height 100,
        // contentHeight is 70 and the limit is 160.
        if (scrollPos > contentHeight + height - 10) {
            return true;
        }
        return false;
    }

    public final void scrollToEnd() {
        // The next mode 4 paint advances to one past this value, and the paint after that restarts
        // the roll.
        scrollPos = contentHeight + height;
    }

    public final void paintWithMode(Graphics g, int page, int x, int y, int mode) {
        drawMode = mode;
        paintLines(g, page, x, y);
    }

    /**
     * page is 1-based and must satisfy 1 <= page <= pageCount in every mode. Mode 3 centres each
     * item, mode 4 rolls all items, and other modes draw left-aligned.
     */
    public final void paintLines(Graphics g, int page, int x, int y) {
        int left = x;
        int lineY = y;
        int start = 0;
        int end = 0;
        int count = 0;
        char chars[] = text;
        // pageStart holds 1-based item numbers, so item - 1 indexes itemStart and itemEnd.
        int item = pageStart[page - 1];
        // For example, with pageStart {1,6,11} and 13 items, page 2 draws items 6 to 10 and page 3
        // draws items 11 to 13.
        int lastItem = page < pageCount ? pageStart[page] - 1 : itemTotal;
        Font font = g.getFont();
        int scrollItem;
        switch (drawMode) {
            case 3:
                do {
                    start = itemStart[item - 1];
                    end = itemEnd[item - 1];
                    count = end - start;
                    if (count != 0) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT; centring adds half the spare
                        // width, so a 60-pixel line in a 100-pixel box starts 20 pixels right of
                        // x.
                        g.drawChars(chars, start, count,
                                x + (width - font.charsWidth(chars, start, count)) / 2, lineY, 20);
                    }
                    lineY += lineSpacing;
                } while (item++ < lastItem);
                break;

            case 4:
                // The roll ignores page and draws every line from pageStart[0], which layout sets
                // to 1.
                scrollItem = pageStart[0];
                lastItem = itemTotal;
                int bottom = y + height;
                // Each call moves the roll up one pixel; outside 0 to contentHeight + height it
                // restarts with the first line one spacing above the box bottom.
                if (scrollPos < 0 || scrollPos > contentHeight + height) {
                    scrollPos = lineSpacing;
                } else {
                    scrollPos++;
                }
                lineY = bottom - scrollPos;
                g.setClip(x, y, width, height);
                do {
                    start = itemStart[scrollItem - 1];
                    end = itemEnd[scrollItem - 1];
                    count = end - start;
                    // Lines whose top is a full spacing above the box, or at or below its bottom,
                    // are skipped; the clip trims lines that straddle an edge.
                    if (count != 0 && lineY > y - lineSpacing && lineY < bottom) {
                        g.drawChars(chars, start, count,
                                x + (width - font.charsWidth(chars, start, count)) / 2, lineY, 20);
                    }
                    lineY += lineSpacing;
                } while (scrollItem++ < lastItem);
                break;

            default:
                do {
                    start = itemStart[item - 1];
                    end = itemEnd[item - 1];
                    count = end - start;
                    if (count != 0) {
                        g.drawChars(chars, start, count, left, lineY, 20);
                    }
                    lineY += lineSpacing;
                } while (item++ < lastItem);
                break;
        }
    }

    /**
     * Fills itemStart, itemEnd, pageStart and the counts from text. The working arrays hold at
     * most 100 lines and 30 pages; more throws ArrayIndexOutOfBoundsException.
     */
    public final void layoutText(Font font, int mode, int maxWidth, int maxHeight) {
        if (text == null) {
            throw new NullPointerException();
        }
        width = maxWidth;
        height = maxHeight;
        char chars[] = text;
        drawMode = mode;
        int starts[] = new int[100];
        int ends[] = new int[100];
        int pages[] = new int[30];
        int breaks[] = new int[100];
        int itemCount = 0;
        int pageTotal = 0;
        int breakCount = 0;
        int pos = 0;
        // Starting at maxHeight makes the first line open page 1.
        int usedHeight = maxHeight;
        int length = textLength;
        int escaped = 0;
        boolean newPage = true;
        switch (mode) {
            case 2:
                do {
                    if (pos >= length) {
                        break;
                    }
                    starts[itemCount++] = pos;
                    // pages stores the 1-based number of the line that opens the page, and the new
                    // page starts at spacing minus the three extra pixels. With given spacing 12
                    // and maxHeight 100, usedHeight starts at 12 and each line adds 15, so after
                    // six lines it reaches 102 and the seventh opens a new page.
                    if (usedHeight >= maxHeight) {
                        pages[pageTotal++] = itemCount;
                        usedHeight = lineSpacing - 3;
                        // breakIndex collects the 1-based numbers of pages opened at the start of
                        // the text or after a p break, not those opened by overflow.
                        if (newPage) {
                            breaks[breakCount++] = pageTotal;
                            newPage = false;
                        }
                    }
                    // lineWidth is the width of the characters taken so far plus the next one, so
                    // a line keeps growing only while that total stays under maxWidth. At 6 pixels
                    // per character and maxWidth 30, four characters are taken (24 pixels),
                    // because five would reach 30.
                    for (int lineWidth = font.charWidth(chars[pos]); lineWidth < maxWidth && pos < length; lineWidth += font.charWidth(pos >= length ? chars[length - 1] : chars[pos])) {
                        char ch = chars[pos++];
                        if (ch == '\\') {
                            char code = chars[pos];
                            if (code == lineBreakCodes[0]) {
                                pos++;
                                escaped = 1;
                                break;
                            }
                            if (code == lineBreakCodes[1]) {
                                pos++;
                                escaped = 1;
                                usedHeight = maxHeight;
                                newPage = true;
                                break;
                            }
                        }
                    }

                    // Lines ended by an escape stop two characters early so the backslash and its
                    // code are not drawn.
                    ends[itemCount - 1] = escaped != 0 ? pos - 2 : pos;
                    escaped = 0;
                    usedHeight += lineSpacing;
                } while (true);
                itemStart = new int[itemCount];
                System.arraycopy(starts, 0, itemStart, 0, itemCount);
                itemEnd = new int[itemCount];
                System.arraycopy(ends, 0, itemEnd, 0, itemCount);
                pageStart = new int[pageTotal];
                System.arraycopy(pages, 0, pageStart, 0, pageTotal);
                breakIndex = new int[breakCount];
                System.arraycopy(breaks, 0, breakIndex, 0, breakCount);
                break;

            // Same wrapping without breakIndex; a p break still forces the next line onto a new
            // page.
            default:
                do {
                    if (pos >= length) {
                        break;
                    }
                    starts[itemCount++] = pos;
                    if (usedHeight >= maxHeight) {
                        pages[pageTotal++] = itemCount;
                        usedHeight = lineSpacing - 3;
                    }
                    for (int lineWidth = font.charWidth(chars[pos]); lineWidth < maxWidth && pos < length; lineWidth += font.charWidth(pos >= length ? chars[length - 1] : chars[pos])) {
                        char ch = chars[pos++];
                        if (ch == '\\') {
                            char code = chars[pos];
                            if (code == lineBreakCodes[0]) {
                                pos++;
                                escaped = 1;
                                break;
                            }
                            if (code == lineBreakCodes[1]) {
                                pos++;
                                escaped = 1;
                                usedHeight = maxHeight;
                                break;
                            }
                        }
                    }

                    ends[itemCount - 1] = escaped != 0 ? pos - 2 : pos;
                    escaped = 0;
                    usedHeight += lineSpacing;
                } while (true);
                itemStart = new int[itemCount];
                System.arraycopy(starts, 0, itemStart, 0, itemCount);
                itemEnd = new int[itemCount];
                System.arraycopy(ends, 0, itemEnd, 0, itemCount);
                pageStart = new int[pageTotal];
                System.arraycopy(pages, 0, pageStart, 0, pageTotal);
                break;
        }
        itemTotal = itemCount;
        pageCount = pageTotal;
        contentHeight = lineSpacing * itemCount + 10;
    }

    public final void loadText(String path, int tag) {
        loadTextFromResource(path, tag, null);
    }

    /**
     * tag 5 needs a non-null suffix. I/O errors other than end of stream become
     * IllegalArgumentException, and the stream is closed again in finally.
     */
    public final void loadTextFromResource(String path, int tag, String suffix) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(("a".getClass()).getResourceAsStream(path));
            int tagLength = tagNames[tag].length;
            int nameLength = tagLength;
            char tagName[];
            if (tag == 5) {
                nameLength = tagLength + suffix.length();
                tagName = new char[nameLength];
                System.arraycopy(tagNames[tag], 0, tagName, 0, tagLength);
                char suffixChars[] = suffix.toCharArray();
                System.arraycopy(suffixChars, 0, tagName, tagLength, suffixChars.length);
            } else {
                tagName = new char[nameLength];
                System.arraycopy(tagNames[tag], 0, tagName, 0, nameLength);
            }
            char closeTag[] = new char[10];
            int closeLength = 0;
            char buffer[] = new char[0x400];
            boolean started = false;
            int count = 0;
            boolean inside = false;
            boolean done = false;
            // The first character of the stream is read and discarded.
            readChar(in);
            // The text lies between the first and the second matching closing tag
            do {
                try {
                    char ch = readChar(in);
                    if (ch == '\n' || ch == '\r') {
                        continue;
                    }
                    if (ch == '<') {
                        ch = readChar(in);
                        // Before text has started, a '<' and the character after it are both
                        // dropped.
                        if (ch != '/' && inside && started) {
                            // A '<' that opens no closing tag is text.
                            buffer[count++] = '<';
                        }
                        if (ch == '/') {
                            // Reads up to and including '>'; closeTag holds 10 characters, so a
                            // longer closing tag throws.
                            do {
                                closeTag[closeLength++] = readChar(in);
                            } while (closeTag[closeLength - 1] != '>');
                            int tagEnd = closeLength;
                            // After dropping '>', a name equal to tagName marks the section start
                            // on the first match and its end on the second; a different name of
                            // the same length sets closeLength to 0.
                            closeLength--;
                            if (closeLength == nameLength) {
                                for (int k = 0; k < closeLength; k++) {
                                    if (closeTag[k] != tagName[k]) {
                                        closeLength = 0;
                                        break;
                                    }
                                }
                                if (closeLength != 0) {
                                    if (inside) {
                                        done = true;
                                    } else {
                                        inside = true;
                                    }
                                }
                            }
                            // tagEnd counts the '>', so the copied tag appears in the text as
                            // '</', the name and '>'.
                            if (closeLength != nameLength && inside && started) {
                                // A closing tag that is not the section's own is text.
                                buffer[count++] = '<';
                                buffer[count++] = '/';
                                System.arraycopy(closeTag, 0, buffer, count, tagEnd);
                                count += tagEnd;
                                closeLength = 0;
                                continue;
                            }
                            closeLength = 0;
                        }
                    } else if (inside) {
                        // Any ordinary character after the opening match starts the text, so the
                        // text begins at the first character that is neither a tag nor a line
                        // break.
                        started = true;
                    }
                    if (!inside || !started) {
                        continue;
                    }
                    // After the second match the loop ends here, before the '/' held in ch is
                    // stored.
                    if (done) {
                        break;
                    }
                    // buffer holds 1024 characters; a longer section throws
                    // ArrayIndexOutOfBoundsException, which is not caught here.
                    buffer[count++] = ch;
                } catch (EOFException e) {
                    break;
                }
            } while (true);
            in.close();
            text = null;
            textLength = count;
            text = new char[textLength];
            System.arraycopy(buffer, 0, text, 0, textLength);
            System.gc();
        } catch (IOException e) {
            throw new IllegalArgumentException();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    // Reads one little-endian 16-bit character
    private static char readChar(DataInputStream in)
            throws IOException {
        int low = in.read();
        int high = in.read();
        // (low | high) is negative only when either read returned -1 at end of stream; bytes 0x34
        // then 0x12 give 0x1234.
        if ((low | high) < 0) {
            throw new EOFException();
        }
        return (char) ((high << 8) + low);
    }

    public char[] text;
    private int textLength;
    public int pageCount;
    private int itemTotal;
    private int[] itemStart;
    private int[] itemEnd;
    private int[] pageStart;
    private int[] breakIndex;
    private int width;
    private int height;
    private int lineSpacing;
    private int contentHeight;
    private int drawMode;
    private int scrollPos;
}
