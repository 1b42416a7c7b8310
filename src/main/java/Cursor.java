public final class Cursor extends SpriteStageRenderer {
	public SpriteGroup actions = new SpriteGroup(4);

	public Cursor() {
		resetLayers();
		active2 = false;
	}

	public final void reset() {
		super.reset();
		resetLayers();
	}

	/**
	 * Clears the group and re-adds the four layer groups. Both the constructor and reset call
	 * this.
	 */
	public final void resetLayers() {
		actions.reset();
		actions.add(topSprites);
		actions.add(bottomSprites);
		actions.add(middleSprites);
		actions.add(overlaySprites);
	}

	public final void setData(ResourceBundle bundle) {
		super.setData(bundle);
		actions.setData(bundle);
	}
	
	public final void update() {
		shiftFrames(0);
		if (active)  actions.update();
	}

	public final void draw(DrawContext context, int x, int y) {
		if (visible) {
			// The action layers are drawn first, so the base renderer's drawing lands on top of
			// them.
			actions.draw(context, x, y);
			super.draw(context, x, y);
		}
	}

	public final void setFrame(Snapshot snapshot) {
		super.setFrame(snapshot);
		if (snapshot != null) {
			// Stages whose shifted high nibble is above 2 draw 7 pixels further left.
			if (SequenceTables.shiftRight4(currentFrame.stage) > 2) x = -7;
			else x = 0;
		}
	}

}
