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
	
	public final void sendStatus() {
		resetAll();
		packet.getCount(Globals.loginScreen.messageData);

		// Viewport mode 0 uses anchor 0, and every other mode uses anchor 1.
		if (Globals.viewport.mode == 0)  packet.setAnchor(0);
		else packet.setAnchor(1);
		cells[0].add(packet);
	}

}
