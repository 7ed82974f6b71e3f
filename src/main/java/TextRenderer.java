/*
 * Draws strings in a fixed colour using the small system font, plain or styled. Each instance is
 * one colour, and the static helpers take the instance to draw with.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one colour with the small system font. The instances are the game's fonts.
 */
final class TextRenderer
{
    static final TextRenderer lightFont = new TextRenderer(0xffffff);
    static final TextRenderer darkFont = new TextRenderer(0x202020);
    static final TextRenderer accentFont = new TextRenderer(0xc01030);
    private int color;

    TextRenderer(int color)
    {
        this.color = color;
    }

    /**
     * Draws s at (x, y) with a MIDP anchor.
     */
    void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        // Passes the anchor straight to MIDP, unlike drawStyledText, so 20 here means TOP | LEFT.
        draw(g, s, x, y, anchor, Font.STYLE_PLAIN);
    }

    static void drawText(Graphics g, String s, int x, int y, int anchor, TextRenderer font)
    {
        drawStyledText(g, s, x, y, anchor, Font.STYLE_PLAIN, font);
    }

    /**
     * Anchor 20 centres the text on x, anchor 0 puts its left edge there; y is the top.
     */
    static void drawStyledText(Graphics g, String s, int x, int y, int anchor, int style, TextRenderer font)
    {
        // Only 20 is translated; other values go straight to Graphics, where 0 acts as TOP | LEFT.
        font.draw(g, s, x, y, anchor == 20 ? Graphics.TOP | Graphics.HCENTER : anchor, style);
    }

    private void draw(Graphics g, String s, int x, int y, int anchor, int style)
    {
        g.setColor(color);
        // The font is looked up on every call.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL));
        g.drawString(s, x, y, anchor);
    }
}
