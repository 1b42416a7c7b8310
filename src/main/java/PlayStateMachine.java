/**
 * Runs play for one stage and its pause and end menus. The opening and finished flags each take
 * over the whole update until the HUD menu finishes.
 */
public final class PlayStateMachine implements Scene {
    private int phase;
    private boolean menuOpen;
    private int menuType;
    private boolean finished;
    private boolean opening;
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
    public final void update(boolean resumed) {
        if(this.opening) {
            if(GameGlobals.playHud.menu.finishIfDone()) {
                if(GameGlobals.courseState.mode == 1 && GameGlobals.courseState.subState == 0) {
                    GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\uFF7D\uFF77\uFF6F\uFF8C\uFF9F");
                }
                else {
                    GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
                }

                this.opening = false;
                GameGlobals.scriptInterpreter.setPhase(2);
            }
        }
        else if(this.finished) {
            if(GameGlobals.playHud.menu.finishIfDone()) {
                if(this.endRequested) {
                    if(!GameGlobals.isPaused || GameGlobals.courseState.mode != 1 || GameGlobals.courseState.stage != 9) {
                        GameGlobals.sceneStack.notifyChanged(3, -1);
                    }
                    else {
                        GameGlobals.sceneStack.notifyChanged(1, 7);
                        GameGlobals.lastKey = 2;
                    }
                }
                else {
                    GameGlobals.sceneStack.notifyChanged(1, 5);
                }
            }
        }
        else {
            // In courseState.mode 1 with subState 0, button 1 ends the stage at once and skips the
            // pause menu.
            if(GameGlobals.courseState.mode == 1 && GameGlobals.courseState.subState == 0 && GameGlobals.connection.isOptionSet(1)) {
                GameGlobals.connection.setMessage("", "");
                GameGlobals.courseState.stageEnded = true;
                return;
            }

            GameGlobals.connection.handleVolumeKey();
            if(this.menuOpen) {
                if(!GameGlobals.vibrator.enabled) {
                    GameGlobals.vibrator.stopVibration();
                }

                if(GameGlobals.connection.isOptionSet(1)) {
                    // Menu modes 0 and 2 resume play, modes 1, 4 and 5 finish with an end request,
                    // and mode 3 finishes without one.
                    if(this.menuType != 2 && this.menuType != 0) {
                        if(this.menuType != 4 && this.menuType != 1 && this.menuType != 5) {
                            if(this.menuType == 3) {
                                this.endRequested = false;
                                this.finished = true;
                                GameGlobals.playHud.menu.open(false);
                            }
                        }
                        else {
                            this.endRequested = true;
                            this.finished = true;
                            GameGlobals.playHud.menu.open(false);
                        }
                    }
                    else {
                        this.menuOpen = false;
                        GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
                        GameGlobals.playHud.meters.reset();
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
                        int[] group = PatternTables.actions[this.menuType];
                        switch(group[GameGlobals.menuManager.positions[1]]) {
                            case 0: {
                                this.menuOpen = false;
                                GameGlobals.playHud.meters.reset();
                                GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
                                break;
                            }
                            case 3: 
                            case 1: {
                                this.endRequested = false;
                                this.finished = true;
                                GameGlobals.playHud.menu.open(false);
                                GameGlobals.connection.setMessage("", "");
                                break;
                            }
                            case 2: {
                                this.endRequested = true;
                                this.finished = true;
                                GameGlobals.playHud.menu.open(false);
                                GameGlobals.connection.setMessage("", "");
                                break;
                            }
                            case 4: {
                                GameGlobals.phrasePlayer.playSound(5);
                                GameGlobals.menuManager.setState(0);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    else if(result == 65541) {
                        this.menuOpen = false;
                        GameGlobals.playHud.meters.reset();
                    }
                    else if(result == 1 && menuState != 1) {
                        GameGlobals.playHud.meters.setIndicator(previousPosition, false);
                        GameGlobals.playHud.meters.setIndicator(GameGlobals.menuManager.positions[1], true);
                    }
                }
            }
            else {
                // resumed opens the pause menu just as button 1 does, except in courseState.mode 1
                // with subState 0.
                if(GameGlobals.connection.isOptionSet(1) || resumed && (GameGlobals.courseState.mode != 1 || GameGlobals.courseState.subState != 0)) {
                    GameGlobals.vibrator.stopVibration();
                    if(GameGlobals.courseState.mode == 1) {
                        this.setupMenu(2);
                    }
                    else {
                        this.setupMenu(0);
                    }

                    this.menuOpen = true;
                    return;
                }

                if((GameGlobals.playerState.optionFlags & 1) != 0 && GameGlobals.connection.isPressed(68640)) {
                    if(GameGlobals.messageLayer.isMessageDone()) {
                        GameGlobals.messageLayer.finishMessage();
                        GameGlobals.messageLayer.setMarkerVisible(false);
                        GameGlobals.phrasePlayer.playSe(16);
                    }
                    else if(!GameGlobals.messageLayer.isMessageVisible()) {
                        GameGlobals.messageLayer.flushMessage();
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
                    if(GameGlobals.playerState.tick > Integer.MAX_VALUE) {
                        GameGlobals.playerState.tick = 0;
                    }

                    // play time grows by one frame (33 ms), capped just below 60 minutes
                    if(this.phase <= 1 && GameGlobals.playerState.timerRunning) {
                        // At 30 updates this adds 990 ms. The cap 3599999 reads as 59:59.999.
                        GameGlobals.courseState.timeMs += 33;
                        if(GameGlobals.courseState.timeMs > 3599999) {
                            GameGlobals.courseState.timeMs = 3599999;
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
                                GameGlobals.playHud.cameraController.startFail();
                                this.phase = 5;
                            }

                            break;
                        }
                        case 5: {
                            if(GameGlobals.scriptInterpreter.scriptFinished) {
                                this.phase = 6;
                            }

                            break;
                        }
                        case 2: {
                            // Holds the next 8 updates in the waitTicks countdown before phase 3
                            // begins waiting on the fade.
                            GameGlobals.playerState.waitTicks = 8;
                            GameGlobals.playHud.cameraController.startClear();
                            if(GameGlobals.courseState.level == 16) {
                                int recordIndex = GameGlobals.courseState.index - 1;
                                // Level 16 keeps the lowest time. The record is replaced and saved
                                // only when the new time is strictly smaller.
                                if(GameGlobals.savedGame.ranking.getBestTime(recordIndex) > GameGlobals.courseState.timeMs) {
                                    GameGlobals.savedGame.ranking.records[recordIndex].value = GameGlobals.courseState.timeMs;
                                    GameGlobals.savedGame.ranking.records[recordIndex].active = true;
                                    GameGlobals.savedGame.save();
                                }
                            }

                            this.phase = 3;
                            break;
                        }
                        case 3: {
                            if(GameGlobals.scriptInterpreter.scriptFinished) {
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
                if(!GameGlobals.courseState.paused) {
                    if(GameGlobals.scriptInterpreter.blockLevel > 0 && GameGlobals.scriptInterpreter.blockEnded) {
                        --GameGlobals.scriptInterpreter.blockLevel;
                        if(GameGlobals.scriptInterpreter.blockLevel == 0) {
                            GameGlobals.scriptInterpreter.blockEnded = false;
                        }
                    }
                    else {
                        GameGlobals.scriptInterpreter.runBlock();
                    }

                    DrillChecker.runDrillCheck();
                }

                if(GameGlobals.courseState.stageEnded) {
                    GameGlobals.vibrator.stopVibration();
                    if((GameGlobals.playerState.status & 8) != 0) {
                        this.endRequested = false;
                        this.finished = true;
                        GameGlobals.playHud.menu.open(false);
                    }
                    else if(GameGlobals.courseState.mode == 0) {
                        if(GameGlobals.courseState.stage == 2) {
                            this.setupMenu(4);
                        }
                        else {
                            this.setupMenu(1);
                        }

                        this.menuOpen = true;
                        GameGlobals.savedGame.progress.markCleared(0, GameGlobals.courseState.stage);
                        GameGlobals.savedGame.save();
                    }
                    else if(GameGlobals.courseState.index >= GameGlobals.courseState.total) {
                        this.endRequested = true;
                        this.finished = true;
                        GameGlobals.playHud.menu.open(false);
                        if(!GameGlobals.isPaused || GameGlobals.courseState.level != 16) {
                            GameGlobals.savedGame.progress.markCleared(1, GameGlobals.courseState.stage);
                            GameGlobals.savedGame.save();
                        }
                    }
                    else {
                        if(GameGlobals.courseState.index > 0) {
                            this.setupMenu(3);
                            this.menuOpen = true;
                        }
                        else {
                            if(GameGlobals.courseState.level == 16) {
                                GameGlobals.courseState.subState = 2;
                            }
                            else {
                                GameGlobals.courseState.subState = 1;
                            }

                            this.endRequested = false;
                            this.finished = true;
                            GameGlobals.playHud.menu.open(false);
                        }

                        // Uses the index before it is incremented below, so an offset of 10 with
                        // index 3 gives stage 13.
                        GameGlobals.courseState.frame = OffsetTable.OFFSETS[SequenceTables.indexOffset(GameGlobals.courseState.level)] + GameGlobals.courseState.index;
                        if(GameGlobals.isPaused && GameGlobals.courseState.level == 16) {
                            GameGlobals.courseState.frame = GameGlobals.courseState.index + 32;
                        }

                        ++GameGlobals.courseState.index;
                    }
                }
            }
        }

        FrameUpdater.applyFrame(this.menuOpen, this.finished);
    }

    public final void draw(boolean skipHint) {
        FrameUpdater.drawFrame(this.menuOpen, this.finished);
    }

    /**
     * Starts in the opening with the HUD menu open, so play begins only after that menu finishes.
     */
    public final void onEnter() {
        this.menuOpen = false;
        this.finished = false;
        this.phase = 0;
        this.opening = true;
        GameGlobals.playHud.menu.open(true);
        this.phaseTicks = 0;
    }

    public final void onExit() {
        GameGlobals.hudResources.releaseAll();
        GameGlobals.playResources.releaseAll();
    }

    public final void onPause() {
    }

    public final void onResume() {
        GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
    }

    /**
     * Sprites 0 and 1 are fixed, and menu entries use sprites from index 2 on. Entry 0 starts
     * highlighted, and the others are set to their last frame and made inactive.
     */
    private void setupMenu(int menuType) {
        GameGlobals.menuManager.reset();
        GameGlobals.menuManager.source = GameGlobals.keyHandler;
        GameGlobals.menuManager.configure(0, 0, false);
        GameGlobals.menuManager.configure(1, PatternTables.lengths[menuType], true);
        GameGlobals.menuManager.limit = 6;
        MeterSprites meters = GameGlobals.playHud.meters;
        meters.queue.reset();
        Sprite sprite = meters.sprites[0];
        sprite.setIndex(27);
        sprite.zOrder = 0;
        meters.queue.add(sprite);
        if(menuType == 2 || menuType == 0) {
            sprite = meters.sprites[1];
            sprite.setIndex(28);
            sprite.zOrder = 1;
            meters.queue.add(sprite);
        }

        int count = PatternTables.lengths[menuType];
        // Two-entry menus take their bounds from block 29, and all other sizes take them from
        // block 30.
        byte[] bounds = count == 2 ? GameGlobals.playResources.resources.dataBlocks[29] : GameGlobals.playResources.resources.dataBlocks[30];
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

            meters.queue.add(item);
        }

        this.menuType = menuType;
        // The label shown depends on the mode, using the same grouping as the button handling in
        // update: 0 and 2, then 1, 4 and 5, then 3.
        if(this.menuType != 2 && this.menuType != 0) {
            if(this.menuType != 4 && this.menuType != 1 && this.menuType != 5) {
                if(this.menuType != 3) {
                    return;
                }

                GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u6B21\u3078");
                return;
            }

            GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u304A\u308F\u308B");
            return;
        }

        GameGlobals.connection.setMessage(SaveManager.volumeLabel(), "\u623B\u308B");
    }
}
