public final class StatusSender extends ChannelGroup {
	/**
	 * Only one cell exists, bound to slot id 2.
	 */
	private static final int[] slotIds = {2};
	private RegionSprite packet;

	public StatusSender() {
		super(1, slotIds);
		packet = new RegionSprite();
	}
	
	public final void init() {
		resetAll();
		packet.setData(AppContext.hudResources.screen);

		// courseState.mode 0 uses anchor 0, and every other mode uses anchor 1.
		if (AppContext.courseState.mode == 0)  packet.setIndex(0);
		else packet.setIndex(1);
		cells[0].add(packet);
	}

}
