/*
 * Wraps text into lines and paints them in a framed, clipped box with a scroll bar. wrapText turns
 * a string into the lines array. paint then clamps scrollY to the text, places the thumb, and
 * draws the lines shifted up by scrollY, so scrolling needs only a change to scrollY and a
 * repaint. innerWidth, innerHeight, contentHeight and thumbHeight are read as they are set and are
 * not computed in this class.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text with a scroll bar.
 */
final class TextPanel {

    int x;
    int y;
    int width;
    int height;
    int margin = 2;
    int padding = 4;
    int scrollBarWidth = 6;
    int lineSpacing = 2;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int innerWidth;
    int innerHeight;
    String[] lines;
    int contentHeight;
    int thumbHeight;
    int thumbY;
    /**
     * Pixel offset of the text's top; paint clamps it to 0..contentHeight - innerHeight.
     */
    int scrollY;

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Breaks text at spaces and at '\n' into lines no wider than width. A word wider than width
     * gets a line of its own.
     */
    static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Using <= runs one more pass after a trailing '\n', which gives a final empty line; empty
        // text yields one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int wordStart = start;
            while (wordStart <= end) {
                int wordEnd = text.indexOf(' ', wordStart);
                if (wordEnd < 0 || wordEnd > end) {
                    wordEnd = end;
                }
                String word = text.substring(wordStart, wordEnd);
                String joined = line.length() == 0 ? word : line + " " + word;
                // The length check keeps a too-wide word on an empty line instead of emitting an
                // empty line before it.
                if (line.length() > 0 && font.stringWidth(joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                wordStart = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Keeps scrollY within the text and puts the scroll thumb at the matching place.
     */
    void paint(Graphics g) {
        int maxScroll = Math.max(0, contentHeight - innerHeight);
        scrollY = Math.max(0, Math.min(scrollY, maxScroll));
        // Example: contentHeight 200, innerHeight 80, thumbHeight 20 and scrollY 60 give maxScroll
        // 120 and thumbY 60 * 60 / 120 = 30; when the text fits, the thumb stays at 0.
        thumbY = maxScroll == 0 ? 0 : scrollY * (innerHeight - thumbHeight) / maxScroll;
        int boxX = x + margin;
        int boxY = y + margin;
        int boxWidth = width - 2 * margin;
        int boxHeight = height - 2 * margin;
        g.setColor(255, 230, 109);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0, 0, 0);
        g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);

        int innerX = boxX + padding;
        int innerY = boxY + padding;
        // The clip hides lines scrolled above or below the inner area.
        g.setClip(innerX, innerY, innerWidth, innerHeight);
        g.setFont(font);
        int lineY = innerY - scrollY;
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], innerX, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += lineSpacing + font.getHeight();
        }

        int barX = boxX + boxWidth - padding - scrollBarWidth;
        g.setClip(barX, innerY, scrollBarWidth, innerHeight);
        g.setColor(128, 128, 128);
        g.fillRect(barX, innerY, scrollBarWidth, innerHeight);
        g.setColor(204, 0, 0);
        g.fillRect(barX, innerY + thumbY, scrollBarWidth, thumbHeight);
    }
}
