public final class BgmPlayer {
    public RenderQueue queue;
    public Sprite primaryChannel;
    public Sprite secondaryChannel;
    /**
     * Must be set before showSmall or showLarge, which read dataBlocks[126] from it.
     */
    public ResourceBundle data;

    public BgmPlayer(RenderQueue owner) {
        this.queue = owner;
        this.primaryChannel = new Sprite();
        this.secondaryChannel = new Sprite();
    }

    /**
     * Both channels are placed at layout point 0 of the same block, so they share a position.
     * Small and large differ only in the primary animation, 130 versus 132.
     */
    public final void showSmall() {
        byte[] layout = this.data.dataBlocks[126];
        this.primaryChannel.visible = true;
        this.primaryChannel.setIndex(130);
        Sprite.layoutPoint(this.primaryChannel, layout, 0);
        this.secondaryChannel.visible = true;
        this.secondaryChannel.setIndex(128);
        Sprite.layoutPoint(this.secondaryChannel, layout, 0);
    }

    public final void showLarge() {
        byte[] layout = this.data.dataBlocks[126];
        this.primaryChannel.visible = true;
        this.primaryChannel.setIndex(132);
        Sprite.layoutPoint(this.primaryChannel, layout, 0);
        this.secondaryChannel.visible = true;
        this.secondaryChannel.setIndex(128);
        Sprite.layoutPoint(this.secondaryChannel, layout, 0);
    }
}
