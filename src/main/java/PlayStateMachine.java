/**
 * Runs play for one stage and its pause and end menus. The opening and finished flags each take
 * over the whole update until the transition finishes.
 */
public final class PlayStateMachine implements Scene {
    /**
     * Play step: 0 runs once and moves to 1, and 1 is live play. 2 starts the clear banner and
     * moves to 3. 3 and 5 wait for the script to finish, then rest in 4 and 6, which have no case.
     * The play timer advances only while this is 0 or 1.
     */
    private int phase;
    /**
     * While true, each play tick goes to the menu handling instead of the game steps.
     */
    private boolean menuOpen;
    /**
     * Row in the PatternTables arrays for the open menu. Types 0 and 2 resume play, 1, 4 and 5 end
     * with endRequested set, and 3 finishes with it clear.
     */
    private int menuType;
    /**
     * Set once the closing transition is opened; from then on update only waits for it and then
     * changes scene.
     */
    private boolean finished;
    private boolean opening;
    /**
     * Picks the scene once the closing transition is done: true leads to notifyChanged(3, -1), or
     * (1, 7) in the paused mode 1 stage 9 case; false leads to (1, 5).
     */
    private boolean endRequested;
    /**
     * Counts phase 1 ticks with status bit 1 set. Only onEnter zeroes it, so those ticks need not
     * be consecutive.
     */
    private int phaseTicks;

    public PlayStateMachine() {
        super();
    }

