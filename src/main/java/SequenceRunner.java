/**
 * Step machine run once per frame through isDone(). offset is the first row in the three-row
 * window and target is the selected row.
 */
public abstract class SequenceRunner {
    private int offset;         // 上端表示の基準
    private int target;
    /**
     * Menu kind; it picks the row count from Tables.entryCounts, the confirm handling in step 2
     * and the save slot.
     */
    private int mode;
    /**
     * Read by the caller once isDone returns true; play() clears it.
     */
    public boolean cancelled;
    /**
     * Slot 0 belongs to mode 0 and slot 1 is shared by every other mode, so those modes resume
     * from each other's last row.
     */
    private int[] savedTargets = new int[2];
    private int[] savedOffsets = new int[2];
    /**
     * Step 0 sets up, 1 waits for the opening row plates, 2 handles input, and 3 waits for the
     * closing row plates and reports completion.
     */
    private int step;

    public SequenceRunner() {
        offset = 0;
        target = 0;
        mode = 0;
        step = 0;
    }

    /**
     * Must precede the isDone calls. With restart false, the row and window come from this mode's
     * save slot, which holds 0 and 0 until some run using that slot has finished.
     */
    public final void play(int mode, boolean restart) {
        step = 0;
        this.mode = mode;
        if (restart) {
            target = 0;
            offset = 0;
        } else if (this.mode == 0) {
            target = savedTargets[0];
            offset = savedOffsets[0];
        } else {
            target = savedTargets[1];
            offset = savedOffsets[1];
        }
        cancelled = false;
    }

