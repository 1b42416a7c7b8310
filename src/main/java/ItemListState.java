/**
 * Holds the sprites and counter of a lives display drawn through a RenderQueue, plus six slot
 * sprites. refresh reads AppContext.playerState.remainingLives. At 1 it hides primary, shows
 * secondary and plays sound 46. Below 1 it hides secondary. Above 1 it sets primary's frame to the
 * count and shows it. Those last two cases play sound 19. showValue writes the counter's number.
 */
public final class ItemListState {
    public RenderQueue queue;
    public Sprite primary;
    public InstructionBuffer counter;
    public Sprite secondary;
    public Sprite[] slots;
    public int slideState;
    public Bounds layoutData;
    public boolean slidePending;

    public ItemListState(RenderQueue queue) {
        this.queue = queue;
        this.primary = new Sprite();
        this.counter = new InstructionBuffer();
        this.secondary = new Sprite();
        this.slots = new Sprite[6];
        for (int i = 0; i < 6; i++) this.slots[i] = new Sprite();
        this.layoutData = new Bounds();
    }

    public final void refresh() {
        if (AppContext.playerState.remainingLives == 1) {
            this.primary.visible = false;
            this.secondary.visible = true;
            AppContext.phrasePlayer.playSound(46);
        } else if (AppContext.playerState.remainingLives < 1) {
            AppContext.phrasePlayer.playSound(19);
            this.secondary.visible = false;
        } else {
            this.primary.setFrame(AppContext.playerState.remainingLives);
            this.primary.visible = true;
            AppContext.phrasePlayer.playSound(19);
        }
    }

    public final void showValue(int value) {
        this.counter.number = value;
    }
}
