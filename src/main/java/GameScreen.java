public final class GameScreen extends ChannelGroup {
	/**
	 * The array index is the cell index. Field initializers run after the superclass constructor,
	 * so cells already exists here.
	 */
	private static final int[] LAYER_SIZES = { 1, 4, 24, 4, 1, 1, 1 };
	public Scroller background = new Scroller(cells[6]);
	public TrackTransition sprites = new TrackTransition(cells[0]);
	public Gauge upperTrack;
	public ButtonPair cursor = new ButtonPair(cells[3], cells[1]);
	public StageBuffer hud;
	public CursorMenu bars;

	public GameScreen() {
		super(7, LAYER_SIZES);
		upperTrack = new Gauge(cells[2]);
		hud = new StageBuffer(cells[5]);
		bars = new CursorMenu(cells[4]);
	}

	public final void prepare() {
		resetAll();
		RenderPipeline menuResources = AppContext.menuResources;
		ResourceBundle resources = menuResources.bundle;
		background.reset();
		sprites.assignBank(resources);
		cursor.setData(resources);
		upperTrack.load(resources);
		hud.sprite.setData(resources);
		hud.queue.add(hud.sprite);
		bars.setData(resources);
	}

	@Override
	public final void updateAll() {
		super.updateAll();
		// Runs after every cell has updated.
		cursor.settle();
	}

	@Override
	public final void drawAll(final DrawContext context) {
		context.bindGraphics3D();
		context.resetClip();
		// Drawing reads image slots from the menu resources' bundle.
		context.objects = AppContext.menuResources.bundle.slots;
		super.drawAll(context);
		context.flush();
	}
}
