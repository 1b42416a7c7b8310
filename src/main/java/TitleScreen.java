/**
 * One-cell screen holding a scroller; drawing binds 3D graphics, clears the clip and sets no image
 * slots before the cell draws, then flushes the context.
 */
public final class TitleScreen extends ChannelGroup {
	private static final int[] LAYERS = { 1 };
	public Scroller animation;

	public TitleScreen() {
		super(1, LAYERS);
		this.animation = new Scroller(this.cells[0]);
	}

	public final void reset() {
		this.resetAll();
		this.animation.reset();
	}

	@Override
	public final void drawAll(final DrawContext context) {
		context.bindGraphics3D();
		context.resetClip();
		context.objects = null;
		super.drawAll(context);
		context.flush();
	}
}
