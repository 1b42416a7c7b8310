public final class Fireworks extends ChannelGroup {

    private static final int[] cellSizes = {1, 3, 10};

    private Sprite background = new Sprite();
    private Sprite title = new Sprite();
    private Sprite headerPlate = new Sprite();
    private SpriteGroup headerMover = new SpriteGroup();
    private Sprite[] rowPlates = new Sprite[5];
    private SpriteGroup[] rowMovers = new SpriteGroup[5];

    public Fireworks() {
        // Three cells, matching the cells[0] to cells[2] indices used by start() and
        // buildFrames().
        super(3, cellSizes);
        for (int i = 0; i < 5; i++) {
            rowPlates[i] = new Sprite();
            rowMovers[i] = new SpriteGroup();
        }
    }

    public final void start() {
        ResourceBundle bund = AppContext.menuResources.bundle;
        resetAll();
        background.setData(bund);
        background.setIndex(6);
        background.active = false;
        cells[0].add(background);
    }

    public final void drawAll(DrawContext ds) {
        ds.bindGraphics3D();
        ds.resetClip();
        ds.objects = AppContext.menuResources.bundle.slots;
        super.drawAll(ds);
        ds.flush();
    }

    public final void buildFrames() {
        ResourceBundle bund = AppContext.menuResources.bundle;

        title.reset();
        title.setData(bund);
        title.setIndex(34);
        title.setReverse(true);
        title.active = true;
        // Reversed playback starts on the last frame; for animation 34 that is its frame count - 1.
        title.setFrame(title.getFrameCount() - 1);
        title.zOrder = 2;
        cells[1].add(title);

        headerPlate.reset();
        headerPlate.setData(bund);
        headerPlate.setIndex(9);
        headerPlate.zOrder = 1;
        cells[1].add(headerPlate);

        headerMover.reset();
        headerMover.setData(bund);
        headerMover.setIndex(12);
        headerMover.active = true;
        headerMover.setReverse(false);
        headerMover.zOrder = 0;
        headerMover.add(headerPlate);
        cells[1].add(headerMover);

        byte[] rowLayout = bund.dataBlocks[13];
        for (int j = 0; j < 5; j++) {
            rowPlates[j].reset();
            rowPlates[j].setData(bund);
            rowPlates[j].setIndex(10);
            cells[2].add(rowPlates[j]);

            rowMovers[j].reset();
            rowMovers[j].setData(bund);
            // Even row movers get animation 15 and odd ones 16 (MenuRankPos10/11); reset()
            // swaps this to 16 and 15.
            rowMovers[j].setIndex(15 + (j & 1));
            rowMovers[j].setReverse(false);
            rowMovers[j].active = true;
            rowMovers[j].add(rowPlates[j]);
            Sprite.applyLayout(rowMovers[j], rowLayout, 0);
            // stack the row movers vertically, 38 units apart
            rowMovers[j].y += (j * 38);
            cells[2].add(rowMovers[j]);
        }
    }

    public final void reset() {
        title.setReverse(false);
        title.setFrame(0);
        title.setPosition(0);

        headerMover.setReverse(true);
        // Reversing the header mover needs it to start at its last frame, the frame count - 1.
        headerMover.setFrame(headerMover.getFrameCount() - 1);
        headerMover.setPosition(0);

        for (int i = 0; i < 5; i++) {
            rowMovers[i].setIndex(16 - (i & 1));
            rowMovers[i].setReverse(true);
            // Each row mover restarts from its own last frame, frame count - 1.
            rowMovers[i].setFrame(rowMovers[i].getFrameCount() - 1);
        }
    }

    /**
     * True as soon as any one of the title, the header mover or a row mover has finished.
     */
    public final boolean isFinished() {
        boolean result = title.isFinished();
        result |= headerMover.isFinished();
        for (int i = 0; i < 5; i++) {
            result |= rowMovers[i].isFinished();
        }
        return result;
    }
}
