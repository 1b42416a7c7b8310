public final class RenderPipeline {
    public final SlotTable slotTable = new SlotTable(55);
    private final CommandBuffer commands = new CommandBuffer(14);
    public final ResourceBundle bundle = new ResourceBundle(3, 48, 4);

    public final TileLayer tileLayer;
    public final ResourceByteLoader byteLoader;
    public final ObjectTable objectTable;

    public RenderPipeline(GameHost host, Placeholder input) {
        tileLayer = bundle.createTileLayer();
        byteLoader = bundle.createByteLoader();
        objectTable = bundle.createObjectTable();
        host.setChannel(2, bundle);
    }

    /**
     * Clears caches first, then rebuilds the command list from empty on every call. The list and
     * the slotTable go to the command player together.
     */
    public final void prepare(CommandPlayer navigator) {
        clearCaches();

        commands.clear();
        commands.addCommand(4096, 6);
        commands.addCommand(12288, 48);
        commands.addCommand(12288, 3);
        commands.addCommand(8192, 0);
        commands.addCommand(4096, 11);
        commands.addCommand(12545, 4);
        commands.addCommand(8192, 0);

        navigator.enqueue(commands, slotTable);
    }

    public final void clearCaches() {
        byteLoader.flush();
        tileLayer.flush();
        objectTable.flush();
        slotTable.clearAll();
        // Collection is requested right after the layers and slotTable are cleared.
        System.gc();
    }
}
