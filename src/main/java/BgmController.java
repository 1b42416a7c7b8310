/**
 * Runs two sprite channels on a shared RenderQueue through a start animation, an idle pose and a
 * completion animation. setup must run first, because it resets the queue and adds both channels
 * hidden. start and complete set their flag and play main-channel index 84 or 86.
 * advanceWhenFinished is polled and ends whichever one is running once the main channel finishes.
 * While neither flag is set, update holds the main channel on the frame picked from phaseOffsets.
 * The end of start picks the same frame on index 85, so the pose does not jump.
 */
public final class BgmController {
    private RenderQueue queue;
    private Sprite mainChannel;
    private Sprite extraChannel;
    /**
     * Set by start and cleared by advanceWhenFinished. While it is set, update leaves the main
     * channel's frame to the animation.
     */
    private boolean starting;
    private boolean completing;
    /**
     * Only setup clears this. complete hides the extra channel but leaves the flag set.
     */
    private boolean extraShown;

    /**
     * Indexed by playerState.difficulty, so difficulty must stay in 0..7. Difficulty 6 with bonus
     * 2 gives frame 0x0a + 2 = 12.
     */
    private static final int[] phaseOffsets = {
            0, 0x16, 0x17, 0x15, 0x14, 0, 0x0a, 0x18
    };

    public BgmController(RenderQueue queue) {
        this.queue = queue;
        mainChannel = new Sprite();
        extraChannel = new Sprite();
    }

    /**
     * Resets the queue before adding both channels hidden, and clears all three flags, so a new
     * round starts idle.
     */
    public final void setup(ResourceBundle resources) {
        queue.reset();

        mainChannel.reset();
        mainChannel.setData(resources);
        mainChannel.visible = false;
        queue.add(mainChannel);

        extraChannel.reset();
        extraChannel.setData(resources);
        extraChannel.visible = false;
        queue.add(extraChannel);

        starting = false;
        completing = false;
        extraShown = false;
    }

    public final void start() {
        starting = true;

        // The channel is reset before each new index, so no earlier frame or activity carries
        // over.
        mainChannel.reset();
        mainChannel.setIndex(84);
        mainChannel.visible = true;
        mainChannel.active = true;

        // Only mode 7 starts the second channel. extraShown lets advanceWhenFinished move it to
        // frame 40 once it finishes.
        if (AppContext.playerState.mode == 7) {
            extraChannel.setIndex(39);
            extraChannel.visible = true;
            extraChannel.active = true;
            extraShown = true;
        }
    }

    public final void update() {
        if (!starting && !completing) {
            int startPhase = phaseOffsets[AppContext.playerState.difficulty];
            if (AppContext.playerState.difficulty == 6 ||
                    AppContext.playerState.difficulty == 5) {
                startPhase += AppContext.playerState.bonus;
            }
            mainChannel.setFrame(startPhase);
        }
    }

    public final void complete() {
        completing = true;

        mainChannel.reset();
        mainChannel.setIndex(86);
        mainChannel.visible = true;
        mainChannel.active = true;

        extraChannel.visible = false;
        extraChannel.active = false;
    }

    public final void advanceWhenFinished() {
        // Start and complete each end when the main channel finishes. Start parks it on frame 85,
        // inactive. Complete hides it and takes one life.
        if (starting && mainChannel.isFinished()) {
            starting = false;

            mainChannel.reset();
            mainChannel.setIndex(85);
            int startPhase = phaseOffsets[AppContext.playerState.difficulty];
            if (AppContext.playerState.difficulty == 6 ||
                    AppContext.playerState.difficulty == 5) {
                startPhase += AppContext.playerState.bonus;
            }
            mainChannel.setFrame(startPhase);
            // Inactive, the channel stays on the chosen frame until update or complete changes it.
            mainChannel.active = false;

        } else if (completing && mainChannel.isFinished()) {
            completing = false;
            mainChannel.visible = false;
            mainChannel.active = false;

            // Only one life is taken, because completing is cleared above before this branch can
            // match again.
            AppContext.playerState.remainingLives--;
            AppContext.playHud.topStatus.refresh();
        }

        // This is checked on every call, so a finished extra channel is set to index 40 again on
        // each later poll.
        if (extraShown && extraChannel.isFinished()) {
            extraChannel.setIndex(40);
        }
    }
}
