// The board (AppContext.gameScreen): the goal-layout ghosts, one sprite per board cell and the
// falling piece, indexed like GameState2.board (row * 12 + column).
public final class PlayScreen extends ChannelGroup {
	private static final int[] SIZES = {264, 264, 1};
	private final EffectSprite[] ghosts = new EffectSprite[264];
	private final PlayerSprite[] tiles = new PlayerSprite[264];
	private final SpriteStageRenderer piece = new SpriteStageRenderer();

	public PlayScreen() {
		super(3, SIZES);
		for (int i = 0; i < 264; i++) {
			ghosts[i] = new EffectSprite();
			tiles[i] = new PlayerSprite();
		}
	}

	public final void init() {
		resetAll();
		ResourceBundle res = AppContext.playResources.resources;
		for (int i = 0; i < 264; i++) {
			ghosts[i].reset();
			ghosts[i].setData(res);
			cells[0].add(ghosts[i]);
			tiles[i].reset();
			tiles[i].setData(res);
			tiles[i].visible = false;
			cells[1].add(tiles[i]);
		}
		piece.reset();
		piece.setData(res);
		cells[2].add(piece);
		for (int i = 0; i < 3; i++) {
			// Board positions are relative to the field's top-left corner.
			FrameSprite.setPosition(cells[i], res.dataBlocks[55], 0);
		}
		reset();
	}

	// Drops the goal layout and hides the piece; the tiles stay bound (setTile).
	public final void reset() {
		for (int i = 0; i < 264; i++) {
			ghosts[i].spec = null;
			ghosts[i].visible = false;
		}
		piece.setFrame((Snapshot) null);
	}

	public final void setPiece(Snapshot snapshot) {
		piece.setFrame(snapshot);
	}

	public final void update(GameState2 game) {
		piece.placeAt(game);
	}

	public final void setTile(int index, Channel tile) {
		tiles[index].tile = tile;
	}

	// The tile's sprite starts afresh for its next occupant.
	public final void attachChannel(Channel tile) {
		tiles[tile.index].reset();
	}

	public final boolean isNoteOn(int index) {
		return tiles[index].sprite.isFinished();
	}

	public final void setCellPreview(int index, Channel cell) {
		ghosts[index].spec = cell;
	}

	public final void clear() {
		for (int i = 0; i < 264; i++) {
			ghosts[i].spec = null;
		}
	}

	// The code shows no effect of these calls on the board.
	public final void start() {}
	public final void flashClear() {}
	public final void refreshLayout() {}
	public final void refreshHud() {}
	public final void onTick() {}

	public final void drawAll(DrawContext g) {
		g.bindGraphics3D();
		g.resetClip();
		g.objects = AppContext.playResources.resources.slots;
		super.drawAll(g);
		g.flush();
	}
}
