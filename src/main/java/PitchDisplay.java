// Description text of the highlighted main-menu row, typed out at the anchors of info frame 01.
public final class PitchDisplay {
	public RenderQueue engine;
	public TextScroller sprite = new TextScroller();
	public int mode;

	public PitchDisplay(RenderQueue engine) {
		this.engine = engine;
	}

	public final void setPosition(int row) {
		sprite.setText(AppContext.stringTable.readString(mode, row));
	}

	// Rows with a value picker (mode 3) describe the picked value, laid out like the value names.
	public final void setPosition(int row, int value) {
		sprite.setText(AppContext.stringTable.readString(mode, StageTables.optionTextBase[row] + value));
	}
}
