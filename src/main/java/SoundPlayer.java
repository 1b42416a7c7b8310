public final class SoundPlayer {
    private RenderQueue queue;
    private Sprite[] channels;
    private SpriteGroup[] groups;
    private Sprite stepChannel;
    private ResourceBundle data;
    private int currentStep;
    /**
     * STEP_IDS and STEP_LOOP_IDS are parallel by step index 0..5. A -1 means the step has no loop
     * follow-up.
     */
    private static final int[] STEP_IDS = new int[]{91, 92, 94, 95, 97, 98};
    private static final int[] STEP_LOOP_IDS = new int[]{-1, 93, -1, 96, -1, 99};
    /**
     * Index 0 keeps its default 0, so difficulty 0 adds nothing to targetFrame in advance.
     */
    private static final int[] CHANNEL_IDS = new int[8];

    static {
        CHANNEL_IDS[1] = 109;
        CHANNEL_IDS[2] = 112;
        CHANNEL_IDS[3] = 108;
        CHANNEL_IDS[4] = 107;
        CHANNEL_IDS[5] = 103;
        CHANNEL_IDS[6] = 105;
        CHANNEL_IDS[7] = 114;
    }

    public SoundPlayer(RenderQueue channelGroup) {
        this.queue = channelGroup;
        this.channels = new Sprite[3];
        this.channels[0] = new Sprite();
        this.channels[1] = new Sprite();
        this.channels[2] = new Sprite();
        this.groups = new SpriteGroup[3];
        this.groups[0] = new SpriteGroup();
        this.groups[1] = new SpriteGroup();
        this.groups[2] = new SpriteGroup();
        this.stepChannel = new Sprite();
    }

    /**
     * This must run before showStep or reset, because those read this.data. Groups go in at
     * zOrder 0 and their channels at zOrder 1.
     */
    public final void load(ResourceBundle rb) {
        for (int i = 0; i < 3; ++i) {
            this.groups[i].reset();
            this.groups[i].setData(rb);
            this.groups[i].zOrder = 0;
            this.queue.add(this.groups[i]);
            this.channels[i].setData(rb);
            this.channels[i].zOrder = 1;
            this.queue.add(this.channels[i]);
        }
        this.stepChannel.setData(rb);
        this.stepChannel.visible = false;
        this.queue.add(this.stepChannel);
        this.resetChannels();
        this.data = rb;
        FrameSprite.setPosition(this.queue, rb.dataBlocks[55], 0);
    }

    /**
     * All three channels get the same frame, and all groups get the same scaled position. Only
     * x is clamped, to at least 20.
     */
    public final void showChain(int index, int x, int y) {
        for (int i = 0; i < 3; ++i) {
            this.channels[i].setFrame(index);
            this.groups[i].x = SineTable.toPixels(x, AppContext.playerState);
            this.groups[i].y = SineTable.toPixels(y, AppContext.playerState);
            if (this.groups[i].x < 20) {
                this.groups[i].x = 20;
            }
            this.groups[i].visible = true;
            this.groups[i].active = true;
        }
    }

    /**
     * The step must be 0..5. It is remembered so loopStep can pick the matching loop.
     */
    public final void showStep(int step) {
        this.currentStep = step;
        this.stepChannel.setIndex(STEP_IDS[step]);
        this.stepChannel.visible = true;
        FrameSprite.setCenterPosition(this.queue, this.data.dataBlocks[55], 0);
    }

    public final void reset() {
        this.stepChannel.reset();
        this.stepChannel.visible = false;
        FrameSprite.setPosition(this.queue, this.data.dataBlocks[55], 0);
    }

    public final void loopStep() {
        // Swaps to the loop animation only while the step sprite is shown and a loop id exists.
        // Both -1 and 0 are skipped.
        if (this.stepChannel.visible && STEP_LOOP_IDS[this.currentStep] > 0) {
            this.stepChannel.setIndex(STEP_LOOP_IDS[this.currentStep]);
        }
    }

    public final void resetChannelsWhenFinished() {
        // Only group 0 is checked. All three were started together, and all three are reset at
        // once.
        if (this.groups[0].isFinished()) {
            this.resetChannels();
        }
    }

    private void resetChannels() {
        for (int i = 0; i < 3; ++i) {
            this.channels[i].reset();
            this.channels[i].visible = false;
            this.channels[i].active = false;
            this.groups[i].reset();
            // Each group i gets animation 100 + i and is given back its own channel.
            this.groups[i].setIndex(i + 100);
            this.groups[i].add(this.channels[i]);
            this.groups[i].visible = false;
            this.groups[i].active = false;
        }
        this.channels[0].setIndex(87);
        // Channels 1 and 2 share animation 88.
        this.channels[1].setIndex(88);
        this.channels[2].setIndex(88);
    }

    public final void centerOrigin() {
        // This reads the resources from AppContext, not this.data, so it does not depend on load
        // having run.
        FrameSprite.setCenterPosition(this.queue, AppContext.playResources.resources.dataBlocks[55], 0);
    }

    public final void advance() {
        // Difficulty must be 0..7 to index CHANNEL_IDS.
        this.channels[0].setIndex(CHANNEL_IDS[AppContext.playerState.difficulty] + AppContext.playerState.targetFrame);
        this.channels[0].active = true;
        this.channels[0].visible = true;
    }
}
