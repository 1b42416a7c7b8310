public final class SoundPlayer {
    private RenderQueue queue;
    private Sprite[] channels;
    private SpriteGroup[] envelopes;
    private Sprite bgmChannel;
    private ResourceBundle data;
    private int currentTrack;
    /**
     * TRACK_IDS and LOOP_TRACKS are parallel by track index 0..5. A -1 means the track has no loop
     * follow-up.
     */
    private static final int[] TRACK_IDS = new int[]{91, 92, 94, 95, 97, 98};
    private static final int[] LOOP_TRACKS = new int[]{-1, 93, -1, 96, -1, 99};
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
        this.envelopes = new SpriteGroup[3];
        this.envelopes[0] = new SpriteGroup();
        this.envelopes[1] = new SpriteGroup();
        this.envelopes[2] = new SpriteGroup();
        this.bgmChannel = new Sprite();
    }

    /**
     * This must run before showStep or reset, because those read this.data. Envelopes go in at
     * zOrder 0 and their channels at zOrder 1.
     */
    public final void load(ResourceBundle rb) {
        for (int i = 0; i < 3; ++i) {
            this.envelopes[i].reset();
            this.envelopes[i].setData(rb);
            this.envelopes[i].zOrder = 0;
            this.queue.add(this.envelopes[i]);
            this.channels[i].setData(rb);
            this.channels[i].zOrder = 1;
            this.queue.add(this.channels[i]);
        }
        this.bgmChannel.setData(rb);
        this.bgmChannel.visible = false;
        this.queue.add(this.bgmChannel);
        this.resetChannels();
        this.data = rb;
        FrameSprite.setPosition(this.queue, rb.dataBlocks[55], 0);
    }

    /**
     * All three channels get the same frame, and all envelopes get the same scaled position. Only
     * x is clamped, to at least 20.
     */
    public final void showChain(int index, int x, int y) {
        for (int i = 0; i < 3; ++i) {
            this.channels[i].setFrame(index);
            this.envelopes[i].x = SineTable.toPixels(x, GameGlobals.playerState);
            this.envelopes[i].y = SineTable.toPixels(y, GameGlobals.playerState);
            if (this.envelopes[i].x < 20) {
                this.envelopes[i].x = 20;
            }
            this.envelopes[i].visible = true;
            this.envelopes[i].active = true;
        }
    }

    /**
     * The track must be 0..5. It is remembered so nextPosition can pick the matching loop.
     */
    public final void showStep(int track) {
        this.currentTrack = track;
        this.bgmChannel.setIndex(TRACK_IDS[track]);
        this.bgmChannel.visible = true;
        FrameSprite.setCenterPosition(this.queue, this.data.dataBlocks[55], 0);
    }

    public final void reset() {
        this.bgmChannel.reset();
        this.bgmChannel.visible = false;
        FrameSprite.setPosition(this.queue, this.data.dataBlocks[55], 0);
    }

    public final void nextPosition() {
        // Swaps to the loop animation only while the bgm sprite is shown and a loop id exists.
        // Both -1 and 0 are skipped.
        if (this.bgmChannel.visible && LOOP_TRACKS[this.currentTrack] > 0) {
            this.bgmChannel.setIndex(LOOP_TRACKS[this.currentTrack]);
        }
    }

    public final void incrementScrollOffset() {
        // Only envelope 0 is checked. All three were started together, and all three are reset at
        // once.
        if (this.envelopes[0].isFinished()) {
            this.resetChannels();
        }
    }

    private void resetChannels() {
        for (int i = 0; i < 3; ++i) {
            this.channels[i].reset();
            this.channels[i].visible = false;
            this.channels[i].active = false;
            this.envelopes[i].reset();
            // Each envelope i gets animation 100 + i and is given back its own channel.
            this.envelopes[i].setIndex(i + 100);
            this.envelopes[i].add(this.channels[i]);
            this.envelopes[i].visible = false;
            this.envelopes[i].active = false;
        }
        this.channels[0].setIndex(87);
        // Channels 1 and 2 share animation 88.
        this.channels[1].setIndex(88);
        this.channels[2].setIndex(88);
    }

    public final void silence() {
        GameContext engine = GameGlobals.registerScreen;
        Object script = null;
        // This reads the resources from GameGlobals, not this.data, so it does not depend on load
        // having run.
        ResourceBundle rb = engine.resources;
        FrameSprite.setCenterPosition(this.queue, rb.dataBlocks[55], 0);
    }

    public final void advance() {
        // Difficulty must be 0..7 to index CHANNEL_IDS.
        this.channels[0].setIndex(CHANNEL_IDS[GameGlobals.playerState.difficulty] + GameGlobals.playerState.targetFrame);
        this.channels[0].active = true;
        this.channels[0].visible = true;
    }
}
