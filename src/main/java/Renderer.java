public final class Renderer {
	// Draws the text four times offset in black, then once in the given color on top
	public static void drawText(int color, String text, int x, int y, int align) {
		AppContext.drawContexts[0].drawText(0, text, x + 1, y, align);
		AppContext.drawContexts[0].drawText(0, text, x - 1, y, align);
		AppContext.drawContexts[0].drawText(0, text, x, y + 1, align);
		AppContext.drawContexts[0].drawText(0, text, x, y - 1, align);
		// The colored pass comes last so it covers the inner edges of the outline.
		AppContext.drawContexts[0].drawText(color, text, x, y, align);
	}
	
	public static void fillRect(int color, int x, int y, int width, int height) {
		// Draws a filled rectangle on draw context 0 only.
		AppContext.drawContexts[0].fillRect(color, x, y, width, height);
	}
	
	public static int getFontHeight() {
		return AppContext.graphicsHost.fontHeight();
	}

}
