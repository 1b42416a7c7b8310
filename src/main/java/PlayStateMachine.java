/**
 * Runs play for one stage and its pause and end menus. The paused and finished flags each take
 * over the whole update until the help menu resets.
 */
public final class PlayStateMachine implements Scene {
    private int phase;
    private boolean waiting;
    private int mode;
    private boolean finished;
    private boolean paused;
    private boolean endRequested;
    private int phaseTicks;

    public PlayStateMachine() {
        super();
    }

    /**
     * Checked in order: the opening pause, then the finished state, then live play. Only one
     * branch runs per call, and the frame is applied at the end in every case except the early
     * returns.
     */
    public final void update(boolean skipHint) {
        if(this.paused) {
            if(GameGlobals.helpScreen.menu.reset()) {
                if(GameGlobals.viewport.mode == 1 && GameGlobals.viewport.subState == 0) {
                    GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\uFF7D\uFF77\uFF6F\uFF8C\uFF9F");
                }
                else {
                    GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u4E2D\u65AD");
                }

                this.paused = false;
                GameGlobals.fadeEffect.setPhase(2);
            }
        }
        else if(this.finished) {
            if(GameGlobals.helpScreen.menu.reset()) {
                if(this.endRequested) {
                    if(!GameGlobals.isPaused || GameGlobals.viewport.mode != 1 || GameGlobals.viewport.stage != 9) {
                        GameGlobals.loader.notifyChanged(3, -1);
                    }
                    else {
                        GameGlobals.loader.notifyChanged(1, 7);
                        GameGlobals.lastKey = 2;
                    }
                }
                else {
                    GameGlobals.loader.notifyChanged(1, 5);
                }
            }
        }
        else {
            // In viewport mode 1 with subState 0, button 1 ends the stage at once and skips the
            // pause menu.
            if(GameGlobals.viewport.mode == 1 && GameGlobals.viewport.subState == 0 && GameGlobals.connection.isOptionSet(1)) {
                GameGlobals.connection.setMessage("", "");
                GameGlobals.viewport.stageEnded = true;
                return;
            }

            GameGlobals.connection.trySave();
            if(this.waiting) {
                if(!GameGlobals.dataScreen.enabled) {
                    GameGlobals.dataScreen.stopVibration();
                }

                if(GameGlobals.connection.isOptionSet(1)) {
                    // Menu modes 0 and 2 resume play, modes 1, 4 and 5 finish with an end request,
                    // and mode 3 finishes without one.
                    if(this.mode != 2 && this.mode != 0) {
                        if(this.mode != 4 && this.mode != 1 && this.mode != 5) {
                            if(this.mode == 3) {
                                this.endRequested = false;
                                this.finished = true;
                                GameGlobals.helpScreen.menu.open(false);
                            }
                        }
                        else {
                            this.endRequested = true;
                            this.finished = true;
                            GameGlobals.helpScreen.menu.open(false);
                        }
                    }
                    else {
                        this.waiting = false;
                        GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u4E2D\u65AD");
                        GameGlobals.helpScreen.meters.reset();
                    }
                }
                else {
                    int menuState = GameGlobals.menuManager.state;
                    int previousPosition = GameGlobals.menuManager.positions[1];
                    int result = GameGlobals.menuManager.tick();
                    // 65539: entry chosen, 65541: menu closed, 1: cursor moved
                    if(result == 65539) {
                        // The row for this mode turns the cursor position into an action: 0
                        // resumes, 1 or 3 finishes, 2 finishes with an end request, and 4 plays a
                        // sound and returns the cursor to entry 0.
                        int[] group = PatternTables.actions[this.mode];
                        switch(group[GameGlobals.menuManager.positions[1]]) {
                            case 0: {
                                this.waiting = false;
                                GameGlobals.helpScreen.meters.reset();
                                GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u4E2D\u65AD");
                                break;
                            }
                            case 3: 
                            case 1: {
                                this.endRequested = false;
                                this.finished = true;
                                GameGlobals.helpScreen.menu.open(false);
                                GameGlobals.connection.setMessage("", "");
                                break;
                            }
                            case 2: {
                                this.endRequested = true;
                                this.finished = true;
                                GameGlobals.helpScreen.menu.open(false);
                                GameGlobals.connection.setMessage("", "");
                                break;
                            }
                            case 4: {
                                GameGlobals.inputHandler.playSound(5);
                                GameGlobals.menuManager.setState(0);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    else if(result == 65541) {
                        this.waiting = false;
                        GameGlobals.helpScreen.meters.reset();
                    }
                    else if(result == 1 && menuState != 1) {
                        GameGlobals.helpScreen.meters.setIndicator(previousPosition, false);
                        GameGlobals.helpScreen.meters.setIndicator(GameGlobals.menuManager.positions[1], true);
                    }
                }
            }
            else {
                // skipHint opens the pause menu just as button 1 does, except in viewport mode 1
                // with subState 0.
                if(GameGlobals.connection.isOptionSet(1) || skipHint && (GameGlobals.viewport.mode != 1 || GameGlobals.viewport.subState != 0)) {
                    GameGlobals.dataScreen.stopVibration();
                    if(GameGlobals.viewport.mode == 1) {
                        this.setupMenu(2);
                    }
                    else {
                        this.setupMenu(0);
                    }

                    this.waiting = true;
                    return;
                }

                if((GameGlobals.playerState.optionFlags & 1) != 0 && GameGlobals.connection.isPressed(68640)) {
                    if(GameGlobals.rankingScreen.isMessageDone()) {
                        GameGlobals.rankingScreen.finishMessage();
                        GameGlobals.rankingScreen.setMarkerVisible(false);
                        GameGlobals.inputHandler.playSe(16);
                    }
                    else if(!GameGlobals.rankingScreen.isMessageVisible()) {
                        GameGlobals.rankingScreen.flushMessage();
                    }
                }

                // While waitTicks is above zero, each update spends one tick here and the phase
                // machine does not advance.
                if(GameGlobals.playerState.waitTicks > 0) {
                    --GameGlobals.playerState.waitTicks;
                }
                else if((GameGlobals.playerState.optionFlags & 16) == 0) {
                    if((GameGlobals.playerState.flags & 64) == 0) {
                        BufferOps.tickFeverTime(GameGlobals.playerState);
                    }

                    if((GameGlobals.playerState.flags & 1048576) != 0) {
                        GameLogic.updateCountdown(GameGlobals.playerState, 1);
                    }

                    if(GameGlobals.playerState.hasBonus && GameGlobals.playerState.bonusCount > 0 && !GameGlobals.playerState.bonusDone) {
                        --GameGlobals.playerState.bonusCount;
                        GameGlobals.gameScreen.onTick();
                    }

                    ++GameGlobals.playerState.tick;
                    if(GameGlobals.playerState.tick > 2147483647) {
                        GameGlobals.playerState.tick = 0;
                    }

                    // play time grows by one frame (33 ms), capped just below 60 minutes
                    if(this.phase <= 1 && GameGlobals.playerState.timerRunning) {
                        // At 30 updates this adds 990 ms. The cap 3599999 reads as 59:59.999.
                        GameGlobals.viewport.timeMs += 33;
                        if(GameGlobals.viewport.timeMs > 3599999) {
                            GameGlobals.viewport.timeMs = 3599999;
                        }
                    }

                    // Phase order: 0 leads to 1. Phase 1 goes to 2 and then 3 and 4 when cleared,
                    // or to 5 and then 6 when status bit 4 is set.
                    switch(this.phase) {
                        case 1: {
                            if((GameGlobals.playerState.status & 1) != 0) {
                                ++this.phaseTicks;
                                // Needs a fifth tick with status bit 1 set and turnState at 13 or
                                // below. After the break, step is not called on that tick.
                                if(this.phaseTicks > 4 && GameGlobals.playerState.turnState <= 13) {
                                    GameGlobals.playerState.turnState = 37;
                                    this.phase = 2;
                                    break;
                                }
                            }

                            BufferOps.updateState(GameGlobals.playerState);
                            if((GameGlobals.playerState.status & 4) != 0) {
                                GameGlobals.playerState.status |= 8;
                                GameGlobals.helpScreen.cameraController.reset();
                                this.phase = 5;
                            }

                            break;
                        }
                        case 5: {
                            if(GameGlobals.fadeEffect.scriptFinished) {
                                this.phase = 6;
                            }

                            break;
                        }
                        case 2: {
                            // Holds the next 8 updates in the waitTicks countdown before phase 3
                            // begins waiting on the fade.
                            GameGlobals.playerState.waitTicks = 8;
                            GameGlobals.helpScreen.cameraController.flush();
                            if(GameGlobals.viewport.level == 16) {
                                int recordIndex = GameGlobals.viewport.index - 1;
                                // Level 16 keeps the lowest time. The record is replaced and saved
                                // only when the new time is strictly smaller.
                                if(GameGlobals.accountInfo.settings.getScore(recordIndex) > GameGlobals.viewport.timeMs) {
                                    GameGlobals.accountInfo.settings.records[recordIndex].value = GameGlobals.viewport.timeMs;
                                    GameGlobals.accountInfo.settings.records[recordIndex].active = true;
                                    GameGlobals.accountInfo.save();
                                }
                            }

                            this.phase = 3;
                            break;
                        }
                        case 3: {
                            if(GameGlobals.fadeEffect.scriptFinished) {
                                this.phase = 4;
                            }

                            break;
                        }
                        case 0: {
                            if((GameGlobals.playerState.optionFlags & 2) != 0) {
                                BufferOps.holdTurn(GameGlobals.playerState);
                            }

                            this.phase = 1;
                            break;
                        }
                    }
                }

                GameLogic.updateBoard();
                if(!GameGlobals.viewport.paused) {
                    if(GameGlobals.fadeEffect.blockLevel > 0 && GameGlobals.fadeEffect.blockEnded) {
                        --GameGlobals.fadeEffect.blockLevel;
                        if(GameGlobals.fadeEffect.blockLevel == 0) {
                            GameGlobals.fadeEffect.blockEnded = false;
                        }
                    }
                    else {
                        GameGlobals.fadeEffect.runBlock();
                    }

                    DrillChecker.runDrillCheck();
                }

                if(GameGlobals.viewport.stageEnded) {
                    GameGlobals.dataScreen.stopVibration();
                    if((GameGlobals.playerState.status & 8) != 0) {
                        this.endRequested = false;
                        this.finished = true;
                        GameGlobals.helpScreen.menu.open(false);
                    }
                    else if(GameGlobals.viewport.mode == 0) {
                        if(GameGlobals.viewport.stage == 2) {
                            this.setupMenu(4);
                        }
                        else {
                            this.setupMenu(1);
                        }

                        this.waiting = true;
                        GameGlobals.accountInfo.inventory.setValue(0, GameGlobals.viewport.stage);
                        GameGlobals.accountInfo.save();
                    }
                    else if(GameGlobals.viewport.index >= GameGlobals.viewport.total) {
                        this.endRequested = true;
                        this.finished = true;
                        GameGlobals.helpScreen.menu.open(false);
                        if(!GameGlobals.isPaused || GameGlobals.viewport.level != 16) {
                            GameGlobals.accountInfo.inventory.setValue(1, GameGlobals.viewport.stage);
                            GameGlobals.accountInfo.save();
                        }
                    }
                    else {
                        if(GameGlobals.viewport.index > 0) {
                            this.setupMenu(3);
                            this.waiting = true;
                        }
                        else {
                            if(GameGlobals.viewport.level == 16) {
                                GameGlobals.viewport.subState = 2;
                            }
                            else {
                                GameGlobals.viewport.subState = 1;
                            }

                            this.endRequested = false;
                            this.finished = true;
                            GameGlobals.helpScreen.menu.open(false);
                        }

                        // Uses the index before it is incremented below, so an offset of 10 with
                        // index 3 gives stage 13.
                        GameGlobals.viewport.frame = OffsetTable.OFFSETS[SequenceTables.indexOffset(GameGlobals.viewport.level)] + GameGlobals.viewport.index;
                        if(GameGlobals.isPaused && GameGlobals.viewport.level == 16) {
                            GameGlobals.viewport.frame = GameGlobals.viewport.index + 32;
                        }

                        ++GameGlobals.viewport.index;
                    }
                }
            }
        }

        FrameUpdater.applyFrame(this.waiting, this.finished);
    }

    public final void draw(boolean skipHint) {
        FrameUpdater.drawFrame(this.waiting, this.finished);
    }

    /**
     * Starts paused with the help menu open, so play begins only after that menu resets.
     */
    public final void onEnter() {
        this.waiting = false;
        this.finished = false;
        this.phase = 0;
        this.paused = true;
        GameGlobals.helpScreen.menu.open(true);
        this.phaseTicks = 0;
    }

    public final void onExit() {
        GameGlobals.loginScreen.releaseAll();
        GameGlobals.registerScreen.releaseAll();
    }

    public final void onPause() {
    }

    public final void onResume() {
        GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u4E2D\u65AD");
    }

    /**
     * Sprites 0 and 1 are fixed, and menu entries use sprites from index 2 on. Entry 0 starts
     * highlighted, and the others are set to their last frame and made inactive.
     */
    private void setupMenu(int menuType) {
        GameGlobals.menuManager.reset();
        GameGlobals.menuManager.source = GameGlobals.touchHandler;
        GameGlobals.menuManager.configure(0, 0, false);
        GameGlobals.menuManager.configure(1, PatternTables.lengths[menuType], true);
        GameGlobals.menuManager.limit = 6;
        MeterSprites meters = GameGlobals.helpScreen.meters;
        meters.state.reset();
        Sprite sprite = meters.sprites[0];
        sprite.setIndex(27);
        sprite.zOrder = 0;
        meters.state.add(sprite);
        if(menuType == 2 || menuType == 0) {
            sprite = meters.sprites[1];
            sprite.setIndex(28);
            sprite.zOrder = 1;
            meters.state.add(sprite);
        }

        int count = PatternTables.lengths[menuType];
        // Two-entry menus take their bounds from block 29, and all other sizes take them from
        // block 30.
        byte[] bounds = count == 2 ? GameGlobals.registerScreen.resources.dataBlocks[29] : GameGlobals.registerScreen.resources.dataBlocks[30];
        int i;
        for(i = 0; i < count; ++i) {
            Sprite item = meters.sprites[i + 2];
            item.setIndex(PatternTables.labels[menuType][i]);
            Sprite.layoutPoint(item, bounds, i);
            item.zOrder = 2;
            if(i == 0) {
                meters.setIndicator(i, true);
            }
            else {
                item.setPosition(item.getFrame() - 1);
                item.active = false;
            }

            meters.state.add(item);
        }

        this.mode = menuType;
        // The label shown depends on the mode, using the same grouping as the button handling in
        // update: 0 and 2, then 1, 4 and 5, then 3.
        if(this.mode != 2 && this.mode != 0) {
            if(this.mode != 4 && this.mode != 1 && this.mode != 5) {
                if(this.mode != 3) {
                    return;
                }

                GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u6B21\u3078");
                return;
            }

            GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u304A\u308F\u308B");
            return;
        }

        GameGlobals.connection.setMessage(SaveManager.currentSaveKey(), "\u623B\u308B");
    }
}
