/**
 * Owns the game screen's slot table, a command buffer and a ResourceBundle; the bundle creates a
 * tile layer, byte loader and object table and is registered as channel 3 of the host. releaseAll
 * flushes those three tables, clears every slot and then calls System.gc.
 */
public final class GameResources
{
    public final SlotTable slotTable;
    public final CommandBuffer commands;
    public final ResourceBundle screen;
    public final TileLayer tileLayer;
    public final ResourceByteLoader byteLoader;
    public final ObjectTable objectTable;

    public GameResources(GameHost host, Placeholder ph)
    {
        this.slotTable = new SlotTable(27);
        this.commands = new CommandBuffer(16);
        this.screen = new ResourceBundle(6, 12, 9);
        this.tileLayer = this.screen.createTileLayer();
        this.byteLoader = this.screen.createByteLoader();
        this.objectTable = this.screen.createObjectTable();
        host.setChannel(3, this.screen);
    }

    public final void releaseAll()
    {
        this.byteLoader.flush();
        this.tileLayer.flush();
        this.objectTable.flush();
        this.slotTable.clearAll();
        System.gc();
    }
}
