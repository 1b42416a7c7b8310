public final class RenderPipeline {
    public final SlotTable palette = new SlotTable(55);
    private final CommandBuffer spriteTable = new CommandBuffer(14);
    public final ResourceBundle soundBuffer = new ResourceBundle(3, 48, 4);

    public final TileLayer tileLayer;
    public final ResourceByteLoader spriteLayer;
    public final ObjectTable screenLayer;

    public RenderPipeline(GameHost host, Placeholder input) {
        tileLayer = soundBuffer.createTileLayer();
        spriteLayer = soundBuffer.createByteLoader();
        screenLayer = soundBuffer.createObjectTable();
        host.setSequence(2, soundBuffer);
    }

    /**
     * Clears caches first, then rebuilds the command list from empty on every call. The list and
     * the palette go to the navigator together.
     */
    public final void render(CommandPlayer navigator) {
        clearCaches();

        spriteTable.clear();
        spriteTable.addCommand(4096, 6);
        spriteTable.addCommand(12288, 48);
        spriteTable.addCommand(12288, 3);
        spriteTable.addCommand(8192, 0);
        spriteTable.addCommand(4096, 11);
        spriteTable.addCommand(12545, 4);
        spriteTable.addCommand(8192, 0);

        navigator.enqueue(spriteTable, palette);
    }

    public final void clearCaches() {
        spriteLayer.flush();
        tileLayer.flush();
        screenLayer.flush();
        palette.clearAll();
        // Collection is requested right after the layers and palette are cleared.
        System.gc();
    }
}
