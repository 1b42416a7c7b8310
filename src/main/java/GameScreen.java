public final class GameScreen extends ChannelGroup {
	/**
	 * The array index is the cell index. Field initializers run after the superclass constructor,
	 * so cells already exists here.
	 */
	private static final int[] LAYER_SIZES = { 1, 4, 24, 4, 1, 1, 1 };
	public Panel background = new Panel(cells[6]);
	public TrackTransition sprites = new TrackTransition(cells[0]);
	public Gauge map;
	public ButtonPair sound = new ButtonPair(cells[3], cells[1]);
	public Display2 hud;
	public CursorMenu effects;

	public GameScreen() {
		super(7, LAYER_SIZES);
		map = new Gauge(cells[2]);
		hud = new Display2(cells[5]);
		effects = new CursorMenu(cells[4]);
	}

	public final void enter() {
		resetAll();
		RenderPipeline statusScreen = Game.statusScreen;
		ResourceBundle resources = statusScreen.soundBuffer;
		background.reset();
		sprites.assignBank(resources);
		sound.render(resources);
		map.load(resources);
		hud.sprite.setData(resources);
		hud.cell.add(hud.sprite);
		effects.update(resources);
	}

	@Override
	public final void updateAll() {
		super.updateAll();
		// Runs after every cell has updated.
		sound.settle();
	}

	@Override
	public final void drawAll(final DrawContext context) {
		context.bindGraphics3D();
		context.resetClip();
		// Drawing reads image slots from the status screen's soundBuffer.
		context.objects = Game.statusScreen.soundBuffer.slots;
		super.drawAll(context);
		context.flush();
	}
}