    /**
     * Runs one tick, along exactly one of three paths: the opening wait, the closing wait, or play
     * with its menu. FrameUpdater.applyFrame runs at the end, except on the two early returns
     * below, which skip it for that tick.
     */
    public final void update(boolean resumed) {
        if(this.opening) {
            // Acts only on the tick the opening transition reports done. The message label set
            // here depends on whether the course is in mode 1 with subState 0, and the script
            // interpreter then moves to phase 2.
            if(AppContext.playHud.transition.finishIfDone()) {
                if(AppContext.courseState.mode == 1 && AppContext.courseState.subState == 0) {
                    AppContext.connection.setMessage(SaveManager.volumeLabel(), "\uFF7D\uFF77\uFF6F\uFF8C\uFF9F");
                }
                else {
                    AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
                }

                this.opening = false;
                AppContext.scriptInterpreter.setPhase(2);
            }
        }
        else if(this.finished) {
            // The closing transition was opened by one of the finish paths; the scene changes only
            // once it reports done.
            if(AppContext.playHud.transition.finishIfDone()) {
                if(this.endRequested) {
                    // Only a paused game in courseState.mode 1 at stage 9 goes to (1, 7) and sets
                    // lastKey to 2; every other end goes to (3, -1).
                    if(!AppContext.isPaused || AppContext.courseState.mode != 1 || AppContext.courseState.stage != 9) {
                        AppContext.sceneStack.notifyChanged(3, -1);
                    }
                    else {
                        AppContext.sceneStack.notifyChanged(1, 7);
                        AppContext.lastKey = 2;
                    }
                }
                else {
                    AppContext.sceneStack.notifyChanged(1, 5);
                }
            }
        }
        else {
            // In courseState.mode 1 with subState 0, button 1 ends the stage at once and skips the
            // pause menu.
            if(AppContext.courseState.mode == 1 && AppContext.courseState.subState == 0 && AppContext.connection.isOptionSet(1)) {
                // Only the label is cleared and stageEnded set. This tick returns first, so the
                // stage-end branch below reads the flag on a later tick that takes the play path.
                AppContext.connection.setMessage("", "");
                AppContext.courseState.stageEnded = true;
                return;
            }

            AppContext.connection.handleVolumeKey();
            if(this.menuOpen) {
                // With vibration disabled, any vibration is stopped on each menu tick.
                if(!AppContext.vibrator.enabled) {
                    AppContext.vibrator.stopVibration();
                }

                // Button 1 acts on the menu as a whole by type, without reading the cursor. Types
                // 0 and 2 close the menu and resume, 1, 4 and 5 open the closing transition with
                // endRequested set, and 3 opens it with endRequested clear. Any other type does
                // nothing.
                if(AppContext.connection.isOptionSet(1)) {
                    if(this.menuType != 2 && this.menuType != 0) {
                        if(this.menuType != 4 && this.menuType != 1 && this.menuType != 5) {
                            if(this.menuType == 3) {
                                this.endRequested = false;
                                this.finished = true;
                                AppContext.playHud.transition.open(false);
                            }
                        }
                        else {
                            this.endRequested = true;
                            this.finished = true;
                            AppContext.playHud.transition.open(false);
                        }
                    }
                    else {
                        this.menuOpen = false;
                        AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
                        AppContext.playHud.playMenu.reset();
                    }
                }
                else {
                    // The state and cursor row are read before tick, which can change both, so the
                    // old row's indicator can be turned off afterwards.
                    int menuState = AppContext.menuManager.state;
                    int previousPosition = AppContext.menuManager.positions[1];
                    int result = AppContext.menuManager.tick();
                    // 65539: entry chosen, 65541: menu closed, 1: cursor moved
                    if(result == 65539) {
                        // The action row for this menu type maps the chosen cursor row to an
                        // action. 0 resumes, 1 and 3 finish without the end flag, and 2 finishes
                        // with it. 4 plays sound 5 and puts the menu manager back in state 0, and
                        // any other value is ignored.
                        int[] group = PatternTables.actions[this.menuType];
                        switch(group[AppContext.menuManager.positions[1]]) {
                            case 0: {
                                this.menuOpen = false;
                                AppContext.playHud.playMenu.reset();
                                AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
                                break;
                            }
                            case 3: 
                            case 1: {
                                this.endRequested = false;
                                this.finished = true;
                                AppContext.playHud.transition.open(false);
                                AppContext.connection.setMessage("", "");
                                break;
                            }
                            case 2: {
                                this.endRequested = true;
                                this.finished = true;
                                AppContext.playHud.transition.open(false);
                                AppContext.connection.setMessage("", "");
                                break;
                            }
                            case 4: {
                                AppContext.phrasePlayer.playSound(5);
                                AppContext.menuManager.setState(0);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    else if(result == 65541) {
                        this.menuOpen = false;
                        AppContext.playHud.playMenu.reset();
                    }
                    else if(result == 1 && menuState != 1) {
                        AppContext.playHud.playMenu.setIndicator(previousPosition, false);
                        AppContext.playHud.playMenu.setIndicator(AppContext.menuManager.positions[1], true);
                    }
                }
            }
            else {
                // resumed opens the pause menu just as button 1 does, except in courseState.mode 1
                // with subState 0.
                if(AppContext.connection.isOptionSet(1) || resumed && (AppContext.courseState.mode != 1 || AppContext.courseState.subState != 0)) {
                    // Mode 1 opens menu type 2 and other modes type 0, both of which resume on
                    // button 1. The return skips the rest of play for this tick.
                    AppContext.vibrator.stopVibration();
                    if(AppContext.courseState.mode == 1) {
                        this.setupMenu(2);
                    }
                    else {
                        this.setupMenu(0);
                    }

                    this.menuOpen = true;
                    return;
                }

                // With option bit 1 set and the key check true, a message waiting for a key is
                // dismissed, its marker hidden and sound 16 played; otherwise a message box that
                // is not waiting is advanced.
                if((AppContext.playerState.optionFlags & 1) != 0 && AppContext.connection.isPressed(68640)) {
                    if(AppContext.messageLayer.isMessageDone()) {
                        AppContext.messageLayer.finishMessage();
                        AppContext.messageLayer.setMarkerVisible(false);
                        AppContext.phrasePlayer.playSe(16);
                    }
                    else if(!AppContext.messageLayer.isMessageVisible()) {
                        AppContext.messageLayer.flushMessage();
                    }
                }

                // A positive waitTicks holds the whole step block, timer included, for that many
                // ticks. Phase 2 sets it to 8, so after a clear the next 8 ticks only count it
                // down, and phase 3 makes its first check on the ninth.
                if(AppContext.playerState.waitTicks > 0) {
                    --AppContext.playerState.waitTicks;
                }
                else if((AppContext.playerState.optionFlags & 16) == 0) {
                    if((AppContext.playerState.flags & 64) == 0) {
                        BufferOps.tickFeverTime(AppContext.playerState);
                    }

                    if((AppContext.playerState.flags & 1048576) != 0) {
                        GameLogic.updateCountdown(AppContext.playerState, 1);
                    }

                    // Each tick with a bonus still pending spends one bonusCount and notifies the
                    // game screen, until the count reaches 0 or bonusDone is set.
                    if(AppContext.playerState.hasBonus && AppContext.playerState.bonusCount > 0 && !AppContext.playerState.bonusDone) {
                        --AppContext.playerState.bonusCount;
                        AppContext.gameScreen.onTick();
                    }

                    ++AppContext.playerState.tick;
                    if(AppContext.playerState.tick > Integer.MAX_VALUE) {
                        AppContext.playerState.tick = 0;
                    }

                    // play time grows by one frame (33 ms), capped just below 60 minutes
                    if(this.phase <= 1 && AppContext.playerState.timerRunning) {
                        // For example 30 ticks add 990 ms.
                        AppContext.courseState.timeMs += 33;
                        if(AppContext.courseState.timeMs > 3599999) {
                            AppContext.courseState.timeMs = 3599999;
                        }
                    }

                    switch(this.phase) {
                        case 1: {
                            // On the tick that moves play to phase 2, the break also skips the
                            // fail check below, so a clear wins over a fail seen on that same
                            // tick.
                            if((AppContext.playerState.status & 1) != 0) {
                                ++this.phaseTicks;
                                // Needs a fifth tick with status bit 1 set and turnState at 13 or
                                // below. After the break, step is not called on that tick.
                                if(this.phaseTicks > 4 && AppContext.playerState.turnState <= 13) {
                                    AppContext.playerState.turnState = 37;
                                    this.phase = 2;
                                    break;
                                }
                            }

                            BufferOps.updateState(AppContext.playerState);
                            // Status bit 4 means failure. Bit 8 is added for the stage-end branch,
                            // which then finishes without the end flag, and play waits in phase 5
                            // for the script.
                            if((AppContext.playerState.status & 4) != 0) {
                                AppContext.playerState.status |= 8;
                                AppContext.playHud.resultBanner.startFail();
                                this.phase = 5;
                            }

                            break;
                        }
                        case 5: {
                            if(AppContext.scriptInterpreter.scriptFinished) {
                                this.phase = 6;
                            }

                            break;
                        }
                        case 2: {
                            AppContext.playerState.waitTicks = 8;
                            AppContext.playHud.resultBanner.startClear();
                            // Level 16 keeps a best time per course index in ranking slot index -
                            // 1, written and saved only when strictly faster. For index 3 and a
                            // time of 41000 ms against a best of 45000 ms, records[2] becomes
                            // 41000.
                            if(AppContext.courseState.level == 16) {
                                int recordIndex = AppContext.courseState.index - 1;
                                if(AppContext.savedGame.ranking.getBestTime(recordIndex) > AppContext.courseState.timeMs) {
                                    AppContext.savedGame.ranking.records[recordIndex].value = AppContext.courseState.timeMs;
                                    AppContext.savedGame.ranking.records[recordIndex].active = true;
                                    AppContext.savedGame.save();
                                }
                            }

                            this.phase = 3;
                            break;
                        }
                        case 3: {
                            if(AppContext.scriptInterpreter.scriptFinished) {
                                this.phase = 4;
                            }

                            break;
                        }
                        case 0: {
                            // Phase 0 runs once per onEnter; with option bit 2 set it calls
                            // holdTurn once before play starts.
                            if((AppContext.playerState.optionFlags & 2) != 0) {
                                BufferOps.holdTurn(AppContext.playerState);
                            }

                            this.phase = 1;
                            break;
                        }
                    }
                }

                // Board updates, the script and the drill check run on every play tick, even while
                // waitTicks or option bit 16 hold the steps; only courseState.paused stops the
                // script and drill check.
                GameLogic.updateBoard();
                if(!AppContext.courseState.paused) {
                    // A non-zero blockLevel with blockEnded set is counted down by one per tick
                    // instead of running the script. From 3, the script is skipped for three
                    // ticks, blockEnded clears when the level hits 0, and runBlock resumes on the
                    // fourth.
                    if(AppContext.scriptInterpreter.blockLevel > 0 && AppContext.scriptInterpreter.blockEnded) {
                        --AppContext.scriptInterpreter.blockLevel;
                        if(AppContext.scriptInterpreter.blockLevel == 0) {
                            AppContext.scriptInterpreter.blockEnded = false;
                        }
                    }
                    else {
                        AppContext.scriptInterpreter.runBlock();
                    }

                    DrillChecker.runDrillCheck();
                }

                if(AppContext.courseState.stageEnded) {
                    AppContext.vibrator.stopVibration();
                    // A failed stage finishes without the end flag. Mode 0 opens a menu and
                    // records the clear in slot 0. Other modes either end the course after its
                    // last index or move on to the next one.
                    if((AppContext.playerState.status & 8) != 0) {
                        this.endRequested = false;
                        this.finished = true;
                        AppContext.playHud.transition.open(false);
                    }
                    else if(AppContext.courseState.mode == 0) {
                        // Stage 2 of mode 0 uses menu type 4, other stages type 1; button 1 ends
                        // both.
                        if(AppContext.courseState.stage == 2) {
                            this.setupMenu(4);
                        }
                        else {
                            this.setupMenu(1);
                        }

                        this.menuOpen = true;
                        AppContext.savedGame.progress.markCleared(0, AppContext.courseState.stage);
                        AppContext.savedGame.save();
                    }
                    else if(AppContext.courseState.index >= AppContext.courseState.total) {
                        this.endRequested = true;
                        this.finished = true;
                        AppContext.playHud.transition.open(false);
                        // The clear in slot 1 is recorded unless the game is paused at level 16.
                        if(!AppContext.isPaused || AppContext.courseState.level != 16) {
                            AppContext.savedGame.progress.markCleared(1, AppContext.courseState.stage);
                            AppContext.savedGame.save();
                        }
                    }
                    else {
                        // Past the first index, menu type 3 opens. At index 0 the transition
                        // closes straight away without the end flag, after setting subState to 2
                        // at level 16 and 1 otherwise.
                        if(AppContext.courseState.index > 0) {
                            this.setupMenu(3);
                            this.menuOpen = true;
                        }
                        else {
                            if(AppContext.courseState.level == 16) {
                                AppContext.courseState.subState = 2;
                            }
                            else {
                                AppContext.courseState.subState = 1;
                            }

                            this.endRequested = false;
                            this.finished = true;
                            AppContext.playHud.transition.open(false);
                        }

                        // frame uses the index before it is incremented: with an offset of 10 and
                        // index 2, frame is 12 and index becomes 3. A paused game at level 16 uses
                        // index + 32 instead, so index 2 gives 34.
                        AppContext.courseState.frame = OffsetTable.OFFSETS[SequenceTables.indexOffset(AppContext.courseState.level)] + AppContext.courseState.index;
                        if(AppContext.isPaused && AppContext.courseState.level == 16) {
                            AppContext.courseState.frame = AppContext.courseState.index + 32;
                        }

                        ++AppContext.courseState.index;
                    }
                }
            }
        }

        // Both flags are passed as they stand after this tick's changes.
        FrameUpdater.applyFrame(this.menuOpen, this.finished);
    }

    public final void draw(boolean skipHint) {
        FrameUpdater.drawFrame(this.menuOpen, this.finished);
    }

    /**
     * Starts in the opening with the transition open, so play begins only after it finishes.
     */
    public final void onEnter() {
        this.menuOpen = false;
        this.finished = false;
        this.phase = 0;
        this.opening = true;
        AppContext.playHud.transition.open(true);
        this.phaseTicks = 0;
    }

    public final void onExit() {
        AppContext.hudResources.releaseAll();
        AppContext.playResources.releaseAll();
    }

    public final void onPause() {
    }

    public final void onResume() {
        // Only the message label is restored on resume; an open menu stays open.
        AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u4E2D\u65AD");
    }

    private void setupMenu(int menuType) {
        // Rebuilds the menu manager for this type. Input comes from the key handler, configure
        // slot 0 gets 0 entries and slot 1 the type's entry count, and limit is 6.
        AppContext.menuManager.reset();
        AppContext.menuManager.source = AppContext.keyHandler;
        AppContext.menuManager.configure(0, 0, false);
        AppContext.menuManager.configure(1, PatternTables.lengths[menuType], true);
        AppContext.menuManager.limit = 6;
        MeterSprites menu = AppContext.playHud.playMenu;
        menu.queue.reset();
        Sprite sprite = menu.sprites[0];
        // Sprite 0 at index 27 is always queued first; sprite 1 at index 28 is queued only for
        // types 0 and 2.
        sprite.setIndex(27);
        sprite.zOrder = 0;
        menu.queue.add(sprite);
        if(menuType == 2 || menuType == 0) {
            sprite = menu.sprites[1];
            sprite.setIndex(28);
            sprite.zOrder = 1;
            menu.queue.add(sprite);
        }

        // Entries use sprites from 2 on, laid out by data block 29 for two-entry menus and 30
        // otherwise. Only the first entry starts with its indicator on; the rest are parked at
        // their last frame and made inactive. For 3 entries, sprites 2, 3 and 4 are queued with
        // block 30.
        int count = PatternTables.lengths[menuType];
        byte[] bounds = count == 2 ? AppContext.playResources.resources.dataBlocks[29] : AppContext.playResources.resources.dataBlocks[30];
        int i;
        for(i = 0; i < count; ++i) {
            Sprite item = menu.sprites[i + 2];
            item.setIndex(PatternTables.labels[menuType][i]);
            Sprite.layoutPoint(item, bounds, i);
            item.zOrder = 2;
            if(i == 0) {
                menu.setIndicator(i, true);
            }
            else {
                item.setPosition(item.getFrame() - 1);
                item.active = false;
            }

            menu.queue.add(item);
        }

        this.menuType = menuType;
        // The label follows the same type groups as button 1 in update: 0 and 2, then 1, 4 and 5,
        // then 3. Any other type leaves the label as it was.
        if(this.menuType != 2 && this.menuType != 0) {
            if(this.menuType != 4 && this.menuType != 1 && this.menuType != 5) {
                if(this.menuType != 3) {
                    return;
                }

                AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u6B21\u3078");
                return;
            }

            AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u304A\u308F\u308B");
            return;
        }

        AppContext.connection.setMessage(SaveManager.volumeLabel(), "\u623B\u308B");
    }
}
