public final class OutlinedText extends Widget {
    public String text;
    public int fontId;
    public int color;
    private int styleIndex;
    private int outlineColor;
    public boolean outlined;

    public OutlinedText() {
        init();
    }

    /**
     * Clears this class's fields before the widget's own reset.
     */
    public final void reset() {
        init();
        super.reset();
    }

    private void init() {
        text = null;
        fontId = 0x14;
        color = 0;
        // -1 draws the whole text. Any other value draws via drawSubstring with that index.
        styleIndex = -1;
        outlineColor = 0x42424A;
        outlined = false;
    }

    public final void update() {
    }

    public final void draw(DrawContext g, int camX, int camY) {
        // Null text draws nothing.
        if (text == null) return;

        int drawX = camX + x;
        int drawY = camY + y;
        if (styleIndex == -1) {
            // The outline is four copies one pixel left, right, up and down. They are drawn first
            // so the main text sits on top.
            if (outlined) {
                g.drawText(0, text, drawX + 1, drawY, fontId);
                g.drawText(0, text, drawX - 1, drawY, fontId);
                g.drawText(0, text, drawX, drawY - 1, fontId);
                g.drawText(0, text, drawX, drawY + 1, fontId);
            }
            g.drawText(color, text, drawX, drawY, fontId);
        } else {
            if (outlined) {
                g.drawSubstring(outlineColor, text, styleIndex, drawX + 1, drawY, fontId);
                g.drawSubstring(outlineColor, text, styleIndex, drawX - 1, drawY, fontId);
                g.drawSubstring(outlineColor, text, styleIndex, drawX, drawY - 1, fontId);
                g.drawSubstring(outlineColor, text, styleIndex, drawX, drawY + 1, fontId);
            }
            g.drawSubstring(color, text, styleIndex, drawX, drawY, fontId);
        }
    }
}
