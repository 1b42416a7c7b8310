/**
 * Drives the six play-screen layers: resetAll initialises them, applyFrame updates them and
 * drawFrame draws them into the first draw context, all visiting them in the same order. When
 * hiddenGroup is false every layer runs in full. When it is true only the background does, and
 * drawFrame adds the message layer's back part, the play menu and, if afterReturn is set, the
 * transition. The menu and transition are updated only while their queues are active and drawn
 * only while they are visible.
 */
public final class FrameUpdater {
    static {
        int[] arr = new int[24];
        arr[1] = 11;
        arr[2] = 1;
        arr[4] = 1;
        arr[5] = 11;
        arr[6] = 2;
        arr[8] = 2;
        arr[9] = 11;
        arr[10] = 3;
        arr[12] = 3;
        arr[13] = 11;
        arr[14] = 4;
        arr[16] = 4;
        arr[17] = 11;
        arr[18] = 5;
        arr[20] = 5;
        arr[21] = 11;
        arr[22] = 6;
    }

    /**
     * Calls init on each layer in the order that applyFrame and drawFrame visit them.
     */
    public static void resetAll() {
        AppContext.playBackground.init();
        AppContext.nextPieces.init();
        AppContext.messageLayer.init();
        AppContext.playField.init();
        AppContext.gameScreen.init();
        AppContext.playHud.init();
    }

    /**
     * The play background always updates. In the hidden group, only the play menu, plus the
     * transition when afterReturn is set, is flushed, and only if it is dirty.
     */
    public static void applyFrame(boolean hiddenGroup, boolean afterReturn) {
        AppContext.playBackground.updateAll();
        if (!hiddenGroup) {
            AppContext.nextPieces.updateAll();
            AppContext.messageLayer.updateAll();
            AppContext.playField.updateAll();
            AppContext.gameScreen.updateAll();
            AppContext.playHud.updateAll();
            // The early return means the separate menu and transition handling below runs only in
            // the hidden group.
            return;
        }
        MeterSprites menu = AppContext.playHud.playMenu;
        if (menu.queue.active) {
            menu.queue.update();
        }
        if (afterReturn) {
            AudioChannelB transition = AppContext.playHud.transition;
            if (transition.queue.active) {
                transition.queue.update();
            }
        }
    }

    /**
     * Follows applyFrame's branching but tests each queue's visible flag instead of active, so a
     * queue can be drawn without being updated, or the other way round.
     */
    public static void drawFrame(boolean hiddenGroup, boolean afterReturn) {
        DrawContext context = AppContext.drawContexts[0];
        AppContext.playBackground.drawAll(context);
        if (!hiddenGroup) {
            AppContext.nextPieces.drawAll(context);
            AppContext.messageLayer.drawAll(context);
            AppContext.playField.drawAll(context);
            AppContext.gameScreen.drawAll(context);
            AppContext.playHud.drawAll(context);
            return;
        }
        // In the hidden group only the back part of the message layer is drawn, before any
        // overlay.
        AppContext.messageLayer.drawBack(context);
        MeterSprites menu = AppContext.playHud.playMenu;
        if (menu.queue.visible) {
            // Each overlay rebinds 3D, resets the clip, sets the play-resource objects and
            // flushes on its own. The transition repeats this sequence instead of sharing it.
            context.bindGraphics3D();
            context.resetClip();
            // objects is set again before each render, so each overlay renders against the
            // play-resource slots whatever the context held before.
            context.objects = AppContext.playResources.resources.slots;
            menu.queue.render(context);
            context.flush();
        }
        if (afterReturn) {
            AudioChannelB transition = AppContext.playHud.transition;
            if (transition.queue.visible) {
                context.bindGraphics3D();
                context.resetClip();
                context.objects = AppContext.playResources.resources.slots;
                transition.queue.render(context);
                context.flush();
            }
        }
    }
}
