/**
 * Holds a render queue and five sprites. setIndicator reads sprite index + 2, so index must be
 * 0..2. An active indicator is set to run in reverse from its last frame, and an inactive one
 * forward from frame 0. In both cases the sprite is set to position 0 and marked active.
 */
public final class MeterSprites {
    public RenderQueue queue;
    public Sprite[] sprites;

    public MeterSprites(RenderQueue queue) {
        this.queue = queue;
        this.sprites = new Sprite[5];
        for (int i = 0; i < 5; ++i) {
            this.sprites[i] = new Sprite();
        }
    }

    public final void reset() {
        this.queue.reset();
        this.queue.visible = false;
        this.queue.active = false;
    }

    public final void setIndicator(int index, boolean active) {
        Sprite spr = this.sprites[index + 2];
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
