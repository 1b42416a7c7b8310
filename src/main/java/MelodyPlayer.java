public final class MelodyPlayer {
    public RenderQueue queue;
    public Sprite[] lines;
    public InstructionBuffer timer;
    public boolean ready;
    public boolean playing;

    public Sprite markerChannel;
    public ResourceBundle bank;
    public int sectionCount;

    public MelodyPlayer(RenderQueue queue) {
        this.queue = queue;
        lines = new Sprite[3];

        lines[0] = new Sprite();
        lines[1] = new Sprite();
        lines[2] = new Sprite();
        timer = new InstructionBuffer();
        markerChannel = new Sprite();
    }

    public final void refresh() {
        timer.number = (AppContext.playerState.playTime + 29) / 30;
    }

    public final void setupChannels() {
        lines[0].reset();
        lines[0].setIndex(51);
        lines[0].active = false;
        lines[0].setFrame(0);
        lines[0].zOrder = 0;

        lines[1].reset();
        lines[1].setIndex(52);
        lines[1].zOrder = 1;
    }

    public final void resetChannel() {
        lines[0].reset();
        lines[0].setIndex(64);
        lines[0].active = false;
        lines[0].setFrame(0);
        lines[0].zOrder = 0;
    }

    public final void playSection() {
        // Three sections per life: 2 lives gives 6.
        sectionCount = AppContext.playerState.remainingLives * 3;

        markerChannel.setIndex(63);
        byte[] data = bank.dataBlocks[62];
        // The layout entry is remainingLives - 1, so 1 life uses entry 0.
        Sprite.applyLayout(markerChannel, data, AppContext.playerState.remainingLives - 1);
        markerChannel.visible = true;
        markerChannel.zOrder = 3;
        markerChannel.active = true;

        AppContext.phrasePlayer.playSound(19);
    }

    /**
     * Hides the gauge marker that playSection shows, when the switched board ends.
     */
    public final void hideMarker() {
        markerChannel.visible = false;
    }

    public final boolean isSettled() {
        return lines[0].isFinished();
    }
}
