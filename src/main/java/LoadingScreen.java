public final class LoadingScreen implements Scene {
    /**
     * Runs each frame. Until the navigator finishes loading it does nothing. Then it moves the
     * loaded data into place and resets player state.
     */
    public final void update(boolean g) {
        System.gc();
        if (GameGlobals.navigator.isLoading()) return;

        GameResources res = GameGlobals.loginScreen;
        System.gc();
        // Timer slots 0-11 go to hud and 12-17 go to ui. Slots 18-23 fill six sprite entries,
        // chosen by viewport mode.
        res.hud.copyRange(0, res.timers, 0, 12);
        res.ui.copyRange(0, res.timers, 12, 6);
        if (GameGlobals.viewport.mode == 0) {
            res.sprites.markDirty(0, res.timers.slots[18]);
            res.sprites.markDirty(2, res.timers.slots[19]);
            res.sprites.markDirty(3, res.timers.slots[20]);
            res.sprites.markDirty(4, res.timers.slots[21]);
            res.sprites.markDirty(6, res.timers.slots[22]);
            res.sprites.markDirty(8, res.timers.slots[23]);
        } else {
            res.sprites.markDirty(1, res.timers.slots[18]);
            res.sprites.markDirty(2, res.timers.slots[19]);
            res.sprites.markDirty(3, res.timers.slots[20]);
            res.sprites.markDirty(5, res.timers.slots[21]);
            res.sprites.markDirty(7, res.timers.slots[22]);
            res.sprites.markDirty(8, res.timers.slots[23]);
        }

        GameContext ui = GameGlobals.registerScreen;
        System.gc();
        // Pool slots 0-358 go to streamBuffer and 359-369 go to renderer, matching the 359 and 11
        // counts queued in onEnter.
        ui.streamBuffer.copyRange(0, ui.pool, 0, 359);
        ui.tileLayer.copyRange(0, ui.pool, 359, 11);
        // Mode 0 copies the seven slots from 370 as one range. Other modes place them one by one
        // at entries 2 to 8.
        if (GameGlobals.viewport.mode == 0) {
            ui.tableCache.copyRange(0, ui.pool, 370, 7);
        } else {
            ui.tableCache.markDirty(2, ui.pool.slots[370]);
            ui.tableCache.markDirty(3, ui.pool.slots[371]);
            ui.tableCache.markDirty(4, ui.pool.slots[372]);
            ui.tableCache.markDirty(5, ui.pool.slots[373]);
            ui.tableCache.markDirty(6, ui.pool.slots[374]);
            ui.tableCache.markDirty(7, ui.pool.slots[375]);
            ui.tableCache.markDirty(8, ui.pool.slots[376]);
        }

        GameState2 p = GameGlobals.playerState;
        p.menuState = 0;
        p.pendingCounts[1] = 0;
        p.pendingCounts[0] = 0;
        p.garbageReserve[1] = 0;
        p.garbageReserve[0] = 0;
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 6; k++) p.slotTable[i][k] = 0;
        }
        p.phase = 0;
        p.tick = 0;
        p.waitFrames = 0;
        p.activeCount = 0;
        p.accumulated = 0;
        p.lastAccumulated = 0;
        p.hadPendingGarbage = false;
        p.dialogIndex = 0;
        p.gridY = 0;
        p.nextStage = 0;
        p.loadedFlags = 0;

        Position2 counters = p.queuedGarbage;
        counters.armed = 0;
        counters.elapsed = 0;
        for (int i = 0; i < 8; i++) counters.data[i] = 0;

        GameGlobals.viewport.visible = true;
        FrameUpdater.resetAll();
        GameGlobals.viewport.stageEnded = false;
        GameGlobals.viewport.timeMs = 0;
        GameGlobals.viewport.inputLocked = false;

        GameGlobals.playerState.eventFlags = 0;
        BufferOps.resetGame(GameGlobals.playerState);

        ScriptInterpreter wait = GameGlobals.fadeEffect;
        Buffers tbl = GameGlobals.updateScreen;
        int idx = GameGlobals.viewport.frame;
        byte[] script = (byte[]) tbl.buffer.slots[idx];
        // A stage with no script keeps the interpreter's previous script, but commands 0 and 1
        // still run.
        if (script != null) {
            wait.script = script;
            wait.reset();
        }

        GameGlobals.fadeEffect.setPhase(0);
        GameGlobals.fadeEffect.setPhase(1);

        GameGlobals.gameScreen.reset();
        if (GameGlobals.playerState.missionMode) {
            GameGlobals.helpScreen.statusPanel.refresh();
        }

        // Commands for pieces 1 and 2 are fetched before those pieces are bound to cursors 0 and
        // 1. Cursor 2 gets no snapshot.
        GameLogic.nextPiece(GameGlobals.playerState, GameGlobals.playerState.pieces[1]);
        GameLogic.nextPiece(GameGlobals.playerState, GameGlobals.playerState.pieces[2]);
        GameGlobals.gameScreen.setPiece((Snapshot) null);
        GameGlobals.titleScreen.setPreview(GameGlobals.playerState.pieces[1], 0);
        GameGlobals.titleScreen.setPreview(GameGlobals.playerState.pieces[2], 1);
        GameGlobals.titleScreen.setPreview(null, 2);
        GameGlobals.inputHandler.queueGroup(3);
        GameGlobals.loader.notifyChanged(1, 6);
        GameGlobals.frameTick = 0;
    }

    public final void draw(boolean gc) {
        // Fills a 240 by 240 area black and draws the text at its middle, 120,120.
        Renderer.fillRect(0, 0, 0, 240, 240);
        Renderer.drawText(0xFFFFFF, "Now Loading", 120, 120, 3);
    }

    /**
     * Queues the two loads that update waits for. Both modes add six timer entries (1+3+1+1 or
     * 3+1+2) after the 12 and 6, so timer slots 18-23 exist.
     */
    public final void onEnter() {
        GameResources ui = GameGlobals.loginScreen;
        CommandPlayer navigator = GameGlobals.navigator;
        ui.releaseAll();
        ui.input.clear();
        ui.input.addCommand(4096, 7);
        ui.input.addCommand(12288, 12);
        ui.input.addCommand(12288, 6);
        ui.input.addCommand(8192, 0);
        ui.input.addCommand(4096, 12);
        if (GameGlobals.viewport.mode == 0) {
            ui.input.addCommand(12544, 1);
            ui.input.addCommand(16384, 1);
            ui.input.addCommand(12544, 3);
            ui.input.addCommand(16384, 1);
            ui.input.addCommand(12544, 1);
            ui.input.addCommand(16384, 1);
            ui.input.addCommand(12544, 1);
        } else {
            ui.input.addCommand(16384, 1);
            ui.input.addCommand(12544, 3);
            ui.input.addCommand(16384, 1);
            ui.input.addCommand(12544, 1);
            ui.input.addCommand(16384, 1);
            ui.input.addCommand(12544, 2);
        }
        ui.input.addCommand(8192, 0);
        navigator.enqueue(ui.input, ui.timers);

        GameContext ui2 = GameGlobals.registerScreen;
        CommandPlayer navigator2 = GameGlobals.navigator;
        ui2.releaseAll();
        ui2.listPool.clear();
        ui2.listPool.addCommand(4096, 8);
        ui2.listPool.addCommand(12288, 359);
        ui2.listPool.addCommand(12288, 11);
        ui2.listPool.addCommand(8192, 0);
        // Seven matches the pool slots 370-376 that update reads.
        ui2.pendingCount = 7;
        ui2.listPool.addCommand(4096, 13);
        if (GameGlobals.viewport.mode == 0) {
            ui2.listPool.addCommand(12545, ui2.pendingCount);
        } else {
            ui2.listPool.addCommand(16384, 2);
            ui2.listPool.addCommand(12545, ui2.pendingCount);
        }
        ui2.listPool.addCommand(8192, 0);
        navigator2.enqueue(ui2.listPool, ui2.pool);

        // Started only after both command lists are queued.
        GameGlobals.navigator.reset();
        GameGlobals.connection.setMessage("", "");
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onExit() {
    }
}
