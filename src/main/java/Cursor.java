/**
 * Sprite stage renderer that also updates and draws four layer groups gathered in actions. The
 * constructor and reset both rebuild that list, update shifts frames and then updates the groups
 * only while active, and draw paints the groups before the inherited stage.
 */
public final class Cursor extends SpriteStageRenderer {
	public SpriteGroup actions = new SpriteGroup(4);

	public Cursor() {
		resetLayers();
		modeSprites = false;
	}

	public final void reset() {
		super.reset();
		resetLayers();
	}

	public final void resetLayers() {
		actions.reset();
		actions.add(spriteGroup);
		actions.add(topGroup);
		actions.add(bottomGroup);
		actions.add(overlayGroup);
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
			// The groups are drawn first, so the inherited stage drawing lands on top of them.
			actions.draw(context, x, y);
			super.draw(context, x, y);
		}
	}

	public final void setFrame(Snapshot snapshot) {
		super.setFrame(snapshot);
		if (snapshot != null) {
			// Types whose shifted high nibble is above 2 draw 7 pixels further left.
			if (SequenceTables.shiftRight4(piece.type) > 2) x = -7;
			else x = 0;
		}
	}

}
