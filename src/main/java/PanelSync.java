public final class PanelSync extends ChannelGroup {
	private static final int[] cellSizes = {1, 18};
	public PitchDisplay pitchDisplay;
	/**
	 * The super constructor has already created cells when field initializers run, so cells[1]
	 * exists here.
	 */
	public TrackRenderer mapTrack = new TrackRenderer(cells[1]);

	public PanelSync() {
		super(2, cellSizes);
		pitchDisplay = new PitchDisplay(cells[0]);
	}
	
	public final void prepare() {
		resetAll();
		RenderPipeline menuResources = AppContext.menuResources;
		ResourceBundle bundle = menuResources.bundle;
		mapTrack.setBank(bundle);
		PitchDisplay display;
		(display = pitchDisplay).sprite.reset();
		display.sprite.setData(bundle);
		display.sprite.setIndex(8);
		display.sprite.setColorScheme(0);
		display.sprite.setText(null);
		display.engine.add(display.sprite);
	}

}
