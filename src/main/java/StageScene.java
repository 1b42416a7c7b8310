/**
 * Shows a frame sprite in cell 0 and three cursors holding piece snapshots in cell 1, all drawn
 * from playResources. init rebuilds both cells and centres cell 1 on data block 74. refresh starts
 * all three cursors and shows cursors 1 and 2. isReady reports when cursor 0's actions finish.
 * reset re-sets each cursor's current track to 0 and stops it.
 */
public final class StageScene extends ChannelGroup {
    private static final int[] cellSizes = {1, 3};

    private FrameSprite hud = new FrameSprite();
    private Cursor[] cursors = new Cursor[3];

    public StageScene() {
        super(2, cellSizes);
        for (int i = 0; i < 3; i++) cursors[i] = new Cursor();
    }

    public final void init() {
        resetAll();
        ResourceBundle res = AppContext.playResources.resources;
        hud.setData(res);
        hud.setIndex(74);
        cells[0].add(hud);

        for (int i = 0; i < 3; i++) {
            cursors[i].setData(res);
            // Cursors start with no snapshot. setPreview sets their frame, depth and visibility.
            setPreview(null, i);
            cells[1].add(cursors[i]);
        }
        FrameSprite.setCenterPosition(cells[1], res.dataBlocks[74], 0);
    }

    public final void drawAll(DrawContext g) {
        // 3D graphics are bound and the clip reset before the base class draws, and flush runs
        // afterwards, so children draw with the play bank's objects.
        g.bindGraphics3D();
        g.resetClip();
        g.objects = AppContext.playResources.resources.slots;
        super.drawAll(g);
        g.flush();
    }

    public final void setPreview(Snapshot snapshot, int index) {
        cursors[index].setFrame(snapshot);
        cursors[index].resetLayers();
        // Each slot gets its own action: slot 0 uses 75 and slot 2 uses 77. zOrder runs 3, 2, 1
        // for slots 0, 1, 2.
        cursors[index].actions.setIndex(index + 75);
        cursors[index].active = false;
        cursors[index].zOrder = 3 - index;
        // In courseState.mode 0 with type 4, only cursor 0 stays visible. refresh shows
        // cursors 1 and 2 again.
        if (AppContext.courseState.mode == 0 && AppContext.courseState.stage == 4 && index != 0) {
            cursors[index].visible = false;
        }
    }

    public final void refresh() {
        cursors[0].active = true;
        cursors[1].active = true;
        cursors[1].visible = true;
        cursors[2].active = true;
        cursors[2].visible = true;
    }

    public final boolean isReady() {
        return cursors[0].actions.isFinished();
    }

    public final void reset() {
        cursors[0].actions.setTrack(cursors[0].actions.getIndex(), 0);
        cursors[0].active = false;
        cursors[1].actions.setTrack(cursors[1].actions.getIndex(), 0);
        cursors[1].active = false;
        cursors[2].actions.setTrack(cursors[2].actions.getIndex(), 0);
        cursors[2].active = false;
    }
}
