/*
 * Draws a loading label while two resource sets load, then installs them and resets the round.
 * onEnter must run first: it rebuilds the command lists for hudResources and playResources,
 * enqueues each list with its own slotTable and starts the command player. update returns early
 * until loading ends. It then copies the loaded slots into each bundle's byteLoader, tileLayer and
 * objectTable, zeroes the round counters, restarts the stage script, fetches the first two pieces
 * and queues music. The slot ranges that update reads follow the command counts queued in onEnter,
 * so the two must change together.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Scene {
    /**
     * Runs each frame. Until the command player finishes loading it does nothing. Then it moves the
     * loaded data into place and resets player state.
     */
    public final void update(boolean resumed) {
        System.gc();
        if (AppContext.commandPlayer.isLoading()) return;

        GameResources res = AppContext.hudResources;
        System.gc();
        // slotTable slots 0-11 go to byteLoader and 12-17 go to tileLayer. Slots 18-23 fill six
        // objectTable entries, chosen by courseState.mode.
        res.byteLoader.copyRange(0, res.slotTable, 0, 12);
        res.tileLayer.copyRange(0, res.slotTable, 12, 6);
        // Entries 2, 3 and 8 are filled in both modes. Mode 0 uses entries 0, 4 and 6, and other
        // modes use 1, 5 and 7 instead.
        if (AppContext.courseState.mode == 0) {
            res.objectTable.markDirty(0, res.slotTable.slots[18]);
            res.objectTable.markDirty(2, res.slotTable.slots[19]);
            res.objectTable.markDirty(3, res.slotTable.slots[20]);
            res.objectTable.markDirty(4, res.slotTable.slots[21]);
            res.objectTable.markDirty(6, res.slotTable.slots[22]);
            res.objectTable.markDirty(8, res.slotTable.slots[23]);
        } else {
            res.objectTable.markDirty(1, res.slotTable.slots[18]);
            res.objectTable.markDirty(2, res.slotTable.slots[19]);
            res.objectTable.markDirty(3, res.slotTable.slots[20]);
            res.objectTable.markDirty(5, res.slotTable.slots[21]);
            res.objectTable.markDirty(7, res.slotTable.slots[22]);
            res.objectTable.markDirty(8, res.slotTable.slots[23]);
        }

        GameContext ui = AppContext.playResources;
        System.gc();
        // slotTable slots 0-358 go to byteLoader and 359-369 go to tileLayer, matching the 359 and
        // 11 counts queued in onEnter.
        ui.byteLoader.copyRange(0, ui.slotTable, 0, 359);
        ui.tileLayer.copyRange(0, ui.slotTable, 359, 11);
        // Mode 0 copies slots 370-376 into entries 0-6 in one call. Other modes shift the same
        // seven slots to entries 2-8.
        if (AppContext.courseState.mode == 0) {
            ui.objectTable.copyRange(0, ui.slotTable, 370, 7);
        } else {
            ui.objectTable.markDirty(2, ui.slotTable.slots[370]);
            ui.objectTable.markDirty(3, ui.slotTable.slots[371]);
            ui.objectTable.markDirty(4, ui.slotTable.slots[372]);
            ui.objectTable.markDirty(5, ui.slotTable.slots[373]);
            ui.objectTable.markDirty(6, ui.slotTable.slots[374]);
            ui.objectTable.markDirty(7, ui.slotTable.slots[375]);
            ui.objectTable.markDirty(8, ui.slotTable.slots[376]);
        }

        GameState2 p = AppContext.playerState;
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

        AppContext.courseState.visible = true;
        FrameUpdater.resetAll();
        AppContext.courseState.stageEnded = false;
        AppContext.courseState.timeMs = 0;
        AppContext.courseState.inputLocked = false;

        // Clearing this here means no key bits injected during an earlier round are taken in the
        // new one.
        AppContext.playerState.eventFlags = 0;
        BufferOps.resetGame(AppContext.playerState);

        ScriptInterpreter interpreter = AppContext.scriptInterpreter;
        Buffers scripts = AppContext.stageScripts;
        // The script is chosen by courseState.frame. A null slot keeps the interpreter's previous
        // script, and both setPhase calls below still run.
        byte[] script = (byte[]) scripts.buffer.slots[AppContext.courseState.frame];
        if (script != null) {
            interpreter.script = script;
            interpreter.reset();
        }

        AppContext.scriptInterpreter.setPhase(0);
        AppContext.scriptInterpreter.setPhase(1);

        AppContext.gameScreen.reset();
        if (AppContext.playerState.missionMode) {
            AppContext.playHud.gaugePanel.refresh();
        }

        // Commands for pieces 1 and 2 are fetched before those pieces are bound to cursors 0 and
        // 1. Cursor 2 gets no snapshot.
        GameLogic.nextPiece(AppContext.playerState, AppContext.playerState.pieces[1]);
        GameLogic.nextPiece(AppContext.playerState, AppContext.playerState.pieces[2]);
        // The current piece starts empty. Pieces 1 and 2 are only previews until they are taken.
        AppContext.gameScreen.setPiece(null);
        AppContext.nextPieces.setPreview(AppContext.playerState.pieces[1], 0);
        AppContext.nextPieces.setPreview(AppContext.playerState.pieces[2], 1);
        AppContext.nextPieces.setPreview(null, 2);
        // Group 3 loops, because PhrasePlayer2.queueGroup plays only group 0 once.
        AppContext.phrasePlayer.queueGroup(3);
        AppContext.sceneStack.notifyChanged(1, 6);
        AppContext.drillState = 0;
    }

    public final void draw(boolean gc) {
        // Fills 240 by 240 from the origin, then centres the label on the point 120,120.
        Renderer.fillRect(0, 0, 0, 240, 240);
        Renderer.drawText(0xFFFFFF, "Now Loading", 120, 120, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Queues the two loads that update waits for. Both modes add six image entries (1+3+1+1 or
     * 3+1+2) after the 12 and 6, so slotTable slots 18-23 exist.
     */
    public final void onEnter() {
        GameResources ui = AppContext.hudResources;
        // Each bundle is released and its list cleared first, so entering the scene again rebuilds
        // the loads from empty.
        ui.releaseAll();
        ui.commands.clear();
        ui.commands.addCommand(4096, 7);
        ui.commands.addCommand(12288, 12);
        ui.commands.addCommand(12288, 6);
        ui.commands.addCommand(8192, 0);
        ui.commands.addCommand(4096, 12);
        if (AppContext.courseState.mode == 0) {
            ui.commands.addCommand(12544, 1);
            ui.commands.addCommand(16384, 1);
            ui.commands.addCommand(12544, 3);
            ui.commands.addCommand(16384, 1);
            ui.commands.addCommand(12544, 1);
            ui.commands.addCommand(16384, 1);
            ui.commands.addCommand(12544, 1);
        } else {
            ui.commands.addCommand(16384, 1);
            ui.commands.addCommand(12544, 3);
            ui.commands.addCommand(16384, 1);
            ui.commands.addCommand(12544, 1);
            ui.commands.addCommand(16384, 1);
            ui.commands.addCommand(12544, 2);
        }
        ui.commands.addCommand(8192, 0);
        AppContext.commandPlayer.enqueue(ui.commands, ui.slotTable);

        GameContext ui2 = AppContext.playResources;
        ui2.releaseAll();
        ui2.commands.clear();
        ui2.commands.addCommand(4096, 8);
        ui2.commands.addCommand(12288, 359);
        ui2.commands.addCommand(12288, 11);
        ui2.commands.addCommand(8192, 0);
        // Seven matches the slotTable slots 370-376 that update reads.
        ui2.textureCount = 7;
        ui2.commands.addCommand(4096, 13);
        if (AppContext.courseState.mode == 0) {
            ui2.commands.addCommand(12545, ui2.textureCount);
        } else {
            ui2.commands.addCommand(16384, 2);
            ui2.commands.addCommand(12545, ui2.textureCount);
        }
        ui2.commands.addCommand(8192, 0);
        AppContext.commandPlayer.enqueue(ui2.commands, ui2.slotTable);

        // Loading starts only after both lists are enqueued. update polls isLoading to see when it
        // has finished.
        AppContext.commandPlayer.startLoading();
        AppContext.connection.setMessage("", "");
    }

    /**
     * Pause, resume and exit need no handling for this scene.
     */
    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onExit() {
    }
}
