/*
 * Wraps a MIDP Graphics held in slot 0 of the inherited slots. It selects the font and measures
 * text with it, so that slot must hold a Graphics before any of these calls.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontSurface extends ChannelHolder {
    public final DrawContext getRenderer() {
        return new DrawContext(this);
    }

    public final void setFont(Object font) {
        ((Graphics) slots[0]).setFont((Font) font);
    }

    public final int textWidth(String text) {
        return ((Graphics) slots[0]).getFont().stringWidth(text);
    }

    public final int fontHeight() {
        return ((Graphics) slots[0]).getFont().getHeight();
    }

    public FontSurface() {
        super(1, 6);
    }
}
