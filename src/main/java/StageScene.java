public final class StageScene extends ChannelGroup {
    /**
     * cells[0] holds the hud and cells[1] holds the three cursors.
     */
    private static final int[] layerIds = {1, 3};

    private FrameSprite hud = new FrameSprite();
    private Cursor[] cursors = new Cursor[3];

    public StageScene() {
        super(2, layerIds);
        for (int i = 0; i < 3; i++) cursors[i] = new Cursor();
    }

    public final void enter() {
        resetAll();
        ResourceBundle res = GameGlobals.registerScreen.resources;
        hud.setData(res);
        hud.setFrame(74);
        cells[0].add(hud);

        for (int i = 0; i < 3; i++) {
            cursors[i].setData(res);
            // Cursors start with no snapshot. setCursor sets their frame, depth and visibility.
            setCursor(null, i);
            cells[1].add(cursors[i]);
        }
        FrameSprite.setCenterPosition(cells[1], res.blobs[74], 0);
    }

    public final void drawAll(DrawContext g) {
        g.bindGraphics3D();
        g.resetClip();
        g.objects = GameGlobals.registerScreen.resources.slots;
        super.drawAll(g);
        g.flush();
    }

    public final void setCursor(SequenceHolder snapshot, int index) {
        cursors[index].setSnapshot(snapshot);
        cursors[index].prepare();
        cursors[index].animation.setFrame(index + 75);
        cursors[index].active = false;
        // Cursor 0 draws on top: indexes 0, 1 and 2 get z-order 3, 2, 1 and frames 75, 76, 77.
        cursors[index].zOrder = 3 - index;
        // In viewport mode 0 with type 4, only cursor 0 stays visible. activateCursors shows
        // cursors 1 and 2 again.
        if (GameGlobals.viewport.mode == 0 && GameGlobals.viewport.type == 4 && index != 0) {
            cursors[index].visible = false;
        }
    }

    public final void activateCursors() {
        cursors[0].active = true;
        cursors[1].active = true;
        cursors[1].visible = true;
        cursors[2].active = true;
        cursors[2].visible = true;
    }

    public final boolean isCursorReady() {
        // Only cursor 0's animation is checked.
        return cursors[0].animation.isFinished();
    }

    public final void resetCursors() {
        cursors[0].rewind();
        cursors[0].active = false;
        cursors[1].rewind();
        cursors[1].active = false;
        cursors[2].rewind();
        cursors[2].active = false;
    }
}
