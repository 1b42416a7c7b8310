/**
 * Owns two resource bundles, registered with the host as channels 0 and 1, and one slot table
 * shared by their loaders. prepare flushes everything, rebuilds a fixed list of 14 commands and
 * queues it with the slot table on the player. load then copies the filled slots into each
 * channel's byte loader, tile layer and object table. unloadAll flushes all six of them and clears
 * the table.
 */
public final class MessageBox {
	private final SlotTable slotTable = new SlotTable(13);
	private final CommandBuffer commands = new CommandBuffer(14);
	public final ResourceBundle mainChannel = new ResourceBundle(1, 2, 2);
	public final ResourceBundle auxChannel = new ResourceBundle(1, 5, 2);
	private final TileLayer mainTileLayer = mainChannel.createTileLayer();
	private final TileLayer auxTileLayer = auxChannel.createTileLayer();
	private final ResourceByteLoader mainByteLoader = mainChannel.createByteLoader();
	private final ResourceByteLoader auxByteLoader = auxChannel.createByteLoader();
	private final ObjectTable mainObjectTable = mainChannel.createObjectTable();
	private final ObjectTable auxObjectTable = auxChannel.createObjectTable();

	public MessageBox(GameHost host, Placeholder placeholder) {
		host.setChannel(0, mainChannel);
		host.setChannel(1, auxChannel);
	}

	public final void prepare(CommandPlayer player) {
		// Flushing first leaves the loaders and the table empty before the new commands fill them.
		unloadAll();

		commands.clear();
		commands.addCommand(4096, 4);
		commands.addCommand(12288, 2);
		commands.addCommand(12288, 1);
		commands.addCommand( 8192, 0);
		commands.addCommand(4096, 9);
		commands.addCommand(12544, 2);
		commands.addCommand(8192, 0);
		commands.addCommand(4096, 5);
		commands.addCommand(12288, 5);
		commands.addCommand(12288, 1);
		commands.addCommand(8192, 0);
		commands.addCommand(4096, 10);
		commands.addCommand(12545, 2);
		commands.addCommand(8192, 0);
		// The player receives the shared slot table, and load later reads it back by the slot
		// layout.
		player.enqueue(commands, slotTable);
	}

	public final void load() {
		System.gc();
		// Slot layout: main data blocks 0-1, sprites 2, slots 3-4; aux data blocks 5-9, sprites 10,
		// slots 11-12. That is 13 slots, the size of slotTable.
		mainByteLoader.copyRange(0, slotTable, 0, 2);
		mainTileLayer.copyRange(0, slotTable, 2, 1);
		mainObjectTable.copyRange(0, slotTable, 3, 2);
		auxByteLoader.copyRange(0, slotTable, 5, 5);
		auxTileLayer.copyRange(0, slotTable, 10, 1);
		auxObjectTable.copyRange(0, slotTable, 11, 2);
	}

	public final void unloadAll() {
		mainByteLoader.flush();
		mainTileLayer.flush();
		mainObjectTable.flush();
		auxByteLoader.flush();
		auxTileLayer.flush();
		auxObjectTable.flush();
		slotTable.clearAll();
		System.gc();
	}

}
