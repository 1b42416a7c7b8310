public final class TitleScene extends ChannelGroup {
    private static final int[] cellSizes = {2};

    private RegionSprite label = new RegionSprite();

    public TitleScene() {
        super(1, cellSizes);
    }

    /**
     * Rebuilds the single cell from the title resources on every call.
     */
    public final void refresh() {
        resetAll();
        ResourceBundle ui = AppContext.titleResources.mainChannel;
        label.setData(ui);
        label.setIndex(0);
        label.zOrder = 0;
        cells[0].add(label);
    }
}
