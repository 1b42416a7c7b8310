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

    public static void resetAll() {
        AppContext.messageScreen.init();
        AppContext.titleScreen.init();
        AppContext.rankingScreen.init();
        AppContext.shopScreen.init();
        AppContext.gameScreen.init();
        AppContext.helpScreen.init();
    }

    /**
     * The message screen always updates. In the hidden group, only the help meter, plus the audio
     * when afterReturn is set, is flushed, and only if it is dirty.
     */
    public static void applyFrame(boolean hiddenGroup, boolean afterReturn) {
        AppContext.messageScreen.updateAll();
        if (!hiddenGroup) {
            AppContext.titleScreen.updateAll();
            AppContext.rankingScreen.updateAll();
            AppContext.shopScreen.updateAll();
            AppContext.gameScreen.updateAll();
            AppContext.helpScreen.updateAll();
            return;
        }
        MeterSprites meter = AppContext.helpScreen.meters;
        if (meter.state.active) {
            meter.state.update();
        }
        if (afterReturn) {
            AudioChannelB audio = AppContext.helpScreen.menu;
            if (audio.engine.active) {
                audio.engine.update();
            }
        }
    }

    /**
     * The same split as applyFrame. Every screen draws into scene 0.
     */
    public static void drawFrame(boolean hiddenGroup, boolean afterReturn) {
        DrawContext bundle = AppContext.scenes[0];
        AppContext.messageScreen.drawAll(bundle);
        if (!hiddenGroup) {
            AppContext.titleScreen.drawAll(bundle);
            AppContext.rankingScreen.drawAll(bundle);
            AppContext.shopScreen.drawAll(bundle);
            AppContext.gameScreen.drawAll(bundle);
            AppContext.helpScreen.drawAll(bundle);
            return;
        }
        // The ranking background is drawn first so the overlays land on top of it.
        AppContext.rankingScreen.drawBack(bundle);
        MeterSprites meter = AppContext.helpScreen.meters;
        if (meter.state.visible) {
            // Each overlay rebinds 3D, resets the clip, sets the register-screen objects and
            // flushes on its own. The audio overlay repeats this sequence instead of sharing it.
            bundle.bindGraphics3D();
            bundle.resetClip();
            bundle.objects = AppContext.registerScreen.resources.slots;
            meter.state.render(bundle);
            bundle.flush();
        }
        if (afterReturn) {
            AudioChannelB audio = AppContext.helpScreen.menu;
            if (audio.engine.visible) {
                bundle.bindGraphics3D();
                bundle.resetClip();
                bundle.objects = AppContext.registerScreen.resources.slots;
                audio.engine.render(bundle);
                bundle.flush();
            }
        }
    }
}