    /**
     * Returns true when step 3 finds the row plates finished and false on every earlier call; step
     * stays 3 afterwards.
     */
    public final boolean isDone() {
        switch (step) {
            case 0: {
                // The shared menuManager is reset and bound to the key handler here, so any
                // earlier menu's channel setup is discarded.
                AppContext.menuManager.reset();
                AppContext.menuManager.source = AppContext.keyHandler;
                if (mode == 3) {
                    // In mode 3, channel 0 holds the selected row's setting and wraps over as many
                    // choices as HeaderData.valueCounts gives for that row; other modes give it
                    // range 0, so only channel 1 moves.
                    AppContext.menuManager.configure(0, HeaderData.valueCounts[target], true);
                    AppContext.menuManager.setPosition(0, AppContext.savedGame.settings.valueAt(target));
                } else {
                    AppContext.menuManager.configure(0, 0, false);
                }
                AppContext.menuManager.configure(1, Tables.entryCounts[mode], true);
                // With limit 8, every move enters state 1 and input is ignored for 8 ticks; step 2
                // treats the switch into state 1 as a move event.
                AppContext.menuManager.limit = 8;
                AppContext.menuManager.setPosition(1, target);
                AppContext.menuScreen.rowPlates.setMode(mode);
                AppContext.menuScreen.rowPlates.applyUpper(offset, target, true);
                AppContext.menuScreen.scrollArrows.setMode(mode);
                AppContext.menuScreen.scrollArrows.moveBack(offset);
                AppContext.menuText.mapTrack.setMode(mode);
                AppContext.menuText.mapTrack.applyUpper(offset, target, true);
                AppContext.menuScreen.title.setMode(mode);
                AppContext.menuText.pitchDisplay.mode = mode;
                AppContext.menuText.pitchDisplay.setPosition(target);
                step = 1;
                // 続けて同じフレームで step 1 を処理する
            }

            case 1: {
                // Input is not read until the opening row plates finish.
                if (AppContext.menuScreen.rowPlates.isFinished()) {
                    step = 2;
                }
                break;
            }

            case 2: {
                // This exit sets cancelled to true. A confirmed menu choice exits with cancelled
                // false.
                if (AppContext.connection.isOptionSet(1)) {
                    AppContext.menuScreen.rowPlates.applyUpper(offset, target, false);
                    AppContext.menuText.mapTrack.applyUpper(offset, target, false);
                    AppContext.menuScreen.scrollArrows.reset();
                    AppContext.menuScreen.title.close(mode);
                    step = 3;
                    cancelled = true;
                    break;
                }
                // Outside mode 3, a handled volume key uses up the frame, so menuManager is not
                // ticked and no move or confirm is read.
                if (mode != 3 && AppContext.connection.handleVolumeKey()) {
                    break;
                }
                // prevPos and state are taken before tick() so that a row change and a fresh
                // switch into state 1 can be detected.
                int prevPos = AppContext.menuManager.positions[1];
                int state = AppContext.menuManager.state;
                final int event = AppContext.menuManager.tick();
                // 65539 is the confirm result, which tick() reports one tick after the confirm is
                // accepted.
                if (event == 65539) {
                    if (mode == 3) {
                        // A confirm in mode 3 does not leave the menu: row 0 calls remove and
                        // other rows call add on the settings, then input resumes and the value
                        // channel is reloaded from the stored value.
                        if (AppContext.menuManager.positions[1] == 0) {
                            AppContext.savedGame.settings.remove(AppContext.menuManager.positions[1]);
                        } else {
                            AppContext.savedGame.settings.add(AppContext.menuManager.positions[1]);
                        }
                        AppContext.menuText.mapTrack.updateStep(offset, target);
                        // Without this, menuManager would stay at 65539, which tick() has no case
                        // for, so every later tick would report the confirm again.
                        AppContext.menuManager.setState(0);
                        AppContext.menuManager.setPosition(0, AppContext.savedGame.settings.valueAt(AppContext.menuManager.positions[1]));
                        AppContext.menuText.pitchDisplay.setPosition(target, AppContext.menuManager.positions[0]);
                        if (AppContext.menuManager.positions[1] == 1) {
                            AppContext.vibrator.vibrate(1000);
                        }
                        break;
                    }
                    if (mode == 4) {
                        // A confirm in mode 4 never sets step 3; only a row locked while paused
                        // returns menuManager to input state 0.
                        if (AppContext.isPaused && Tables.lockedRows4[AppContext.menuManager.positions[1]]) {
                            AppContext.menuManager.setState(0);
                        }
                        break;
                    }
                    if (mode == 0) {
                        // While paused, rows flagged in lockedRows0 cannot be chosen and the confirm
                        // is dropped.
                        if (AppContext.isPaused && Tables.lockedRows0[AppContext.menuManager.positions[1]]) {
                            AppContext.menuManager.setState(0);
                            break;
                        }
                        AppContext.courseState.mode = AppContext.menuManager.positions[1];
                        AppContext.menuScreen.rowPlates.applyUpper(offset, target, false);
                        AppContext.menuText.mapTrack.applyUpper(offset, target, false);
                        AppContext.menuScreen.scrollArrows.reset();
                        AppContext.menuScreen.title.close(mode);
                        step = 3;
                        cancelled = false;
                        break;
                    }
                    // Modes 1 and 2 store the row in stage, while mode 0 stores it in mode.
                    AppContext.courseState.stage = AppContext.menuManager.positions[1];
                    AppContext.menuScreen.rowPlates.applyUpper(offset, target, false);
                    AppContext.menuText.mapTrack.applyUpper(offset, target, false);
                    AppContext.menuScreen.scrollArrows.reset();
                    AppContext.menuScreen.title.close(mode);
                    step = 3;
                    cancelled = false;
                } else if (event == 1 && event != state) {
                    if (AppContext.menuManager.positions[1] != prevPos) {
                        target = AppContext.menuManager.positions[1];
                        if (mode == 0) {
                            // In mode 0 the background transitions from the old row to the new
                            // one, and the info frame shows the new row.
                            AppContext.menuScreen.background.transition(prevPos, AppContext.menuManager.positions[1]);
                            AppContext.menuScreen.infoFrame.sprite.setFrame(AppContext.menuManager.positions[1]);
                        }
                        if (mode == 4) {
                            // Mode 4 never scrolls the window; it only refreshes the rows in
                            // place.
                            AppContext.menuScreen.rowPlates.updateStep(offset, target);
                            AppContext.menuText.mapTrack.updateStep(offset, target);
                        } else {
                            // Wrapping from row 0 to the last row moves the window so the last row
                            // is at its bottom. With 7 entries the offset becomes 4, showing rows
                            // 4 to 6.
                            if (prevPos == 0 && target == Tables.entryCounts[mode] - 1 && offset != Tables.entryCounts[mode] - 3) {
                                offset = Tables.entryCounts[mode] - 3;
                                AppContext.menuScreen.rowPlates.applyLower(offset, target, false);
                                AppContext.menuText.mapTrack.applyLower(offset, target, false);
                                AppContext.menuScreen.scrollArrows.wrap();
                            } else if (target == 0 && prevPos == Tables.entryCounts[mode] - 1 && offset != 0) {
                                offset = 0;
                                AppContext.menuScreen.rowPlates.applyLower(offset, target, true);
                                AppContext.menuText.mapTrack.applyLower(offset, target, true);
                                AppContext.menuScreen.scrollArrows.moveBack();
                            } else if (offset + 3 <= target) {
                                offset++;
                                AppContext.menuScreen.rowPlates.applyMiddle(offset, target, false);
                                AppContext.menuText.mapTrack.applyMiddle(offset, target, false);
                                AppContext.menuScreen.scrollArrows.moveForward(target == Tables.entryCounts[mode] - 1);
                            } else if (offset > target) {
                                offset--;
                                AppContext.menuScreen.rowPlates.applyMiddle(offset, target, true);
                                AppContext.menuText.mapTrack.applyMiddle(offset, target, true);
                                AppContext.menuScreen.scrollArrows.moveBack(offset == 0);
                            } else {
                                // A move inside the window refreshes the rows without scrolling.
                                AppContext.menuScreen.rowPlates.updateStep(offset, target);
                                AppContext.menuText.mapTrack.updateStep(offset, target);
                            }
                        }
                        // After a row change in mode 3, channel 0 is reloaded with the new row's
                        // value count and stored value, so it then edits that row's setting.
                        if (mode == 3) {
                            AppContext.menuManager.configure(0, HeaderData.valueCounts[AppContext.menuManager.positions[1]], true);
                            AppContext.menuManager.setPosition(0, AppContext.savedGame.settings.valueAt(AppContext.menuManager.positions[1]));
                            AppContext.menuText.pitchDisplay.setPosition(target, AppContext.menuManager.positions[0]);
                        } else {
                            AppContext.menuText.pitchDisplay.setPosition(target);
                        }
                    } else if (mode == 3) {
                        AppContext.savedGame.settings.set(AppContext.menuManager.positions[1], AppContext.menuManager.positions[0]);
                        AppContext.menuText.mapTrack.updateStep(offset, target);
                        AppContext.menuText.pitchDisplay.setPosition(target, AppContext.menuManager.positions[0]);
                        if (AppContext.menuManager.positions[1] == 1) {
                            AppContext.vibrator.vibrate(1000);
                        }
                    }
                }
                break;
            }

            case 3: {
                if (AppContext.menuScreen.rowPlates.isFinished()) {
                    // Save into the same slot that play() reads for this mode.
                    if (mode == 0) {
                        savedTargets[0] = target;
                        savedOffsets[0] = offset;
                    } else {
                        savedTargets[1] = target;
                        savedOffsets[1] = offset;
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
