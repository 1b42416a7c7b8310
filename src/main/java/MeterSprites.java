public final class MeterSprites {
    public RenderQueue state;
    public Sprite[] sprites;

    public MeterSprites(RenderQueue channelGroup) {
        this.state = channelGroup;
        this.sprites = new Sprite[5];
        for (int i = 0; i < 5; ++i) {
            this.sprites[i] = new Sprite();
        }
    }

    /**
     * This acts on the shared queue, not on the five sprites.
     */
    public final void reset() {
        this.state.reset();
        this.state.visible = false;
        this.state.active = false;
    }

    public final void setIndicator(int index, boolean active) {
        // Uses sprites 2..4, so index must be 0..2.
        Sprite spr = this.sprites[index + 2];
        // Active plays backward from the last frame, and inactive plays forward from frame 0. The
        // timer reset restarts either direction cleanly.
        if (active) {
            spr.setReverse(true);
            spr.setFrame(spr.getFrameCount() - 1);
        } else {
            spr.setReverse(false);
            spr.setFrame(0);
        }
        spr.setPosition(0);
        spr.active = true;
    }
}
