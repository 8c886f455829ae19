// Text renderer over the host's lcdui Font: anchored strings, word-wrapped boxes, a two-row table; the style picks a colour.
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    /**
     * Same bit values as the Graphics anchors. 16 is TOP and 4 is LEFT in the literals below.
     */
    private static final int HCENTER = 1;
    private static final int VCENTER = 2;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 32;

    /** Text colour per style: 0 white, 1 yellow. */
    private static final int[] COLORS = {0xFFFFFF, 0xFFD838};

    /** Colour of the 1-pixel shadow that keeps the text readable on light panels. */
    private static final int SHADOW = 0x101828;

    private final Font font;
    private int color = COLORS[0];

    /** Height of one text line in pixels. */
    public int lineHeight;

    /** Extra pixels between two lines of wrapped text. */
    public int lineSpacing = 2;

    /** Extra pixels between two glyphs. */
    public int spacing;

    /** Reveal/hide progress of a dialog text (310 = complete); advanced by TextDialog. */
    public int revealTick;

    /** Idle-animation counter of a fully shown dialog text; advanced by TextDialog. */
    public int animTick;

    /** size: a Font.SIZE_* constant. */
    public BitmapFont(int size) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        lineHeight = font.getHeight();
    }

    /** Selects the text colour: 0 normal, 1 highlight. */
    public void setStyle(int style) {
        // Any style other than 1 gives the normal colour.
        color = COLORS[style == 1 ? 1 : 0];
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawChars(g, s.toCharArray(), x, y, anchor);
    }

    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        drawRange(g, text, 0, text.length, x, y, anchor);
    }

    /** drawChars centred on (x, y). */
    public void drawCharsAt(Graphics g, char[] text, int x, int y) {
        drawChars(g, text, x, y, HCENTER | VCENTER);
    }

    /** Pixel width of the chars, glyph spacing included. */
    public int measure(char[] text) {
        return width(text, 0, text.length);
    }

    /**
     * Two rows of equal cells spread over width, centred on centreX:
     * keys[i] with its top at y, values[i] rowPitch pixels below.
     */
    public void drawTable(Graphics g, String[] keys, int y, String[] values, int rowPitch, int width, int centreX) {
        // keys must not be empty, or the division throws ArithmeticException. Example: width 120,
        // 3 keys, centreX 60 gives cell 40 and centres at 20, 60 and 100.
        int cell = width / keys.length;
        int x = centreX - (width >> 1) + (cell >> 1);
        for (int i = 0; i < keys.length; i++) {
            drawString(g, keys[i], x, y, 16 | HCENTER);
            // A key with no matching value gets no second-row text.
            if (i < values.length) {
                drawString(g, values[i], x, y + rowPitch, 16 | HCENTER);
            }
            x += cell;
        }
    }

    /** Word-wraps text to width; breaks at '\n'. One {start, length} pair per line. */
    public short[][] splitLines(char[] text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        int lineWidth = 0;
        int i = 0;
        while (i < text.length) {
            char c = text[i];
            if (c == '\n') {
                // Offsets and lengths are stored as shorts, so text must stay under 32768 chars.
                lines.addElement(new short[] {(short) start, (short) (i - start)});
                start = i + 1;
                lastSpace = -1;
                lineWidth = 0;
                i++;
                continue;
            }
            // Spacing counts only between glyphs, as in width().
            int w = font.charWidth(c) + (i > start ? spacing : 0);
            // A space never forces a break, so trailing spaces may overrun the width. The i >
            // start test makes every line take at least one char, so the loop always advances.
            if (lineWidth + w > width && i > start && c != ' ') {
                // break at the last space of the line, or inside a word too long for it
                int end = lastSpace > start ? lastSpace : i;
                lines.addElement(new short[] {(short) start, (short) (end - start)});
                // The space at the break is dropped. i is not advanced, so c is measured again on
                // the new line.
                start = lastSpace > start ? lastSpace + 1 : i;
                lastSpace = -1;
                // The new line may already hold the word carried over from the previous line.
                lineWidth = width(text, start, i - start);
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            lineWidth += w;
            i++;
        }
        // The last line is always added. Empty text gives one {0, 0} line, and a trailing '\n'
        // gives an empty last line.
        lines.addElement(new short[] {(short) start, (short) (text.length - start)});
        short[][] result = new short[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws count lines from firstLine, one under the other from y, each placed in width by the
     * horizontal part of anchor. Returns true in the reveal (0) and hide (1) states: the text shows at once.
     */
    public boolean drawLines(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor,
            int firstLine, int count, byte state) {
        if ((anchor & HCENTER) != 0) {
            x += width >> 1;
        } else if ((anchor & RIGHT) != 0) {
            x += width;
        }
        // With no horizontal anchor bit, lines are left-aligned (4).
        int horizontal = anchor & (HCENTER | RIGHT);
        for (int n = firstLine; n < firstLine + count && n < lines.length; n++) {
            // Lines before index 0 are not drawn but still take their height, so a negative
            // firstLine moves the text down.
            if (n >= 0) {
                drawRange(g, text, lines[n][0], lines[n][1], x, y, 16 | (horizontal == 0 ? 4 : horizontal));
            }
            y += lineHeight + lineSpacing;
        }
        // Only state 2 returns false.
        return state != 2;
    }

    /** Wraps text into the box and places the block by anchor. Same return as drawLines. */
    public boolean drawBox(Graphics g, char[] text, int x, int y, int w, int h, int anchor, byte state) {
        short[][] lines = splitLines(text, w);
        // The last line adds no spacing below it. Example: 3 lines, lineHeight 14, lineSpacing 2
        // gives 46.
        int textHeight = lines.length * (lineHeight + lineSpacing) - lineSpacing;
        if ((anchor & VCENTER) != 0) {
            y += (h - textHeight) >> 1;
        } else if ((anchor & BOTTOM) != 0) {
            y += h - textHeight;
        }
        return drawLines(g, text, lines, x, y, w, anchor, 0, lines.length, state);
    }

    /** One line of text placed in the box by anchor. */
    public void drawStringBox(Graphics g, String s, int x, int y, int w, int h, int anchor, byte state) {
        if ((anchor & HCENTER) != 0) {
            x += w >> 1;
        } else if ((anchor & RIGHT) != 0) {
            x += w;
        }
        if ((anchor & VCENTER) != 0) {
            y += h >> 1;
        } else if ((anchor & BOTTOM) != 0) {
            y += h;
        }
        // The full anchor is passed on: drawRange turns VCENTER and BOTTOM into offsets of
        // lineHeight.
        drawString(g, s, x, y, anchor);
    }

    private int width(char[] text, int offset, int length) {
        if (length <= 0) {
            return 0;
        }
        // Example: 3 chars with spacing 1 gives charsWidth + 2.
        return font.charsWidth(text, offset, length) + spacing * (length - 1);
    }

    /** Draws text[offset .. offset+length) at the anchor; Graphics' colour is left unchanged. */
    private void drawRange(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        if (length <= 0) {
            return;
        }
        if ((anchor & HCENTER) != 0) {
            x -= width(text, offset, length) >> 1;
        } else if ((anchor & RIGHT) != 0) {
            x -= width(text, offset, length);
        }
        if ((anchor & VCENTER) != 0) {
            y -= lineHeight >> 1;
        } else if ((anchor & BOTTOM) != 0) {
            y -= lineHeight;
        }
        // The caller's font and colour are restored afterwards, so drawing text does not change
        // later drawing.
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setFont(font);
        // The shadow is drawn first, one pixel right and down, so the text covers it.
        g.setColor(SHADOW);
        put(g, text, offset, length, x + 1, y + 1);
        g.setColor(color);
        put(g, text, offset, length, x, y);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    private void put(Graphics g, char[] text, int offset, int length, int x, int y) {
        // With no extra spacing, the run is drawn in one call. Otherwise each char is placed by
        // hand.
        if (spacing == 0) {
            g.drawChars(text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = offset; i < offset + length; i++) {
            g.drawChar(text[i], x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(text[i]) + spacing;
        }
    }
}
