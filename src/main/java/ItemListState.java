public final class ItemListState {
    public RenderQueue stage;
    public Sprite primary;
    public InstructionBuffer scrollBar;
    public Sprite secondary;
    public Sprite[] slots;
    public int count;
    public Bounds listModel;
    public boolean dirty;

    public ItemListState(RenderQueue stage) {
        this.stage = stage;
        this.primary = new Sprite();
        this.scrollBar = new InstructionBuffer();
        this.secondary = new Sprite();
        this.slots = new Sprite[6];
        for (int i = 0; i < 6; i++) this.slots[i] = new Sprite();
        this.listModel = new Bounds();
    }

    public final void refreshCounts() {
        if (AppContext.playerState.remainingLives == 1) {
            ((Widget) this.primary).visible = false;
            ((Widget) this.secondary).visible = true;
            AppContext.inputHandler.playSeById(46);
        } else if (AppContext.playerState.remainingLives < 1) {
            AppContext.inputHandler.playSeById(19);
            ((Widget) this.secondary).visible = false;
        } else {
            this.primary.setFrame(AppContext.playerState.remainingLives);
            ((Widget) this.primary).visible = true;
            AppContext.inputHandler.playSeById(19);
        }
    }

    public final void setScrollPosition(int pos) {
        this.scrollBar.position = pos;
    }
}
