public final class PanelSync extends ChannelGroup {
	private static final int[] slotIds = {1, 18};
	public PitchDisplay panelWriter;
	/**
	 * The super constructor has already created cells when field initializers run, so cells[1]
	 * exists here.
	 */
	public TrackRenderer mover = new TrackRenderer(cells[1]);

	public PanelSync() {
		super(2, slotIds);
		panelWriter = new PitchDisplay(cells[0]);
	}
	
	public final void sendUpdate() {
		resetAll();
		RenderPipeline statusScreen = Globals.statusScreen;
		Object unusedRef = null;
		ResourceBundle soundBuffer = statusScreen.soundBuffer;
		mover.setBank(soundBuffer);
		PitchDisplay writer;
		(writer = panelWriter).sprite.reset();
		writer.sprite.setData(soundBuffer);
		writer.sprite.setFrame(8);
		writer.sprite.setAngle(0);
		writer.sprite.setText((String)null);
		writer.engine.add(writer.sprite);
	}

}
