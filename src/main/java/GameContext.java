/**
 * Holds one resource bundle with 11 sprites, 359 data blocks and 9 object slots, plus a tile
 * layer, byte loader and object table built on that bundle. It also holds a slot table created
 * with 377 and a command buffer created with 10. The constructor registers the bundle as channel 4
 * of host.
 */
public final class GameContext {
    public final SlotTable slotTable = new SlotTable(377);
    public final CommandBuffer commands = new CommandBuffer(10);
    public final ResourceBundle resources = new ResourceBundle(11, 359, 9);
    public final TileLayer tileLayer = this.resources.createTileLayer();
    public final ResourceByteLoader byteLoader = this.resources.createByteLoader();
    public final ObjectTable objectTable = this.resources.createObjectTable();
    public int textureCount;

    public GameContext(GameHost host, Placeholder slot) {
        host.setChannel(4, this.resources);
    }

    /**
     * Releases the byteLoader, tileLayer, objectTable and slotTable, then asks for garbage
     * collection.
     */
    public final void releaseAll() {
        this.byteLoader.flush();
        this.tileLayer.flush();
        this.objectTable.flush();
        this.slotTable.clearAll();
        System.gc();
    }
}
