public final class MelodyPlayer {
    public RenderQueue system;
    public Sprite[] channels;
    public InstructionBuffer timer;
    public boolean ready;
    public boolean playing;

    public Sprite tempChannel;
    public ResourceBundle bank;
    public int sectionCount;

    public MelodyPlayer(RenderQueue system) {
        this.system = system;
        channels = new Sprite[3];

        channels[0] = new Sprite();
        channels[1] = new Sprite();
        channels[2] = new Sprite();
        timer = new InstructionBuffer();
        tempChannel = new Sprite();
    }

    public final void computeDuration() {
        // Rounds play time up to whole units of 30: 31 gives 2, 30 gives 1, 0 gives 0.
        timer.frames = (GameGlobals.playerState.playTime + 29) / 30;
    }

    public final void setupChannels() {
        channels[0].reset();
        channels[0].setFrame(51);
        channels[0].active = false;
        channels[0].setOffset(0);
        channels[0].zOrder = 0;

        channels[1].reset();
        channels[1].setFrame(52);
        channels[1].zOrder = 1;
    }

    public final void resetChannel() {
        channels[0].reset();
        channels[0].setFrame(64);
        channels[0].active = false;
        channels[0].setOffset(0);
        channels[0].zOrder = 0;
    }

    public final void playSection() {
        // Three sections per life. remainingLives should be at least 1, since remainingLives - 1
        // goes to applyLayout.
        sectionCount = GameGlobals.playerState.remainingLives * 3;

        tempChannel.setFrame(63);
        // bank is never assigned in this class, so it must be set before playSection runs.
        byte[] data = bank.blobs[62];
        Sprite.applyLayout(tempChannel, data, GameGlobals.playerState.remainingLives - 1);
        tempChannel.visible = true;
        tempChannel.zOrder = 3;
        tempChannel.active = true;

        GameGlobals.inputHandler.trigger(19);
    }

    public final boolean isChannelDone() {
        return channels[0].isFinished();
    }
}
