/**
 * Runs one game tick for the falling piece in pieces[0]. It reads sideways, turn and drop bits
 * from listState.flags, then moves and turns the piece, trying fallback kicks when a turn is
 * blocked. It applies fixed-point gravity, where 65536 in the accumulator is one row, and commits
 * the piece to the board once it has landed or used up its move allowance. Only part 0 and dir are
 * stored as the layout: every other part is placed from blockOffsets, and subBlockOrder gives the
 * lowest-first order used by hard drops and commits. adjustPosition and computeBlockPositions turn
 * that grid state and the turn phase into pixel positions at 131072 units per cell, while
 * collisionMask and isBlocked answer the cell queries.
 */
public final class BlockPatternSearch {

    // Per-direction single-step offsets {dx, dy}: [0] for clockwise, [1] for counter-clockwise turns.
    private static final byte[][][] stepOffsets = {
            { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } },
            { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } }
    };
    /**
     * Upper bound for counters[0] and counters[1]: a counter that reaches 17 is pulled back to 16
     * on the same tick. It is static but not final, so an assignment anywhere changes the cap for
     * every piece.
     */
    private static int counterLimit = 0x10;

    /**
     * One row per dir, listing 1-based part numbers from the lowest cell up. An entry larger than
     * partCount is skipped, so a three-part piece ignores the 4. Example for dir 1: parts 2 and 3
     * sit one row below part 0, so the row reads 3, 4, 1, 2.
     */
    private static final byte[][] subBlockOrder = {
            { 1, 3, 2, 4 },
            { 3, 4, 1, 2 },
            { 4, 2, 3, 1 },
            { 2, 1, 4, 3 }
    };

    // Offsets {dx, dy} of each part relative to part 0, one row per direction.
    private static final byte[][] blockOffsets = new byte[][]{
            new byte[]{0, 0, 0, -1, 1, 0, 1, -1},
            new byte[]{0, 0, 1, 0, 0, 1, 1, 1},
            new byte[]{0, 0, 0, 1, -1, 0, -1, 1},
            new byte[]{0, 0, -1, 0, 0, -1, -1, -1}};


    /**
     * Returns true only when commitPiece ran this tick, meaning the piece's cells were handed to
     * the board; every other path returns false. The steps run in a fixed order: sideways shift,
     * quarter turn with kicks, half turn, laying out parts from part 0, gravity, the commit test,
     * move counting, and then one animation step. Each step reads the parts as the previous step
     * left them, so reordering the steps changes which cells the collision checks see.
     */
    public static boolean controlPiece(GameState2 state) {
        // The live piece's slots, so every write through parts moves the piece itself.
        Position[] parts = state.pieces[0].slots;
        // Number of parts in the piece; the turn switch below handles the counts 2, 3 and 4.
        int partCount = SequenceTables.shiftRight4(state.pieces[0].type);
        int shift = 0;
        boolean moved = false;
        // Cleared at the start of each tick. A shift, a started turn, a colour cycle or a half
        // turn sets it again, so it reports only this tick's change.
        state.pieceMoved = false;
        // Sideways input is read only while no slide is animating (countdown 0) and the piece is
        // within its move allowance. stepCount counts separate runs of moving ticks, with at most
        // 8 allowed, and runLength counts moving ticks in a row, with at most 16 allowed. The same
        // two limits guard the turn and half-turn input.
        if (state.listState.countdown == 0 && state.listState.stepCount <= 8 && state.listState.runLength <= 16) {
            // Bit 1 asks for left and bit 2 for right. Both together leave shift at 0, so the
            // piece does not move.
            if ((state.listState.flags & 1) != 0) {
                --shift;
            }

            if ((state.listState.flags & 2) != 0) {
                ++shift;
            }
        }

        // The whole piece must fit one column over, checked for every part with dy 0, before part
        // 0 moves. The other parts follow when they are laid out from blockOffsets later in this
        // tick.
        if (shift != 0 && collisionMask(state, shift, 0) == 0) {
            // -9 is ~8, so this clears the soft-drop bit 8 and keeps all other bits.
            state.listState.flags &= -9;
            parts[0].x += shift;
            // With countdown 1 the slide is drawn in a single tick, so stepDelta is one whole
            // column of pixelX. Example: shift -1 gives -1 * 131072 / 1 = -131072, which is 1 << 5
            // << 12, the width of one cell.
            state.listState.countdown = 1;
            state.listState.stepDelta = shift * 131072 / state.listState.countdown;
            state.pieceMoved = true;
            AppContext.phrasePlayer.playSound(7);
        }

        // While a slide is still animating, the soft-drop bit is cleared every tick, so a drop
        // request made during a slide is discarded.
        if (state.listState.countdown != 0) {
            state.listState.flags &= -9;
        }

        // Turn input checks the move allowance but not the slide countdown, so a turn can start
        // while a slide is still being drawn.
        if (state.listState.stepCount <= 8 && state.listState.runLength <= 16) {
            int rotation = 0;
            // Bit 32 turns clockwise (+1) and bit 16 turns counter-clockwise (-1); both together
            // cancel out.
            if ((state.listState.flags & 32) != 0) {
                ++rotation;
            }

            if ((state.listState.flags & 16) != 0) {
                --rotation;
            }

            if (rotation != 0) {
                // A quarter turn (action bit 1 or 2) is still animating. It is finished at once by
                // snapping phase to the dir it already reached, at 4 phase steps per quarter (dir
                // 3 gives phase 12), so the new turn starts from a settled layout.
                if ((state.listState.action & 3) != 0) {
                    state.listState.phase = state.listState.dir << 2;
                    // For pieces with fewer than four parts, the pixelX of all four slots is reset
                    // to its own column, discarding any in-between x drawn by the animation.
                    if (SequenceTables.shiftRight4(state.pieces[0].type) < 4) {
                        for (int i = 0; i < 4; ++i) {
                            parts[i].pixelX = parts[i].x << 5 << 12;
                        }
                    }

                    // adjustPosition runs while the old action is still set, so a kick slide or
                    // lift is snapped into place before action is cleared.
                    adjustPosition(state);
                    state.listState.action = 0;
                    // Cutting a turn short also forgets earlier failed turns, so a half turn then
                    // needs two fresh failures.
                    state.listState.idleCount = 0;
                }

                // A new turn starts only when no animation bit is left. A half turn still
                // animating (action 4 or 8) blocks it.
                if (state.listState.action == 0) {
                    // subIndex selects the pivot part (subIndex + 1), whose pixel position
                    // adjustPosition pins to the kick target. targetPos holds the column part 0
                    // left when it was kicked sideways.
                    state.listState.subIndex = 0;
                    state.listState.targetPos = 0;
                    // True when the turn counts as movement for this tick: after any vertical
                    // kick, and for two-part pieces in the dir 1 clockwise and dir 3
                    // counter-clockwise cases when the cell two below part 0 is blocked.
                    boolean rotationMoved;
                    // Every path out of this block sets rotationMoved. Leaving byShape instead
                    // ends at the assignment of false after the switch.
                    rotate: {
                        // The piece turns according to its part count. Each first check in the
                        // two- and three-part cases tests only the one cell the turned piece adds.
                        // Clockwise from dir 0, a two-part piece moves part 1 from 0,-1 to 1,0, so
                        // 1,0 is tested. For three parts, part 2 already holds 1,0 and moves to
                        // 0,1, so 0,1 is tested.
                        byShape:
                        switch (SequenceTables.shiftRight4(state.pieces[0].type)) {
                            // Two parts, clockwise from dir 0: the piece turns in place if the
                            // cell right of part 0 is free. Otherwise, when flags bit 32768 is
                            // set, it kicks up a row. Failing that it kicks left, then up
                            // regardless of that bit. If all of these fail, idleCount goes up, and
                            // two failures in a row allow the half turn below.
                            case 2:
                                // Plain turns, side kicks and counted failures break out of
                                // shapeTwo and end with rotationMoved false. Upward kicks leave
                                // through rotate with true.
                                shapeTwo: {
                                    if (rotation == 1) {
                                        switch (state.listState.dir) {
                                            case 0:
                                                if (!isBlocked(state, parts[0], 1, 0)) {
                                                    state.listState.action = 1;
                                                    ++state.listState.dir;
                                                    break shapeTwo;
                                                }

                                                // While flags bit 8192 is set, part 0 is not moved
                                                // up when y <= 1. The same guard appears on every
                                                // such upward kick for two-part pieces.
                                                if ((state.flags & 32768) != 0 && ((state.flags & 8192) == 0 || parts[0].y > 1) && !isBlocked(state, parts[0], 1, -1)) {
                                                    state.listState.action = 65;
                                                    state.listState.subIndex = 0;
                                                    ++state.listState.dir;
                                                    --parts[0].y;
                                                    // The lifted piece gets at least one full row of
                                                    // pending fall. If the cell below is free, gravity
                                                    // drops it back a row this tick; otherwise the
                                                    // resting check clamps the accumulator and counts
                                                    // the tick as a move.
                                                    if (state.listState.accumulator < 65536) {
                                                        state.listState.accumulator = 65536;
                                                    }

                                                    rotationMoved = true;
                                                    break rotate;
                                                }

                                                // Left kick: part 0 steps one column left, so the
                                                // turned part 1 lands in part 0's old column.
                                                // targetPos keeps that old column for the slide
                                                // animation.
                                                if (!isBlocked(state, parts[0], -1, 0)) {
                                                    state.listState.action = 33;
                                                    state.listState.subIndex = 0;
                                                    state.listState.targetPos = parts[0].x;
                                                    ++state.listState.dir;
                                                    --parts[0].x;
                                                    break shapeTwo;
                                                }

                                                // The last resort is the same upward kick without
                                                // needing bit 32768. If that is refused too, the
                                                // failed turn counts toward a half turn.
                                                if ((state.flags & 8192) != 0 && parts[0].y <= 1 || isBlocked(state, parts[0], 1, -1)) {
                                                    ++state.listState.idleCount;
                                                    break shapeTwo;
                                                }

                                                state.listState.action = 65;
                                                state.listState.subIndex = 0;
                                                ++state.listState.dir;
                                                --parts[0].y;
                                                if (state.listState.accumulator < 65536) {
                                                    state.listState.accumulator = 65536;
                                                }

                                                rotationMoved = true;
                                                break rotate;
                                            // Clockwise from dir 1 puts part 1 directly below part
                                            // 0. If that cell is taken, the piece may kick up one
                                            // row, testing only the cell above part 0. Both a
                                            // plain turn and a full failure then set rotationMoved
                                            // from the cell two below part 0.
                                            case 1:
                                                if (!isBlocked(state, parts[0], 0, 1)) {
                                                    state.listState.action = 1;
                                                    ++state.listState.dir;
                                                } else if (((state.flags & 8192) == 0 || parts[0].y > 1) && !isBlocked(state, parts[0], 0, -1)) {
                                                    state.listState.action = 65;
                                                    state.listState.subIndex = 0;
                                                    ++state.listState.dir;
                                                    --parts[0].y;
                                                    if (state.listState.accumulator < 65536) {
                                                        state.listState.accumulator = 65536;
                                                    }

                                                    rotationMoved = true;
                                                    break rotate;
                                                }

                                                rotationMoved = isBlocked(state, parts[0], 0, 2);
                                                break rotate;
                                            // Clockwise from dir 2 puts part 1 left of part 0. The
                                            // fallback kicks part 0 right so that part 1 lands in
                                            // part 0's old column. A double failure counts toward
                                            // a half turn.
                                            case 2:
                                                if (!isBlocked(state, parts[0], -1, 0)) {
                                                    state.listState.action = 1;
                                                    ++state.listState.dir;
                                                    break shapeTwo;
                                                }

                                                if (!isBlocked(state, parts[0], 1, 0)) {
                                                    state.listState.action = 17;
                                                    state.listState.subIndex = 0;
                                                    state.listState.targetPos = parts[0].x;
                                                    ++state.listState.dir;
                                                    ++parts[0].x;
                                                    break shapeTwo;
                                                }

                                                ++state.listState.idleCount;
                                                break shapeTwo;
                                            // Clockwise from dir 3 brings part 1 back above part
                                            // 0. This case has no kick, and a failure here is not
                                            // counted toward a half turn.
                                            case 3:
                                                if (!isBlocked(state, parts[0], 0, -1)) {
                                                    state.listState.action = 1;
                                                    ++state.listState.dir;
                                                }

                                                rotationMoved = false;
                                                break rotate;
                                            default:
                                                break;
                                        }
                                    }

                                    // Counter-clockwise mirrors the clockwise cases with left and
                                    // right swapped, using action 2 and the kick codes 18, 34 and
                                    // 66. A plain break here leaves the inner switch and ends
                                    // shapeTwo with rotationMoved false.
                                    if (rotation == -1) {
                                        switch (state.listState.dir) {
                                            // Counter-clockwise from dir 0, part 1 goes left of
                                            // part 0 (dir 3). The fallbacks, in order, are an
                                            // upward kick when bit 32768 allows it, a right kick,
                                            // and the upward kick regardless of that bit; failing
                                            // all of these, the turn is counted as failed.
                                            case 0:
                                                if (!isBlocked(state, parts[0], -1, 0)) {
                                                    state.listState.action = 2;
                                                    --state.listState.dir;
                                                    break;
                                                }

                                                if ((state.flags & 32768) != 0 && ((state.flags & 8192) == 0 || parts[0].y > 1) && !isBlocked(state, parts[0], -1, -1)) {
                                                    state.listState.action = 66;
                                                    state.listState.subIndex = 0;
                                                    --state.listState.dir;
                                                    --parts[0].y;
                                                    if (state.listState.accumulator < 65536) {
                                                        state.listState.accumulator = 65536;
                                                    }

                                                    rotationMoved = true;
                                                    break rotate;
                                                }

                                                if (!isBlocked(state, parts[0], 1, 0)) {
                                                    state.listState.action = 18;
                                                    state.listState.subIndex = 0;
                                                    state.listState.targetPos = parts[0].x;
                                                    --state.listState.dir;
                                                    ++parts[0].x;
                                                    break;
                                                }

                                                if ((state.flags & 8192) != 0 && parts[0].y <= 1 || isBlocked(state, parts[0], -1, -1)) {
                                                    ++state.listState.idleCount;
                                                    break;
                                                }

                                                state.listState.action = 66;
                                                state.listState.subIndex = 0;
                                                --state.listState.dir;
                                                --parts[0].y;
                                                if (state.listState.accumulator < 65536) {
                                                    state.listState.accumulator = 65536;
                                                }

                                                rotationMoved = true;
                                                break rotate;
                                            case 1:
                                                // Counter-clockwise from dir 1, part 1 returns above
                                                // part 0. As in the mirrored clockwise case, there
                                                // is no kick and no counted failure.
                                                if (!isBlocked(state, parts[0], 0, -1)) {
                                                    state.listState.action = 2;
                                                    --state.listState.dir;
                                                }

                                                rotationMoved = false;
                                                break rotate;
                                            case 2:
                                                // Counter-clockwise from dir 2, part 1 goes right of
                                                // part 0 (dir 1). The fallback kicks part 0 left so
                                                // that part 1 lands in part 0's old column.
                                                if (!isBlocked(state, parts[0], 1, 0)) {
                                                    state.listState.action = 2;
                                                    --state.listState.dir;
                                                    break;
                                                }

                                                if (!isBlocked(state, parts[0], -1, 0)) {
                                                    state.listState.action = 34;
                                                    state.listState.subIndex = 0;
                                                    state.listState.targetPos = parts[0].x;
                                                    --state.listState.dir;
                                                    --parts[0].x;
                                                    break;
                                                }

                                                ++state.listState.idleCount;
                                                break;
                                            case 3:
                                                // Counter-clockwise from dir 3, part 1 goes below
                                                // part 0 (dir 2). As in the clockwise dir 1 case, a
                                                // blocked cell allows an upward kick, and
                                                // rotationMoved comes from the cell two below part
                                                // 0.
                                                if (!isBlocked(state, parts[0], 0, 1)) {
                                                    state.listState.action = 2;
                                                    --state.listState.dir;
                                                } else if (((state.flags & 8192) == 0 || parts[0].y > 1) && !isBlocked(state, parts[0], 0, -1)) {
                                                    state.listState.action = 66;
                                                    state.listState.subIndex = 0;
                                                    --state.listState.dir;
                                                    --parts[0].y;
                                                    if (state.listState.accumulator < 65536) {
                                                        state.listState.accumulator = 65536;
                                                    }

                                                    rotationMoved = true;
                                                    break rotate;
                                                }

                                                rotationMoved = isBlocked(state, parts[0], 0, 2);
                                                break rotate;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                // Reached by every break out of shapeTwo, so plain turns, side
                                // kicks and counted failures never count as movement by
                                // themselves.
                                rotationMoved = false;
                                break rotate;
                            case 3:
                                // Variant 3 of the three-part pieces never turns. It leaves
                                // through the break after this block, ending with rotationMoved
                                // false.
                                if (SequenceTables.lowNibble(state.pieces[0].type) != 3) {
                                    // Failed three-part turns do not add to idleCount here, unlike
                                    // failed two-part turns.
                                    shapeThree: {
                                        if (rotation == 1) {
                                            switch (state.listState.dir) {
                                                case 0:
                                                    if (!isBlocked(state, parts[0], 0, 1)) {
                                                        state.listState.action = 1;
                                                        ++state.listState.dir;
                                                        break shapeThree;
                                                    }

                                                    // The upward kick needs to test only 1,-1. With part
                                                    // 0 one row higher, the turned piece's other two
                                                    // cells are cells the piece already holds.
                                                    if (!isBlocked(state, parts[0], 1, -1)) {
                                                        state.listState.action = 65;
                                                        state.listState.subIndex = 0;
                                                        ++state.listState.dir;
                                                        --parts[0].y;
                                                        if (state.listState.accumulator < 65536) {
                                                            state.listState.accumulator = 65536;
                                                        }

                                                        rotationMoved = true;
                                                        break rotate;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                case 1:
                                                    if (!isBlocked(state, parts[0], -1, 0)) {
                                                        state.listState.action = 1;
                                                        ++state.listState.dir;
                                                        break shapeThree;
                                                    }

                                                    // Fallbacks here are a right kick, which tests 1,1
                                                    // and uses part 2 as pivot (subIndex 1), and then a
                                                    // kick right and up together, which needs both 0,-1
                                                    // and 1,-1.
                                                    if (!isBlocked(state, parts[0], 1, 1)) {
                                                        state.listState.action = 17;
                                                        state.listState.subIndex = 1;
                                                        state.listState.targetPos = parts[0].x;
                                                        ++state.listState.dir;
                                                        ++parts[0].x;
                                                        break shapeThree;
                                                    }

                                                    if (!isBlocked(state, parts[0], 0, -1) && !isBlocked(state, parts[0], 1, -1)) {
                                                        state.listState.action = 17;
                                                        state.listState.subIndex = 1;
                                                        state.listState.targetPos = parts[0].x;
                                                        ++state.listState.dir;
                                                        ++parts[0].x;
                                                        --parts[0].y;
                                                        if (state.listState.accumulator < 65536) {
                                                            state.listState.accumulator = 65536;
                                                        }

                                                        rotationMoved = true;
                                                        break rotate;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                case 2:
                                                    if (!isBlocked(state, parts[0], 0, -1)) {
                                                        state.listState.action = 1;
                                                        ++state.listState.dir;
                                                        break shapeThree;
                                                    }

                                                    // Blocked above: the piece moves down a row instead,
                                                    // testing only -1,1. It still takes action 65 and
                                                    // the raised accumulator.
                                                    if (!isBlocked(state, parts[0], -1, 1)) {
                                                        state.listState.action = 65;
                                                        state.listState.subIndex = 0;
                                                        ++state.listState.dir;
                                                        ++parts[0].y;
                                                        if (state.listState.accumulator < 65536) {
                                                            state.listState.accumulator = 65536;
                                                        }

                                                        rotationMoved = true;
                                                        break rotate;
                                                    }

                                                    if (!isBlocked(state, parts[0], 1, 0) && !isBlocked(state, parts[0], 1, 1)) {
                                                        state.listState.action = 17;
                                                        state.listState.subIndex = 0;
                                                        state.listState.targetPos = parts[0].x;
                                                        ++state.listState.dir;
                                                        ++parts[0].x;
                                                        break shapeThree;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                case 3:
                                                    if (!isBlocked(state, parts[0], 1, 0)) {
                                                        state.listState.action = 1;
                                                        ++state.listState.dir;
                                                        break shapeThree;
                                                    }

                                                    // Left kick testing only -1,-1, with part 2 as
                                                    // pivot. The turned piece's other two cells are
                                                    // cells it already holds.
                                                    if (!isBlocked(state, parts[0], -1, -1)) {
                                                        state.listState.action = 33;
                                                        state.listState.subIndex = 1;
                                                        state.listState.targetPos = parts[0].x;
                                                        ++state.listState.dir;
                                                        --parts[0].x;
                                                        break shapeThree;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                default:
                                                    break;
                                            }
                                        }

                                        if (rotation == -1) {
                                            switch (state.listState.dir) {
                                                case 0:
                                                    if (!isBlocked(state, parts[0], -1, 0)) {
                                                        state.listState.action = 2;
                                                        --state.listState.dir;
                                                        break;
                                                    }

                                                    // Right kick testing only 1,-1. After the step, part
                                                    // 0 and part 1 sit on cells the piece already holds.
                                                    if (!isBlocked(state, parts[0], 1, -1)) {
                                                        state.listState.action = 18;
                                                        state.listState.subIndex = 0;
                                                        state.listState.targetPos = parts[0].x;
                                                        --state.listState.dir;
                                                        ++parts[0].x;
                                                        break;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                case 1:
                                                    if (!isBlocked(state, parts[0], 0, -1)) {
                                                        state.listState.action = 2;
                                                        --state.listState.dir;
                                                        break;
                                                    }

                                                    // Blocked left: the piece moves down a row instead,
                                                    // testing only 1,1.
                                                    if (!isBlocked(state, parts[0], 1, 1)) {
                                                        state.listState.action = 66;
                                                        state.listState.subIndex = 0;
                                                        --state.listState.dir;
                                                        ++parts[0].y;
                                                        if (state.listState.accumulator < 65536) {
                                                            state.listState.accumulator = 65536;
                                                        }

                                                        rotationMoved = true;
                                                        break rotate;
                                                    }

                                                    if (!isBlocked(state, parts[0], -1, 0) && !isBlocked(state, parts[0], -1, 1)) {
                                                        state.listState.action = 18;
                                                        state.listState.subIndex = 0;
                                                        state.listState.targetPos = parts[0].x;
                                                        --state.listState.dir;
                                                        --parts[0].x;
                                                        break;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                case 2:
                                                    if (!isBlocked(state, parts[0], 1, 0)) {
                                                        state.listState.action = 2;
                                                        --state.listState.dir;
                                                        break;
                                                    }

                                                    // Left kick testing only -1,1. Part 0 and part 1
                                                    // land on cells the piece already holds.
                                                    if (!isBlocked(state, parts[0], -1, 1)) {
                                                        state.listState.action = 34;
                                                        state.listState.subIndex = 0;
                                                        state.listState.targetPos = parts[0].x;
                                                        --state.listState.dir;
                                                        --parts[0].x;
                                                        break;
                                                    }

                                                    if (!isBlocked(state, parts[0], -1, -1)) {
                                                        state.listState.action = 34;
                                                        state.listState.subIndex = 0;
                                                        state.listState.targetPos = parts[0].x;
                                                        --state.listState.dir;
                                                        --parts[0].x;
                                                        --parts[0].y;
                                                        if (state.listState.accumulator < 65536) {
                                                            state.listState.accumulator = 65536;
                                                        }

                                                        rotationMoved = true;
                                                        break rotate;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                case 3:
                                                    if (!isBlocked(state, parts[0], 0, 1)) {
                                                        state.listState.action = 2;
                                                        --state.listState.dir;
                                                        break;
                                                    }

                                                    // Upward kick testing only -1,-1, the one cell the
                                                    // turned piece adds.
                                                    if (!isBlocked(state, parts[0], -1, -1)) {
                                                        state.listState.action = 66;
                                                        state.listState.subIndex = 0;
                                                        --state.listState.dir;
                                                        --parts[0].y;
                                                        if (state.listState.accumulator < 65536) {
                                                            state.listState.accumulator = 65536;
                                                        }

                                                        rotationMoved = true;
                                                        break rotate;
                                                    }

                                                    rotationMoved = false;
                                                    break rotate;
                                                default:
                                                    break;
                                            }
                                        }
                                    }

                                    rotationMoved = false;
                                    break rotate;
                                }
                                break;
                            case 4:
                                switch (SequenceTables.lowNibble(state.pieces[0].type)) {
                                    case 0:
                                        if (rotation == 1) {
                                            // Variant 0 is the 2x2 block, so no cell test is
                                            // needed. Part 0 steps to the corner the new dir
                                            // expects, the four cells stay the same, and only the
                                            // parts trade places. Example: part 0 at 4,10 in dir 0
                                            // fills columns 4 and 5, rows 9 and 10. A clockwise
                                            // step moves part 0 to 4,9 with dir 1, which fills the
                                            // same cells.
                                            parts[0].x += stepOffsets[0][state.listState.dir][0];
                                            parts[0].y += stepOffsets[0][state.listState.dir][1];
                                            state.listState.action = 1;
                                            ++state.listState.dir;
                                        } else {
                                            parts[0].x += stepOffsets[1][state.listState.dir][0];
                                            parts[0].y += stepOffsets[1][state.listState.dir][1];
                                            state.listState.action = 2;
                                            --state.listState.dir;
                                        }
                                        rotationMoved = false;
                                        break;
                                    case 1:
                                        // Does not turn. It cycles the shared colour value through
                                        // 1..colorCount and copies it to all four parts. Leaving through
                                        // byShape leaves action at 0, so no turn animation starts.
                                        int colorCount = state.colorCount;
                                        state.pieceMoved = true;
                                        if (rotation == 1) {
                                            ++parts[0].value;
                                            if (parts[0].value > colorCount) {
                                                parts[0].value = 1;
                                            }
                                        } else {
                                            --parts[0].value;
                                            if (parts[0].value == 0) {
                                                parts[0].value = colorCount;
                                            }
                                        }

                                        parts[3].value = parts[2].value = parts[1].value = parts[0].value;
                                        AppContext.gameScreen.setPiece(AppContext.playerState.pieces[0]);
                                        break byShape;
                                    // Variants 2, 3 and 4, and any other value, do not turn.
                                    // action stays 0, so no turn sound plays and pieceMoved stays
                                    // false.
                                    case 2:
                                        rotationMoved = false;
                                        break;
                                    case 3:
                                    case 4:
                                        rotationMoved = false;
                                        break;
                                    default:
                                        rotationMoved = false;
                                        break;
                                }
                                break rotate;
                            default:
                                break;
                        }
                        // Reached by leaving byShape: the colour cycle, three-part variant 3, and
                        // part counts other than 2, 3 and 4.
                        rotationMoved = false;
                    }

                    if (rotationMoved) {
                        moved = true;
                    }
                    // Wraps the turned dir into 0..3: -1 becomes 3 and 4 becomes 0.
                    state.listState.dir &= 3;
                    // A turn was started. Except for types 64 and 65, a piece resting on something
                    // with a full row pending gives back half a row of fall. This keeps the
                    // accumulator below one row, so the gravity step runs instead of the commit
                    // test, and the tick counts as a move.
                    if (state.listState.action != 0) {
                        if (state.pieces[0].type != 65 && state.pieces[0].type != 64 && collisionMask(state, 0, 1) != 0 && state.listState.accumulator >= 65536) {
                            state.listState.accumulator -= 32768;
                            moved = true;
                        }

                        state.pieceMoved = true;
                        AppContext.phrasePlayer.playSound(8);
                    }
                }
            }
        }

        // Set when a half turn lifts the piece, which makes the tick count as a move.
        boolean lifted = false;
        // A half turn is allowed only after two failed turns in a row, with no turn animating and
        // flags bit 2048 clear. If both flags are set, flag 16's value 8 wins because it is
        // assigned last. idleCount is reset whether or not the half turn happens.
        if ((state.flags & 2048) == 0 && state.listState.action == 0 && state.listState.idleCount >= 2
                && state.listState.stepCount <= 8 && state.listState.runLength <= 16) {
            if ((state.listState.flags & 32) != 0) {
                state.listState.action = 4;
            }

            if ((state.listState.flags & 16) != 0) {
                state.listState.action = 8;
            }

            if (state.listState.action != 0) {
                state.pieceMoved = true;
                AppContext.phrasePlayer.playSound(8);
            }

            state.listState.idleCount = 0;
            // The lift is tried only when the half turn starts from dir 0, and not at row 1 or
            // above while flags bit 8192 is set.
            if (state.listState.dir == 0 && ((state.flags & 8192) == 0 || parts[0].y > 1)) {
                // Four-part variants above 2 count the free rows straight below part 0, up to
                // three, and are lifted by the number of rows missing. Example: one free row gives
                // a lift of 3 - 1 = 2, with part 3 (subIndex 2) as pivot.
                if (partCount == 4 && SequenceTables.lowNibble(state.pieces[0].type) > 2) {
                    int freeRows = 0;

                    for (int row = 1; row < 4 && !isBlocked(state, parts[0], 0, row); ++row) {
                        ++freeRows;
                    }

                    if (freeRows < 3) {
                        state.listState.action |= 128;
                        state.listState.subIndex = 2;
                        parts[0].y -= 3 - freeRows;
                        if (state.listState.accumulator < 32768) {
                            state.listState.accumulator = 32768;
                        }

                        lifted = true;
                    }
                } else if (isBlocked(state, parts[0], 0, 1)) {
                    state.listState.action |= 128;
                    state.listState.subIndex = 0;
                    --parts[0].y;
                    if (state.listState.accumulator < 32768) {
                        state.listState.accumulator = 32768;
                    }

                    lifted = true;
                }
            }

            // A half turn is two quarter steps, and the mask wraps the result: dir 3 becomes 1.
            state.listState.dir += 2;
            state.listState.dir &= 3;
        }

        if (lifted) {
            moved = true;
        }

        // Parts 1 and up are rebuilt from part 0 and the final dir each tick, so every later check
        // sees the layout after this tick's shift and turn. Slots past partCount are not touched.
        byte[] offsets = blockOffsets[state.listState.dir];
        for (int i = 1; i < partCount; ++i) {
            parts[i].x = parts[0].x + offsets[i << 1];
            parts[i].y = parts[0].y + offsets[(i << 1) + 1];
        }

        int blockedMask;
        // Resting on something with at least a full row pending: the accumulator is clamped to
        // exactly one row and the tick counts as a move. blockedMask keeps which parts were
        // resting, for the counters further down.
        if ((blockedMask = collisionMask(state, 0, 1)) != 0 && state.listState.accumulator >= 65536) {
            state.listState.accumulator = 65536;
            moved = true;
        }

        // Gravity runs when nothing is below, or when less than a row is pending and no vertical
        // kick is animating. Otherwise the piece rests with a full row pending, and the else
        // branch commits it on a soft drop or once the move allowance is spent, but only if no
        // turn or slide is animating.
        if (blockedMask == 0 || state.listState.accumulator < 65536 && (state.listState.action & 64) == 0) {
            boolean landed = false;
            int[] previousY = new int[4];

            for (int i = 0; i < partCount; ++i) {
                previousY[i] = parts[i].y;
            }

            // A soft drop at a slow rate, with no hard drop, adds one row and drops the fraction,
            // scoring one point. Example: 0x6000 becomes 0x16000, and masking with -65536, which
            // clears the low 16 bits, leaves 0x10000, exactly one row.
            if ((state.listState.flags & 8) != 0 && state.listState.rate < 32768 && (state.listState.flags & 64) == 0) {
                state.listState.accumulator += 65536;
                state.listState.accumulator &= -65536;
                if (state.listState.accumulator >= 65536) {
                    GameLogic.addScore(state, 1);
                }
            } else if ((state.listState.flags & 64) != 0) {
                // Hard drop adds mapHeight whole rows (mapHeight << 16) to the accumulator.
                state.listState.accumulator += state.mapHeight << 16;
            } else {
                // Otherwise the fall rate is added. It uses the same 16.16 row units, so a rate of
                // 16384 moves the piece one row every four ticks.
                state.listState.accumulator += state.listState.rate;
            }

            if ((state.listState.flags & 64) != 0) {
                // subBlockOrder lists parts from the lowest cell up, so lower parts step before
                // the ones above them. Parts fall independently: any part still free in the last
                // pass moves one more row, so parts can end at different heights. The loop ends
                // because collisionMask reports every part on its last allowed row as blocked.
                byte[] order = subBlockOrder[state.listState.dir];

                // Drop parts one row at a time until at least one of them is blocked.
                while (true) {
                    // Recomputed on each pass from the parts' current rows; bit i set means part i
                    // cannot go one row lower.
                    int mask = collisionMask(state, 0, 1);
                    byte stopped = 0;

                    for (int i = 0; i < 4; ++i) {
                        byte slot;
                        // Order entries are 1-based, hence the minus one. Entries above partCount
                        // are skipped.
                        if ((slot = order[i]) <= partCount) {
                            byte index = (byte) (slot - 1);
                            if ((mask & 1 << index) == 0) {
                                ++parts[index].y;
                            } else {
                                state.board[SequenceTables.scaleBy12Plus(parts[index].x, parts[index].y)].type = parts[index].value;
                                ++stopped;
                            }
                        }
                    }

                    // When any part stopped, the loop ends after this pass. Each part's board cell
                    // is then set to 0, which also clears the values just written for the stopped
                    // parts.
                    if (stopped > 0) {
                        for (int i = 0; i < partCount; ++i) {
                            state.board[SequenceTables.scaleBy12Plus(parts[i].x, parts[i].y)].type = 0;
                        }

                        landed = true;
                        break;
                    }
                }
            } else {
                // Whole rows are spent one at a time, checking the cells below before each step,
                // and any fraction under one row carries over to the next tick. Example: 0x28000
                // with free space moves two rows and leaves 0x8000. On landing exactly one row
                // stays pending, so the resting check fires on the next tick.
                while (state.listState.accumulator >= 65536) {
                    if (collisionMask(state, 0, 1) != 0) {
                        landed = true;
                        state.listState.accumulator = 65536;
                        break;
                    }

                    state.listState.accumulator -= 65536;

                    for (int i = 0; i < partCount; ++i) {
                        ++parts[i].y;
                    }
                }
            }

            if (landed) {
                moved = true;
            }
        } else if (((state.listState.flags & 8) != 0 || state.listState.stepCount > 8 || state.listState.runLength > 16) && state.listState.action == 0 && state.listState.countdown == 0) {
            commitPiece(state);
            return true;
        }

        // The first moving tick after a still tick starts a new run and raises stepCount.
        // runLength counts moving ticks in a row. Once these pass 8 and 16, the input guards above
        // stop reading input.
        if (moved) {
            if (state.listState.runLength == 0) {
                ++state.listState.stepCount;
            }

            ++state.listState.runLength;
            // With flags bit 128 and no animation, counters[0] counts moving ticks with part 0
            // resting, or with part 1 resting in dir 2, where part 1 sits under part 0.
            // counters[1] counts ticks with part 1 resting, or with part 0 resting in dir 0, where
            // part 1 sits above it. Any other tick resets that counter. blockedMask comes from the
            // check made before this tick's fall.
            if ((state.flags & 128) != 0 && state.listState.action == 0) {
                if ((blockedMask & 1) != 0) {
                    ++state.listState.counters[0];
                } else if ((blockedMask & 2) != 0 && state.listState.dir == 2) {
                    ++state.listState.counters[0];
                } else {
                    state.listState.counters[0] = 0;
                }

                if ((blockedMask & 2) != 0) {
                    ++state.listState.counters[1];
                } else if ((blockedMask & 1) != 0 && state.listState.dir == 0) {
                    ++state.listState.counters[1];
                } else {
                    state.listState.counters[1] = 0;
                }

                // Both counters are capped at counterLimit, 16. commitPiece reads them as
                // counters[index] when spawning tiles.
                if (state.listState.counters[0] > counterLimit) {
                    state.listState.counters[0] = counterLimit;
                }

                if (state.listState.counters[1] > counterLimit) {
                    state.listState.counters[1] = counterLimit;
                }
            }
        } else {
            // A still tick ends the run and clears both counters, but stepCount keeps its total.
            state.listState.runLength = 0;
            state.listState.counters[0] = 0;
            state.listState.counters[1] = 0;
        }

        // While a turn animates, pixel positions come from adjustPosition below instead.
        if (state.listState.action == 0) {
            computeBlockPositions(state);
        }

        // Animation runs while input is still allowed, or while a slide is unfinished, and never
        // during a hard drop; every other case commits. So a hard drop commits in the tick it
        // starts, and the 17th moving tick in a row commits the piece at once unless a slide is
        // still being drawn.
        if (state.listState.stepCount <= 8 && state.listState.runLength <= 16 && (state.listState.flags & 64) == 0 || state.listState.countdown != 0 && (state.listState.flags & 64) == 0) {
            if (state.listState.countdown != 0) {
                // The slide moves every part's pixelX by stepDelta, and with countdown 1 it
                // finishes in this one tick.
                for (int i = 0; i < partCount; ++i) {
                    parts[i].pixelX += state.listState.stepDelta;
                }

                --state.listState.countdown;
                return false;
            } else {
                // Quarter turns step phase by 1 clockwise, or by 15 (which is -1 modulo 16)
                // counter-clockwise, and end when phase reaches a multiple of 4. Example: from
                // phase 4 a clockwise turn goes 5, 6, 7, 8 and clears action at 8, taking four
                // ticks. Counter-clockwise from 4 it goes 3, 2, 1, 0.
                if ((state.listState.action & 3) != 0) {
                    state.listState.idleCount = 0;
                    if ((state.listState.action & 1) != 0) {
                        ++state.listState.phase;
                    } else {
                        state.listState.phase += 15;
                    }

                    state.listState.phase %= 16;
                    adjustPosition(state);
                    if (state.listState.phase % 4 == 0) {
                        state.listState.action = 0;
                    }
                }

                // Half turns step phase by 2, or by 14 (which is -2 modulo 16), and end at a
                // multiple of 8, which takes four ticks. side is added to part 0's column to pick
                // the column passed to wobbleColumn.
                if ((state.listState.action & 12) != 0) {
                    int side;
                    if ((state.listState.action & 4) != 0) {
                        side = state.listState.dir != 2 ? -1 : 1;
                    } else {
                        side = state.listState.dir == 2 ? -1 : 1;
                    }

                    if ((state.flags & 128) == 0) {
                        BufferOps.wobbleColumn(state, parts[0].x + side, parts[0].y, 256);
                    }

                    if ((state.listState.action & 4) != 0) {
                        state.listState.phase += 2;
                    } else {
                        state.listState.phase += 14;
                    }

                    state.listState.phase %= 16;
                    adjustPosition(state);
                    if (state.listState.phase % 8 == 0) {
                        state.listState.action = 0;
                    }
                }

                return false;
            }
        } else {
            commitPiece(state);
            return true;
        }
    }


    /**
     * Sets pixel positions for the turn animation. Bits 16 and 32 (a side kick) and bits 64 and
     * 128 (a vertical kick or a lift) pin the pivot part, subIndex + 1, so the drawn piece never
     * passes the kick's target. With none of these bits it only lays out the parts. A side kick
     * also wobbles the column beside part 1 unless flags bit 128 is set.
     */
    private static void adjustPosition(GameState2 state) {
        Position[] parts = state.pieces[0].slots;
        int pivot = state.listState.subIndex + 1;
        int previous;
        if ((state.listState.action & 48) != 0) {
            computeBlockPositions(state);
            previous = parts[pivot].pixelX;
            int target = state.listState.targetPos << 5 << 12;
            // The whole piece shifts in x so the pivot lands on the target column, but only while
            // the pivot is still on the far side: right of the target for a left kick (32), left
            // of it for a right kick (16). Example: targetPos 5 gives 655360, so a pivot drawn at
            // 700000 after a left kick moves every part by -44640.
            if ((state.listState.action & 32) != 0 && target < previous || (state.listState.action & 16) != 0 && target > previous) {
                for (int i = 0; i < 4; ++i) {
                    parts[i].pixelX -= previous - target;
                }

                parts[pivot].pixelX = target;
            }

            // side picks the column next to part 1. Clockwise (bit 1) gives -1 in dirs 0 and 3 and
            // +1 in dirs 1 and 2. Counter-clockwise gives +1 in dirs 0 and 1 and -1 in dirs 2 and
            // 3.
            int side = -1;
            if ((state.listState.action & 1) != 0) {
                switch (state.listState.dir) {
                    case 0:
                    case 3:
                        side = -1;
                        break;
                    case 1:
                    case 2:
                        side = 1;
                        break;
                    default:
                        break;
                }
            } else {
                switch (state.listState.dir) {
                    case 0:
                    case 1:
                        side = 1;
                        break;
                    case 2:
                    case 3:
                        side = -1;
                        break;
                    default:
                        break;
                }
            }

            if ((state.flags & 128) == 0) {
                BufferOps.wobbleColumn(state, parts[1].x + side, parts[1].y, 256);
            }
        } else {
            // Vertical kick or lift: the pivot may not be drawn below its target, which is y << 5
            // << 12 with flags bit 128 and (y + 1) << 5 << 12 otherwise. If the pivot is lower,
            // every part moves up by the difference. The method returns early, skipping the pixelX
            // snap below.
            if ((state.listState.action & 192) != 0) {
                computeBlockPositions(state);
                previous = parts[pivot].pixelY;
                int target;
                if ((state.flags & 128) != 0) {
                    target = parts[pivot].y << 5 << 12;
                } else {
                    target = parts[pivot].y + 1 << 5 << 12;
                }

                if (target < previous) {
                    for (int i = 0; i < 4; ++i) {
                        parts[i].pixelY -= previous - target;
                    }

                    parts[pivot].pixelY = target;
                }

                return;
            }

            // Pieces with fewer than four parts snap part 0's pixelX to its column before the
            // layout; four-part pieces keep their current pixelX.
            if (SequenceTables.shiftRight4(state.pieces[0].type) < 4) {
                parts[0].pixelX = parts[0].x << 5 << 12;
            }

            computeBlockPositions(state);
        }

    }


    /**
     * Derives pixel positions from grid rows, the pending fall, and dir or phase, at 131072 pixel
     * units per cell (x << 5 << 12). Part 0's pixelX is not set here, and every other part is
     * placed relative to part 0.
     */
    private static void computeBlockPositions(GameState2 state) {
        int partCount = SequenceTables.shiftRight4(state.pieces[0].type);
        Position[] parts = state.pieces[0].slots;
        int fall;
        // Pending fall is capped at one row, so the piece is never drawn more than one cell below
        // its row.
        if ((fall = state.listState.accumulator) > 65536) {
            fall = 65536;
        }

        // With flags bit 128 the piece moves in whole or half cells. It is drawn at (y + 1) cells,
        // or half a cell (65536) higher while less than half a row is pending.
        if ((state.flags & 128) != 0) {
            parts[0].pixelY = parts[0].y + 1 << 5 << 12;
            if (fall < 32768) {
                parts[0].pixelY -= 65536;
            }
        } else {
            // Otherwise pixelY moves smoothly, because 32 * (fall / 16) is twice the fall. Half a
            // row pending (32768) draws part 0 half a cell (65536) below the top of its row.
            parts[0].pixelY = (parts[0].y << 5 << 12) + 32 * (fall / 16);
        }

        // No animation: the offsets come from the current dir, scaled to pixel units.
        if (state.listState.action == 0) {
            byte[] offsets = blockOffsets[state.listState.dir];

            for (int i = 1; i < partCount; ++i) {
                int offsetX = offsets[i << 1] << 5 << 12;
                int offsetY = offsets[(i << 1) + 1] << 5 << 12;
                parts[i].pixelX = parts[0].pixelX + offsetX;
                parts[i].pixelY = parts[0].pixelY + offsetY;
            }

        } else {
            // While turning, rotate the base offsets by the current phase.
            byte[] offsets = blockOffsets[0];
            // phase counts sixteenths of a full turn, and the dir-0 offsets are rotated by it.
            // Because each blockOffsets row is the previous one turned a quarter, phase 4 * dir is
            // the angle of row dir, which is the value a cut-short turn snaps to. Offsets here
            // carry only the factor 32, not the 32 << 12 used in the branch above.
            int cos = SineTable.cosine(state.listState.phase);
            int sin = SineTable.sine(state.listState.phase);

            for (int i = 1; i < partCount; ++i) {
                int offsetX = offsets[i << 1] << 5;
                int offsetY = offsets[(i << 1) + 1] << 5;
                parts[i].pixelX = parts[0].pixelX + offsetX * cos - offsetY * sin;
                parts[i].pixelY = parts[0].pixelY + offsetX * sin + offsetY * cos;
            }

        }
    }

    /**
     * Sets bit i when part i moved by (dx, dy) would leave columns 1..mapWidth-2 or rows 1..mapHeight-1,
     * or when isBlocked reports it. A result of 0 means every part fits. isBlocked also rejects
     * row mapHeight-1, so the lowest free row is mapHeight-2.
     */
    private static int collisionMask(GameState2 state, int dx, int dy) {
        int partCount = SequenceTables.shiftRight4(state.pieces[0].type);
        Position[] parts = state.pieces[0].slots;
        int mask = 0;

        for (int i = 0; i < partCount; ++i) {
            if (parts[i].x + dx >= 1 && parts[i].x + dx <= state.mapWidth - 2 && parts[i].y + dy >= 1 && parts[i].y + dy <= state.mapHeight - 1) {
                if (isBlocked(state, parts[i], dx, dy)) {
                    // Bit i matches part i, so mask & 1 tests part 0 and mask & 2 tests part 1, as
                    // the counters in controlPiece do. A piece with only part 1 resting gives 2
                    // for dy 1.
                    mask |= 1 << i;
                }
            } else {
                mask |= 1 << i;
            }
        }

        return mask;
    }

    /**
     * Returns the shared table itself, and snapshot is not used. Writing into the result changes
     * every later move.
     */
    static final byte[] getSubBlockOrder(Snapshot snapshot, int index) {
        // index must be a dir in 0..3; any other value throws ArrayIndexOutOfBoundsException.
        return subBlockOrder[index];
    }

    /**
     * Commits the piece column by column, lowest cell first, using part 0 and the dir offsets.
     * activeCount restarts at 0, and each column whose landing row is 3 or more adds one activeTiles entry,
     * so at most four are written. Columns outside 1..mapWidth-2 are skipped. blockCount rises once
     * per column with a landing row of 2 or more.
     */
    private static void commitPiece(GameState2 state) {
        int partCount = SequenceTables.shiftRight4(state.pieces[0].type);
        Position[] parts = state.pieces[0].slots;
        // The screen's current piece is cleared before the cells are spawned.
        AppContext.gameScreen.setPiece(null);
        // Cells come from part 0 plus the dir offsets, not from each slot's own x and y.
        byte[] offsets = blockOffsets[state.listState.dir];
        byte[] order = subBlockOrder[state.listState.dir];
        state.activeCount = 0;

        for (int i = 0; i < 4; ++i) {
            int index;
            // Order entries are 1-based. Entries above partCount are skipped, and the rest become
            // 0-based part indexes.
            if ((index = order[i]) <= partCount) {
                --index;
                int column = parts[0].x + offsets[index << 1];
                int row = parts[0].y + offsets[(index << 1) + 1];
                if (column >= 1 && column <= state.mapWidth - 2) {
                    int landingRow;
                    // landingRow is the lowest empty row of that column. The part's own row is
                    // passed to the spawn calls as row - 3.
                    if ((landingRow = BufferOps.findLowestEmpty(state, column)) >= 3) {
                        state.activeTiles[state.activeCount++] = SequenceTables.scaleBy12Plus(column, landingRow);
                    }

                    if (landingRow >= 2) {
                        // Without flags bit 128 the cell is spawned as an object. With it, the
                        // cell is spawned as a tile that also receives that part's counter.
                        if ((state.flags & 128) == 0) {
                            BufferOps.spawnObject(state, column, landingRow, row - 3, 0, parts[index].value, false);
                        } else {
                            BufferOps.spawnTile(state, column, landingRow, row - 3, 0, parts[index].value, state.listState.counters[index]);
                        }

                        ++state.blockCount;
                    } else if (landingRow == 1 && (state.flags & 8192) != 0) {
                        BufferOps.setCellTile(state, column, landingRow, parts[index].value);
                    }
                }
            }
        }

    }


    /**
     * Returns the shared row itself, and snapshot is not used. Writing into it changes every later
     * move.
     */
    static final byte[] getBlockOffsets(Snapshot snapshot, int index) {
        // index must be a dir in 0..3; any other value throws ArrayIndexOutOfBoundsException.
        return blockOffsets[index];
    }


    /**
     * Columns outside 1..mapWidth-2 and rows from mapHeight-1 onward count as blocked. Otherwise a
     * nonzero cell value blocks.
     */
    private static boolean isBlocked(GameState2 gameState, Position position, int dx, int dy) {
        int column = position.x + dx;
        int row = position.y + dy;
        // The bounds tests come first, so the board is read only for columns 1..mapWidth-2 and
        // rows below mapHeight-1.
        if (column < 1 || column >= gameState.mapWidth - 1 || row >= gameState.mapHeight - 1 || gameState.board[SequenceTables.scaleBy12Plus(column, row)].type != 0) {
            return true;
        } else {
            return false;
        }
    }

}
