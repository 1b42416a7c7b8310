public final class PanelSync extends ChannelGroup {
	private static final int[] slotIds = {1, 18};
	public PitchDisplay pitchDisplay;
	/**
	 * The super constructor has already created cells when field initializers run, so cells[1]
	 * exists here.
	 */
	public TrackRenderer mapTrack = new TrackRenderer(cells[1]);

	public PanelSync() {
		super(2, slotIds);
		pitchDisplay = new PitchDisplay(cells[0]);
	}
	
	public final void prepare() {
		resetAll();
		RenderPipeline statusScreen = Globals.statusScreen;
		Object unusedRef = null;
		ResourceBundle soundBuffer = statusScreen.bundle;
		mapTrack.setBank(soundBuffer);
		PitchDisplay writer;
		(writer = pitchDisplay).sprite.reset();
		writer.sprite.setData(soundBuffer);
		writer.sprite.setIndex(8);
		writer.sprite.setColorScheme(0);
		writer.sprite.setText((String)null);
		writer.engine.add(writer.sprite);
	}

}
