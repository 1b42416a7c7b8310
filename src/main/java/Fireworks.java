public final class Fireworks extends ChannelGroup {

    private static final int[] levels = {1, 3, 10};

    private Sprite head = new Sprite();
    private Sprite tail = new Sprite();
    private Sprite spark = new Sprite();
    private SpriteGroup core = new SpriteGroup();
    private Sprite[] sparks = new Sprite[5];
    private SpriteGroup[] halos = new SpriteGroup[5];

    public Fireworks() {
        // Three cells, matching the cells[0] to cells[2] indices used by start() and
        // buildFrames().
        super(3, levels);
        for (int i = 0; i < 5; i++) {
            sparks[i] = new Sprite();
            halos[i] = new SpriteGroup();
        }
    }

    public final void start() {
        ResourceBundle bund = AppContext.statusScreen.bundle;
        resetAll();
        head.setData(bund);
        head.setIndex(6);
        head.active = false;
        cells[0].add(head);
    }

    public final void drawAll(DrawContext ds) {
        ds.bindGraphics3D();
        ds.resetClip();
        ds.objects = AppContext.statusScreen.bundle.slots;
        super.drawAll(ds);
        ds.flush();
    }

    public final void buildFrames() {
        ResourceBundle bund = AppContext.statusScreen.bundle;

        tail.reset();
        tail.setData(bund);
        tail.setIndex(34);
        tail.setReverse(true);
        tail.active = true;
        // Reversed playback starts on the last frame; for animation 34 that is its frame count - 1.
        tail.setFrame(tail.getFrameCount() - 1);
        tail.zOrder = 2;
        cells[1].add(tail);

        spark.reset();
        spark.setData(bund);
        spark.setIndex(9);
        spark.zOrder = 1;
        cells[1].add(spark);

        core.reset();
        core.setData(bund);
        core.setIndex(12);
        core.active = true;
        core.setReverse(false);
        core.zOrder = 0;
        core.add(spark);
        cells[1].add(core);

        byte[] stackDynaRates = bund.dataBlocks[13];
        for (int j = 0; j < 5; j++) {
            sparks[j].reset();
            sparks[j].setData(bund);
            sparks[j].setIndex(10);
            cells[2].add(sparks[j]);

            halos[j].reset();
            halos[j].setData(bund);
            // Even halos get animation 15 and odd ones 16 (MenuRankPos10/11); reset()
            // swaps this to 16 and 15.
            halos[j].setIndex(15 + (j & 1));
            halos[j].setReverse(false);
            halos[j].active = true;
            halos[j].add(sparks[j]);
            Sprite.applyLayout(halos[j], stackDynaRates, 0);
            // stack the halos vertically, 38 units apart
            halos[j].y += (j * 38);
            cells[2].add(halos[j]);
        }
    }

    public final void reset() {
        tail.setReverse(false);
        tail.setFrame(0);
        tail.setPosition(0);

        core.setReverse(true);
        // Reversing the core needs it to start at its last frame, the frame count - 1.
        core.setFrame(core.getFrameCount() - 1);
        core.setPosition(0);

        for (int i = 0; i < 5; i++) {
            halos[i].setIndex(16 - (i & 1));
            halos[i].setReverse(true);
            // Each halo restarts from its own last frame, frame count - 1.
            halos[i].setFrame(halos[i].getFrameCount() - 1);
        }
    }

    /**
     * True as soon as any one of the tail, the core or a halo has finished.
     */
    public final boolean isFinished() {
        boolean result = tail.isFinished();
        result |= core.isFinished();
        for (int i = 0; i < 5; i++) {
            result |= halos[i].isFinished();
        }
        return result;
    }
}
