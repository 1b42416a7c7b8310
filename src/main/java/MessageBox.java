public final class MessageBox {
	private final SlotTable tileBuffer = new SlotTable(13);
	private final CommandBuffer spriteBuffer = new CommandBuffer(14);
	public final ResourceBundle mainChannel = new ResourceBundle(1, 2, 2);
	public final ResourceBundle auxChannel = new ResourceBundle(1, 5, 2);
	private final TileLayer mainPalette = mainChannel.createTileLayer();
	private final TileLayer auxPalette = auxChannel.createTileLayer();
	private final ResourceByteLoader mainTiles = mainChannel.createByteLoader();
	private final ResourceByteLoader auxTiles = auxChannel.createByteLoader();
	private final ObjectTable mainMap = mainChannel.createObjectTable();
	private final ObjectTable auxMap = auxChannel.createObjectTable();

	public MessageBox(GameHost host, Placeholder placeholder) {
		host.setSequence(0, mainChannel);
		host.setSequence(1, auxChannel);
	}

	public final void prepare(CommandPlayer player) {
		// Clears every slot before the command list is rebuilt.
		unloadAll();

		spriteBuffer.clear();
		// Fourteen commands, the same number the buffer was created with.
		spriteBuffer.addCommand(4096, 4);
		spriteBuffer.addCommand(12288, 2);
		spriteBuffer.addCommand(12288, 1);
		spriteBuffer.addCommand( 8192, 0);
		spriteBuffer.addCommand(4096, 9);
		spriteBuffer.addCommand(12544, 2);
		spriteBuffer.addCommand(8192, 0);
		spriteBuffer.addCommand(4096, 5);
		spriteBuffer.addCommand(12288, 5);
		spriteBuffer.addCommand(12288, 1);
		spriteBuffer.addCommand(8192, 0);
		spriteBuffer.addCommand(4096, 10);
		spriteBuffer.addCommand(12545, 2);
		spriteBuffer.addCommand(8192, 0);
		player.enqueue(spriteBuffer, tileBuffer);
	}

	public final void load() {
		// Collects garbage before filling slots, to free memory for the new data.
		System.gc();
		// Slot layout: main tiles 0-1, palette 2, map 3-4; aux tiles 5-9, palette 10, map 11-12.
		// That is 13 slots, the size of tileBuffer.
		mainTiles.copyRange(0, tileBuffer, 0, 2);
		mainPalette.copyRange(0, tileBuffer, 2, 1);
		mainMap.copyRange(0, tileBuffer, 3, 2);
		auxTiles.copyRange(0, tileBuffer, 5, 5);
		auxPalette.copyRange(0, tileBuffer, 10, 1);
		auxMap.copyRange(0, tileBuffer, 11, 2);
	}

	public final void unloadAll() {
		mainTiles.flush();
		mainPalette.flush();
		mainMap.flush();
		auxTiles.flush();
		auxPalette.flush();
		auxMap.flush();
		tileBuffer.clearAll();
		System.gc();
	}

}
