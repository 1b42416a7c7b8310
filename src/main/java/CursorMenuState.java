/**
 * Shows logo sprites on cell 0 of two cells, with a text pager on cell 1. show clears the cells
 * and the pager, binds all three logos to the title resources' aux channel and records skip mode.
 * showLogo then adds the first logo at index 2 in skip mode, or 0 otherwise, and finish stacks the
 * second logo above it. isIdle reports when the first logo's animation has finished, and prepare
 * jumps it to its last frame. drawAll draws everything against the aux channel's slots.
 */
public final class CursorMenuState extends ChannelGroup {
    public Scroller pager;
    private Sprite[] logos;
    /**
     * Cell 0 holds the three logo sprites and cell 1 holds the menu text.
     */
    private static final int[] CELL_SIZES = new int[] {3, 1};
    private boolean skipMode;

    public CursorMenuState() {
        // Builds two cells sized by CELL_SIZES; cell 1 is handed to the pager just below.
        super(2, CELL_SIZES);
        this.pager = new Scroller(this.cells[1]);
        this.logos = new Sprite[3];
        this.logos[0] = new Sprite();
        this.logos[1] = new Sprite();
        this.logos[2] = new Sprite();
    }

    public final void show(boolean skipMode) {
        ResourceBundle bundle = AppContext.titleResources.auxChannel;
        this.resetAll();
        this.pager.reset();
        this.logos[0].setData(bundle);
        this.logos[1].setData(bundle);
        this.logos[2].setData(bundle);
        this.skipMode = skipMode;
    }

    public final void showLogo() {
        if(this.skipMode) {
            this.logos[0].setIndex(2);
        }
        else {
            this.logos[0].setIndex(0);
        }

        this.logos[0].active = true;
        this.logos[0].zOrder = 0;
        this.cells[0].add(this.logos[0]);
    }

    public final boolean isIdle() {
        return this.logos[0].isFinished();
    }

    public final void prepare() {
        // jump to the last frame
        this.logos[0].setPosition(this.logos[0].getFrame() - 1);
    }

    public final void finish() {
        this.logos[1].setIndex(1);
        this.logos[1].active = true;
        this.logos[1].zOrder = 1;
        this.cells[0].add(this.logos[1]);
    }

    public final void drawAll(DrawContext g) {
        g.bindGraphics3D();
        g.resetClip();
        g.objects = AppContext.titleResources.auxChannel.slots;
        super.drawAll(g);
        g.flush();
    }
}
