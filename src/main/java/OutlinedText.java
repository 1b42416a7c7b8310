/*
 * Draws an optionally outlined string at the widget position shifted by the camera offset. draw
 * skips null text. When outlined is set, it first draws the text one pixel right, left, up and
 * down, then draws it again on top in color, so the four copies form a border.
 */
import javax.microedition.lcdui.Graphics;

public final class OutlinedText extends Widget {
    public String text;
    public int anchor;
    public int color;
    private int length;
    private int outlineColor;
    public boolean outlined;

    public OutlinedText() {
        init();
    }

    public final void reset() {
        init();
        // init runs before the base reset, so the text settings are back to their defaults first.
        super.reset();
    }

    private void init() {
        text = null;
        anchor = Graphics.TOP | Graphics.LEFT;
        color = 0;
        // -1 draws the whole text. Any other value draws via drawSubstring with that length.
        length = -1;
        outlineColor = 0x42424A;
        outlined = false;
    }

    public final void update() {
    }

    public final void draw(DrawContext g, int camX, int camY) {
        if (text == null) return;

        int drawX = camX + x;
        int drawY = camY + y;
        if (length == -1) {
            if (outlined) {
                // The whole-text outline is drawn in color 0. outlineColor is used only on the
                // drawSubstring path.
                g.drawText(0, text, drawX + 1, drawY, anchor);
                g.drawText(0, text, drawX - 1, drawY, anchor);
                g.drawText(0, text, drawX, drawY - 1, anchor);
                g.drawText(0, text, drawX, drawY + 1, anchor);
            }
            g.drawText(color, text, drawX, drawY, anchor);
        } else {
            if (outlined) {
                g.drawSubstring(outlineColor, text, length, drawX + 1, drawY, anchor);
                g.drawSubstring(outlineColor, text, length, drawX - 1, drawY, anchor);
                g.drawSubstring(outlineColor, text, length, drawX, drawY - 1, anchor);
                g.drawSubstring(outlineColor, text, length, drawX, drawY + 1, anchor);
            }
            g.drawSubstring(color, text, length, drawX, drawY, anchor);
        }
    }
}
