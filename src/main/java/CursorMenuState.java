public final class CursorMenuState extends ChannelGroup {
    public Scroller pager;
    private Sprite[] cursors;
    /**
     * Cell 0 holds the three cursor sprites and cell 1 holds the menu text.
     */
    private static final int[] PARAMS = new int[] {3, 1};
    private boolean skipMode;

    public CursorMenuState() {
        super(2, PARAMS);
        this.pager = new Scroller(this.cells[1]);
        this.cursors = new Sprite[3];
        this.cursors[0] = new Sprite();
        this.cursors[1] = new Sprite();
        this.cursors[2] = new Sprite();
    }

    public final void show(boolean skipMode) {
        ResourceBundle bundle = GameGlobals.titleResources.auxChannel;
        this.resetAll();
        this.pager.reset();
        this.cursors[0].setData(bundle);
        this.cursors[1].setData(bundle);
        this.cursors[2].setData(bundle);
        this.skipMode = skipMode;
    }

    public final void hide() {
        if(this.skipMode) {
            this.cursors[0].setIndex(2);
        }
        else {
            this.cursors[0].setIndex(0);
        }

        this.cursors[0].active = true;
        this.cursors[0].zOrder = 0;
        this.cells[0].add(this.cursors[0]);
    }

    public final boolean isIdle() {
        return this.cursors[0].isFinished();
    }

    public final void prepare() {
        // jump to the last frame
        this.cursors[0].setPosition(this.cursors[0].getFrame() - 1);
    }

    public final void finish() {
        this.cursors[1].setIndex(1);
        this.cursors[1].active = true;
        this.cursors[1].zOrder = 1;
        this.cells[0].add(this.cursors[1]);
    }

    /**
     * The 3D binding, the clip reset and the object slots must be in place before the cells draw,
     * and the flush must come after them.
     */
    public final void drawAll(DrawContext g) {
        g.bindGraphics3D();
        g.resetClip();
        g.objects = GameGlobals.titleResources.auxChannel.slots;
        super.drawAll(g);
        g.flush();
    }
}
