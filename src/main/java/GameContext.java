public final class GameContext {
    public final SlotTable pool = new SlotTable(377);
    public final CommandBuffer listPool = new CommandBuffer(10);
    public final ResourceBundle resources = new ResourceBundle(11, 359, 9);
    /**
     * Field initializers run in order, so resources exists before the three helpers are built from
     * it.
     */
    public final TileLayer tileLayer = this.resources.createTileLayer();
    public final ResourceByteLoader streamBuffer = this.resources.createByteLoader();
    public final ObjectTable tableCache = this.resources.createObjectTable();
    public int pendingCount;

    public GameContext(GameHost host, Placeholder slot) {
        host.setSequence(4, this.resources);
    }

    /**
     * Releases the stream, tile layer, cache and pool, then asks for garbage collection.
     */
    public final void releaseAll() {
        this.streamBuffer.flush();
        this.tileLayer.flush();
        this.tableCache.flush();
        this.pool.clearAll();
        System.gc();
    }
}
