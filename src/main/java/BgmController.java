public final class BgmController {
    private RenderQueue mixer;
    private Sprite bgmChannel;
    private Sprite seChannel;
    private boolean playing;
    private boolean paused;
    private boolean fadingOut;

    /**
     * Indexed by playerState.difficulty, so difficulty must stay in 0..7. Only entries 5 and 6 get
     * the bonus added on top.
     */
    private static final int[] phaseOffsets = {
            0, 0x16, 0x17, 0x15, 0x14, 0, 0x0a, 0x18
    };

    public BgmController(RenderQueue mixer) {
        this.mixer = mixer;
        bgmChannel = new Sprite();
        seChannel = new Sprite();
    }

    /**
     * Resets the mixer before adding both channels hidden, and clears all three flags, so a new
     * round starts idle.
     */
    public final void setup(ResourceBundle resources) {
        mixer.reset();

        bgmChannel.reset();
        bgmChannel.setData(resources);
        bgmChannel.visible = false;
        mixer.add(bgmChannel);

        seChannel.reset();
        seChannel.setData(resources);
        seChannel.visible = false;
        mixer.add(seChannel);

        playing = false;
        paused = false;
        fadingOut = false;
    }

    public final void start() {
        playing = true;

        bgmChannel.reset();
        bgmChannel.setIndex(84);
        bgmChannel.visible = true;
        bgmChannel.active = true;

        // Only mode 7 starts the second channel. fadingOut lets advanceWhenFinished move it to
        // frame 40 once it finishes.
        if (GameGlobals.playerState.mode == 7) {
            seChannel.setIndex(39);
            seChannel.visible = true;
            seChannel.active = true;
            fadingOut = true;
        }
    }

    public final void update() {
        // While idle, keeps the start phase in step with difficulty and bonus. With bonus 3,
        // difficulty 5 gives 0 + 3 = 3 and difficulty 6 gives 10 + 3 = 13.
        if (!playing && !paused) {
            int startPhase = phaseOffsets[GameGlobals.playerState.difficulty];
            if (GameGlobals.playerState.difficulty == 6 ||
                    GameGlobals.playerState.difficulty == 5) {
                startPhase += GameGlobals.playerState.bonus;
            }
            bgmChannel.setFrame(startPhase);
        }
    }

    public final void complete() {
        paused = true;

        bgmChannel.reset();
        bgmChannel.setIndex(86);
        bgmChannel.visible = true;
        bgmChannel.active = true;

        seChannel.visible = false;
        seChannel.active = false;
    }

    public final void advanceWhenFinished() {
        // Play and pause each end when the bgm channel finishes. Play parks it on frame 85,
        // inactive. Pause hides it and takes one life.
        if (playing && bgmChannel.isFinished()) {
            playing = false;

            bgmChannel.reset();
            bgmChannel.setIndex(85);
            int startPhase = phaseOffsets[GameGlobals.playerState.difficulty];
            if (GameGlobals.playerState.difficulty == 6 ||
                    GameGlobals.playerState.difficulty == 5) {
                startPhase += GameGlobals.playerState.bonus;
            }
            bgmChannel.setFrame(startPhase);
            bgmChannel.active = false;

        } else if (paused && bgmChannel.isFinished()) {
            paused = false;
            bgmChannel.visible = false;
            bgmChannel.active = false;

            GameGlobals.playerState.remainingLives--;
            GameGlobals.playHud.listState.refresh();
        }

        if (fadingOut && seChannel.isFinished()) {
            seChannel.setIndex(40);
        }
    }
}
