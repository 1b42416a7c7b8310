/**
 * Seven-cell menu screen. prepare resets every cell, then binds each widget to the menu resources'
 * bundle and queues the info frame's sprite, so it must run before any drawing. drawAll binds 3D
 * graphics, clears the clip and points the context at the bundle's image slots before the cells
 * draw, then flushes. Each update also settles the scroll arrows.
 */
public final class GameScreen extends ChannelGroup {
	private static final int[] LAYER_SIZES = { 1, 4, 24, 4, 1, 1, 1 };
	/**
	 * Field initializers run after super(7, LAYER_SIZES), so cells is already filled when these
	 * widgets take their cells.
	 */
	public Scroller fade = new Scroller(cells[6]);
	public TrackTransition background = new TrackTransition(cells[0]);
	public Gauge rowPlates;
	public ButtonPair scrollArrows = new ButtonPair(cells[3], cells[1]);
	public StageBuffer infoFrame;
	public CursorMenu title;

	public GameScreen() {
		super(7, LAYER_SIZES);
		rowPlates = new Gauge(cells[2]);
		infoFrame = new StageBuffer(cells[5]);
		title = new CursorMenu(cells[4]);
	}

	public final void prepare() {
		resetAll();
		RenderPipeline menuResources = AppContext.menuResources;
		ResourceBundle resources = menuResources.bundle;
		fade.reset();
		background.assignBank(resources);
		scrollArrows.setData(resources);
		rowPlates.load(resources);
		infoFrame.sprite.setData(resources);
		infoFrame.queue.add(infoFrame.sprite);
		title.setData(resources);
	}

	@Override
	public final void updateAll() {
		super.updateAll();
		scrollArrows.settle();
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
