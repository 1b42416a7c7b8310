public final class BgmPlayer {
    public RenderQueue owner;
    public Sprite primaryChannel;
    public Sprite secondaryChannel;
    /**
     * Must be set before playStart or playLoop, which read dataBlocks[126] from it.
     */
    public ResourceBundle data;

    public BgmPlayer(RenderQueue owner) {
        this.owner = owner;
        this.primaryChannel = new Sprite();
        this.secondaryChannel = new Sprite();
    }

    /**
     * Both channels are placed at layout point 0 of the same block, so they share a position.
     * Start and loop differ only in the primary animation, 130 versus 132.
     */
    public final void playStart() {
        byte[] layout = this.data.dataBlocks[126];
        this.primaryChannel.visible = true;
        this.primaryChannel.setAnimation(130);
        Sprite.layoutPoint(this.primaryChannel, layout, 0);
        this.secondaryChannel.visible = true;
        this.secondaryChannel.setAnimation(128);
        Sprite.layoutPoint(this.secondaryChannel, layout, 0);
    }

    public final void playLoop() {
        byte[] layout = this.data.dataBlocks[126];
        this.primaryChannel.visible = true;
        this.primaryChannel.setAnimation(132);
        Sprite.layoutPoint(this.primaryChannel, layout, 0);
        this.secondaryChannel.visible = true;
        this.secondaryChannel.setAnimation(128);
        Sprite.layoutPoint(this.secondaryChannel, layout, 0);
    }
}
