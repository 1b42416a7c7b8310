// Interpreter for a token-based script held in memory.
// Keeps a small value stack and state for variables, macros, loops and nested label calls.
public final class ScriptInterpreter
{
    // -----------------------------
    // Public entrypoints
    // -----------------------------
    public final void reset()
    {
        // Brings the interpreter back to its empty state: the variable stack, the macro table, the
        // saved label frames and the loop stack are all emptied, and pc returns to the start. The
        // script array itself is kept, so the same script can be entered again after a reset.
        varCount = 0;
        macroCount = 0;
        stateDepth = 0;
        pc = 0;
        loopStackDepth = 0;

        // Each of these arrays has exactly 32 slots, so one pass clears all of them. Names are
        // cleared as well as counts, because resolveValue, assignVariable and kindOf scan all 32
        // slots by name and would otherwise still find stale entries above the counts.
        for (int i = 0; i < 32; i++) {
            varValues[i] = 0;
            macroValues[i] = null;
            varNames[i] = null;
            macroNames[i] = null;
            loopStartPc[i] = 0;
            blockEndedForPhase[i] = false;
            breakRequestedForPhase[i] = false;
            waitRequestedForPhase[i] = false;
            phaseBlockLevel[i] = 0;
            phaseEntryPc[i] = 0;
        }

        // With scriptFinished set, runBlock stops before reading any token. Only enterLabel clears
        // it again, so after a reset the script runs only once a label has been entered.
        scriptFinished = true;

        blockEnded = false;
        blockLevel = 0;
        breakRequested = false;
        waitRequested = false;
        rewindSuppressed = false;
    }

    public final boolean setPhase(int phaseIndex)
    {
        // Looks up the label name for the phase and enters it. An index outside
        // PhaseNames.PHASE_NAMES throws ArrayIndexOutOfBoundsException. The result is true only
        // when a matching label was found, not when its block has finished.
        return enterLabel(PhaseNames.PHASE_NAMES[phaseIndex]);
    }

    public final boolean enterLabel(String name)
    {
        if (script == null) {
            return false;
        }

        // Scans the raw bytes from the start each time, so the first matching label in the script
        // wins when a name appears twice.
        int i = 0;
        while (i < script.length) {
            // Any ':' byte starts a label check, and the name is the next whitespace- or
            // comma-separated token. For example, ": intro" and ":intro" both match the name
            // intro.
            if (script[i] == ':') {
                i++;
                int next = readTokenAt(i);
                // readTokenAt returns 0 when nothing follows the colon. Because i is at least 1
                // here, the difference is then negative and the match is skipped.
                if (next - i > 0 && token.equals(name)) {
                    // Save the caller's state so a later return can resume it.
                    if (stateDepth < 32) {
                        // When 32 frames are already saved, the jump still happens, but the
                        // caller's flags are neither saved nor reset. A later return then restores
                        // the next-lower frame instead.
                        blockEndedForPhase[stateDepth] = blockEnded;
                        breakRequestedForPhase[stateDepth] = breakRequested;
                        waitRequestedForPhase[stateDepth] = waitRequested;
                        phaseBlockLevel[stateDepth] = blockLevel;
                        phaseEntryPc[stateDepth] = pc;

                        blockEnded = false;
                        breakRequested = false;
                        waitRequested = false;
                        blockLevel = 0;
                        stateDepth++;
                    }

                    // The block runs from just past the label name. The saved pc is where the
                    // caller stood after it read the call, so a return resumes after that call.
                    pc = next;
                    scriptFinished = false;
                    // runBlock runs here, nested inside the caller. When the label is entered from
                    // the script, this happens inside the caller's executeToken. After a return
                    // restores the caller's pc, this nested loop keeps executing the caller's
                    // tokens until a stop flag is set.
                    runBlock();
                    return true;
                }
            }
            i++;
        }

        // Without a script or a matching label, no state changes and false is returned.
        return false;
    }

    public final boolean runBlock()
    {
        // Only the per-run stop flags are cleared. blockEnded and scriptFinished keep their
        // values, so a block ended by setBlockDepth or a finished script stays stopped until
        // enterLabel resets them.
        breakRequested = false;
        waitRequested = false;
        rewindSuppressed = false;

        // Each pass reads one token and executes it. Commands consume their own arguments by
        // moving pc forward through readInt or nextToken.
        while (!breakRequested && !scriptFinished && !blockEnded && !waitRequested) {
            int tokenStart = pc;
            int next = readTokenAt(pc);
            if (next - tokenStart > 0) {
                pc = next;
                // Every branch of executeToken returns true, so this test always passes and the
                // wait check runs after each executed token.
                if (executeToken(token)) {
                    // A command that asked to wait is executed again next time.
                    if (waitRequested && !rewindSuppressed) {
                        // rewindSuppressed is set only by a return that restored a waiting caller.
                        // Rewinding then would undo the pc the return restored, so pc is left
                        // where the return put it.
                        pc = tokenStart;
                    }
                }
            }
        }

        // Always returns false. Callers learn why the run stopped from the flags, not from this
        // value.
        return false;
    }

    // -----------------------------
    // Internal state
    // -----------------------------
    private int[] varValues = new int[32];
    /**
     * The variable table doubles as a value stack. Slots below varCount are live, and
     * declareVariable pushes onto slot varCount. Commands that yield a value push it with an empty
     * name, which no token can match, because tokens are never empty.
     */
    private String[] varNames = new String[32];
    /**
     * Macro values are stored as raw token strings. They are only stored and overwritten here; no
     * shown command reads them back.
     */
    private String[] macroValues = new String[32];
    private String[] macroNames = new String[32];
    /**
     * varCount is the number of live slots and also the next free index. readInt pops the top slot
     * by decrementing it, but leaves that slot's name in place.
     */
    private int varCount;
    /**
     * macroCount is the next free macro slot. Macros are never removed except by reset.
     */
    private int macroCount;

    /**
     * These hold saved caller frames for label calls, indexed by stateDepth. blockEndedForPhase
     * holds each frame's blockEnded flag, not a position.
     */
    private int[] phaseEntryPc = new int[32];
    private boolean[] blockEndedForPhase = new boolean[32];
    private boolean[] breakRequestedForPhase = new boolean[32];
    private boolean[] waitRequestedForPhase = new boolean[32];
    private int[] phaseBlockLevel = new int[32];
    /**
     * stateDepth counts the saved label frames, from 0 to 32. enterLabel pushes a frame and the
     * return command pops one.
     */
    private int stateDepth;
    /**
     * loopStartPc holds, for each open loop, the pc just after its start token. loopStackDepth is
     * the number of open loops, at most 32.
     */
    private int[] loopStartPc = new int[32];
    private int loopStackDepth = 0;
    /**
     * The script is set from outside. It is read byte by byte, with space, tab, CR, LF and comma
     * acting as separators.
     */
    public byte[] script;
    /**
     * scriptFinished stops runBlock. It is set by reset and by a return that has no caller to go
     * back to, and cleared only by enterLabel.
     */
    public boolean scriptFinished;
    /**
     * blockLevel is set from the argument of setBlockDepth and saved and restored with each label
     * frame.
     */
    public int blockLevel;
    /**
     * pc is the byte index of the next unread token. It can run past the end after a line comment,
     * which readTokenAt treats as the end of the script.
     */
    private int pc;
    /**
     * token is overwritten by every readTokenAt call. Callers therefore take it into a local right
     * after each read, because a nested read, such as one inside readInt, replaces it.
     */
    private String token;
    /**
     * A break ends the current run with pc already past the command, so the next run continues
     * after it.
     */
    private boolean breakRequested;
    /**
     * blockEnded stops runBlock like the other flags, but runBlock does not clear it. It is
     * cleared only when a label is entered or when setBlockDepth gets 0.
     */
    public boolean blockEnded;
    private boolean waitRequested;
    /**
     * rewindSuppressed is cleared at the start of each run, so it only affects the token that set
     * it.
     */
    private boolean rewindSuppressed;

    public ScriptInterpreter() {
        // After construction the script is null and scriptFinished is true, so nothing runs until
        // script is assigned and a label is entered.
        reset();
    }
    
    private void setBlockDepth(int value) {
        // Any nonzero value ends the current block, and 0 lets it continue.
        boolean ended = false;
        if (value != 0) {
            ended = true;
        }
        blockEnded = ended;
        // Integer division truncates toward zero. For example, value 10 gives 10 / 4 + 1 = 3,
        // value 0 gives 1, and value -5 gives -1 + 1 = 0.
        blockLevel = value / 4 + 1;
    }
    
    private synchronized boolean executeToken(String token)
    {
        // Unknown names map to -1 and fall into the default branch. Such a token is skipped, and
        // any arguments written after it are later executed as tokens of their own.
        int tokenId = findOpcode(token);
        
        switch (tokenId) {
            default:
                // The default branch covers -1 and every code without a case of its own.
                return true;
                
            case 2:
                // Code 2 does nothing and consumes no argument.
                return true;
                                
            case 11: {
                String name = nextToken();
                // The name is read before the value, so the script order is name then value. An
                // existing variable of that name is overwritten; otherwise a new slot is pushed,
                // which fails silently once all 32 slots are used.
                assignVariable(name, readInt(), true);
                return true;
            }
                
            case 13: {
                String name = nextToken();
                String value = nextToken();
                // The macro value is taken as a raw token and is not evaluated.
                assignMacro(name, value, true);
                return true;
            }
                
            case 15: {
                String nextVar = nextToken();
                // The arithmetic commands only act when the target is already a variable.
                // Otherwise they return without reading their operands, which are then executed as
                // tokens by runBlock.
                int nextType = kindOf(nextVar);
                
                switch (nextType) {
                    case 1:
                        // Java evaluates operands left to right, so the first readInt is the first
                        // operand. Sums wrap on int overflow.
                        assignVariable(nextVar, readInt() + readInt(), false);
                        return true;
                        
                    default:
                        return true;
                }
            }
                
            case 16: {
                String nextVar = nextToken();
                int nextType = kindOf(nextVar);
                
                switch (nextType) {
                    case 1:
                        // Because operands are evaluated left to right, operands 7 and 3 give 7 -
                        // 3 = 4.
                        assignVariable(nextVar, readInt() - readInt(), false);
                        return true;
                        
                    default:
                        return true;
                }
            }
                
            case 17: {
                String nextVar = nextToken();
                int nextType = kindOf(nextVar);
                
                switch (nextType) {
                    case 1:
                        assignVariable(nextVar, readInt() * readInt(), false);
                        return true;
                        
                    default:
                        return true;
                }
            }
                
            case 18: {
                String nextVar = nextToken();
                int nextType = kindOf(nextVar);
                
                switch (nextType) {
                    case 1:
                        // The operands are read into locals first so the order is fixed: the
                        // dividend comes first, then the divisor.
                        int dividend = readInt();
                        int divisor = readInt();
                        int quotient = 0;
                        if (divisor != 0) {
                            // Java division truncates toward zero. For example, -7 / 2 = -3. A
                            // zero divisor leaves the quotient at 0 instead of throwing.
                            quotient = dividend / divisor;
                        }

                        assignVariable(nextVar, quotient, false);
                        return true;
                        
                    default:
                        return true;
                }
            }
                
            case 14: {
                String name = nextToken();
                // Assigns only to existing entries. A variable takes an evaluated int, a macro
                // takes a raw token, and a name that is neither consumes no value token.
                int nextType = kindOf(name);
                
                switch (nextType) {
                    default:
                        return true;
                        
                    case 1:
                        assignVariable(name, readInt(), false);
                        return true;
                        
                    case 3:
                        String value = nextToken();
                        assignMacro(name, value, false);
                        return true;
                }
            }
                
            case 9:
                // Line comment: skip to the end of the line.
                while (pc < script.length && script[pc] != '\n') {
                    pc++;
                }
                // Steps past the newline. When the comment reaches the end of the script, pc ends
                // one past its length, and readTokenAt then reports no token.
                pc++;
                return true;
                
            case 10: {
                // Block comment: skip to the closing marker.
                String part = nextToken();
                if (part == null) {
                    return true;
                } else {
                    // The closing marker must be a separate whitespace- or comma-separated token.
                    // Reaching the end of the script returns null and ends the skip.
                    while (part != null && !part.equals("*/")) {
                        part = nextToken();
                    }
                    return true;
                }
            }
                
            case 3:
                if (loopStackDepth < loopStartPc.length) {
                    // The saved pc points just past this start token, so jumping back re-runs the
                    // body without pushing a second entry. A 33rd nested start is not recorded.
                    loopStartPc[loopStackDepth] = pc;
                    loopStackDepth++;
                }
                return true;
                
            case 4: {
                // Skips forward to the "loop" token that closes the current level and stops right
                // after it. For example, with "while ... loop loop", depth goes 1, then 2, then 1,
                // then 0, ending after the second "loop". If the end of the script comes first,
                // nextToken returns null and part.equals throws NullPointerException. The same
                // holds for the other skip loops below.
                int depth = 1;
                boolean inLineComment = false;
                boolean inBlockComment = false;
                
                while (depth > 0) {
                    String part = nextToken(); 
                    if (part.equals("while")) {
                        
                        if (!inLineComment && !inBlockComment) {
                            depth += 1;
                        }
                    } else if (part.equals("loop")) {
                        
                        if (!inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("//") && !inBlockComment) {
                        // Tokens never hold a newline, so the rest of the line is skipped here,
                        // as case 9 skips it.
                        executeToken(part);
                    } else if (part.equals("/*")) {
                        inBlockComment = true;
                    } else if (part.equals("\n")) {
                        inLineComment = false;
                    } else if (part.equals("*/")) {
                        inBlockComment = false;
                    }
                }
                
                // Exiting a loop pops its start entry, so an enclosing loop's jump back uses its
                // own saved pc.
                if (loopStackDepth > 0) {
                    loopStackDepth--;
                    loopStartPc[loopStackDepth] = 0;
                }
                return true;
            }
                
            case 5:
                if (loopStackDepth > 0) {
                    // Jumps back to just after the innermost loop start. With no open loop this
                    // does nothing, and execution continues after this token.
                    pc = loopStartPc[loopStackDepth - 1];
                }
                return true;
                
            case 6: {
                // The switch value is read first. The scan then stops right after the first
                // matching case value, at a default, or at the endswitch of this level, whichever
                // comes first.
                int switchValue = readInt();
                int depth = 1;
                boolean inLineComment = false;
                boolean inBlockComment = false;
                
                while (depth > 0) {
                    String part = nextToken();
                    if (part.equals("case")) {
                        // Because of short-circuit evaluation, a case value is read only at depth
                        // 1. Every non-matching case value at that depth is consumed. For example,
                        // with value 2, "case 1 ... case 2" reads 1, goes on, then reads 2 and
                        // resumes after it. readInt runs before the comment checks and can execute
                        // a command used as the case value.
                        if (depth == 1 && readInt() == switchValue && !inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("default")) {
                        // A default at depth 1 is taken when it is met before a matching case.
                        // Case labels after it are never checked.
                        if (depth == 1 && !inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("switch")) {
                        if (!inLineComment && !inBlockComment) {
                            depth += 1;
                        }
                    } else if (part.equals("endswitch")) {
                        // An endswitch at depth 1 with no case or default taken resumes execution
                        // after it.
                        if (!inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("//") && !inBlockComment) {
                        executeToken(part);
                    } else if (part.equals("/*")) {
                        inBlockComment = true;
                    } else if (part.equals("\n")) {
                        inLineComment = false;
                    } else if (part.equals("*/")) {
                        inBlockComment = false;
                    } 
                }
                return true;
            }
                
            case 7: {
                // Skips to just past the endswitch of the current switch level. Nested "switch"
                // tokens raise the depth, so their own endswitch tokens are not mistaken for this
                // one.
                int depth = 1;
                boolean inLineComment = false;
                boolean inBlockComment = false;
                
                while (depth > 0) {
                    String part = nextToken();
                    if (part.equals("switch")) {
                        if (!inLineComment && !inBlockComment) {
                            depth += 1;
                        }
                    } else if (part.equals("endswitch")) {
                        if (!inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("//") && !inBlockComment) {
                        executeToken(part);
                    } else if (part.equals("/*")) {
                        inBlockComment = true;
                    } else if (part.equals("\n")) {
                        inLineComment = false;
                    } else if (part.equals("*/")) {
                        inBlockComment = false;
                    } 
                }
                return true;
            }
                
            case 8:
                // An argument of 0 keeps the block running. Any other value stops runBlock after
                // this command, as setBlockDepth shows.
                setBlockDepth(readInt());
                return true;
                
            case 19:
                // The label name is consumed even when no label matches, and in that case
                // execution simply continues after it.
                enterLabel(nextToken());
                return true;

            case 20: {
                // Return from a label: restore the caller's saved state.
                boolean restored;
                if (stateDepth <= 0) {
                    restored = false;
                } else {
                    // Pops the most recent frame pushed by enterLabel and restores the caller's pc
                    // and flags.
                    stateDepth--;
                    pc = phaseEntryPc[stateDepth];
                    blockEnded = blockEndedForPhase[stateDepth];
                    breakRequested = breakRequestedForPhase[stateDepth];
                    waitRequested = waitRequestedForPhase[stateDepth];
                    blockLevel = phaseBlockLevel[stateDepth];
                    // The popped slot is cleared, so the next enterLabel writes into an empty
                    // frame.
                    phaseEntryPc[stateDepth] = 0;
                    blockEndedForPhase[stateDepth] = false;
                    breakRequestedForPhase[stateDepth] = false;
                    waitRequestedForPhase[stateDepth] = false;
                    phaseBlockLevel[stateDepth] = 0;
                    restored = true;
                }

                // A saved pc of 0 means the frame was pushed when pc was 0, for example by the
                // first enterLabel after reset. There is no caller position to resume, so the
                // script is marked finished, as it is when no frame remains.
                if (!restored || pc <= 0) {
                    scriptFinished = true;
                    return true;
                }

                // The restored caller had stopped to wait. Blocking the rewind keeps runBlock from
                // moving pc back onto this return token, so the caller resumes at its own saved
                // pc.
                if (waitRequested) {
                    rewindSuppressed = true;
                }
                return true;
            }
                
            case 0: {
                String left = nextToken();
                String operator = nextToken();
                String right = nextToken();
                int leftValue = resolveValue(left);
                
                int rightValue = resolveValue(right);
                // The operands are raw tokens resolved by resolveValue: a variable name or an
                // integer literal. Commands are not run here, and any other token resolves to
                // 16777215.
                int holds = 0;
                // An operator other than the six listed leaves holds at 0, so the condition counts
                // as false.
                if (operator.equals("<") && leftValue < rightValue) {
                        holds = 1;
                } else if (operator.equals(">") && leftValue > rightValue) {
                        holds = 1;
                } else if (operator.equals("=") && leftValue == rightValue) {
                        holds = 1;
                } else if (operator.equals("<=") && leftValue <= rightValue) {
                        holds = 1;
                } else if (operator.equals(">=") && leftValue >= rightValue) {
                        holds = 1;
                } else if (operator.equals("!=") && leftValue != rightValue) {
                        holds = 1;
                }

                int depth = 1;
                boolean inLineComment = false;
                boolean inBlockComment = false;
                
                // On true, nothing is skipped and the next tokens run as the then-branch. On
                // false, the scan stops right after an else at depth 1, so the else-branch runs,
                // or right after the endif of this level.
                if (holds == 0) {
                    while (depth > 0) {
                        String part = nextToken();
                        if (part.equals("if")) {
                            
                            if (!inLineComment && !inBlockComment) {
                                depth += 1;
                            }
                        } else if (part.equals("else")) {
                            
                            // Only an else of this if ends the skip. For example, with "if ...
                            // else ... endif" nested inside, that else is seen at depth 2 and
                            // ignored.
                            if (depth == 1 && !inLineComment && !inBlockComment) {
                                depth -= 1;
                            }
                        } else if (part.equals("endif")) {
                            
                            if (!inLineComment && !inBlockComment) {
                                depth -= 1;
                            }
                        } else if (part.equals("//") && !inBlockComment) {
                            executeToken(part);
                        } else if (part.equals("/*")) {
                            inBlockComment = true;
                        } else if (part.equals("\n")) {
                            inLineComment = false;
                        } else if (part.equals("*/")) {
                            inBlockComment = false;
                        } 
                    }
                }
                
                return true;
            }
                
            case 1: {
                int depth = 1;
                boolean inLineComment = false;
                boolean inBlockComment = false;
                        
                // Skips forward with the same depth rules as the false branch of code 0: nested if
                // raises the depth, and an else at depth 1 or a matching endif stops the scan.
                // Execution then continues after the token that stopped it.
                while (depth > 0) {
                    String part = nextToken();

                    if (part.equals("if")) {
                        
                        if (!inLineComment && !inBlockComment) {
                            depth += 1;
                        }
                    } else if (part.equals("else")) {
                        
                        if (depth == 1 && !inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("endif")) {
                        
                        if (!inLineComment && !inBlockComment) {
                            depth -= 1;
                        }
                    } else if (part.equals("//") && !inBlockComment) {
                        executeToken(part);
                    } else if (part.equals("/*")) {
                        inBlockComment = true;
                    } else if (part.equals("\n")) {
                        inLineComment = false;
                    } else if (part.equals("*/")) {
                        inBlockComment = false;
                    } 
                }
                
                return true;
            }
                
            case 1000:
                // The seed comes from one evaluated argument.
                AppContext.courseState.seed = readInt();
                return true;
                
            case 1001:
                readInt();
                // The argument is consumed and discarded before the sound is cleared.
                AppContext.phrasePlayer.sound.clear();
                return true;
                
            case 1002:
                readInt();
                return true;
                
            case 1003:
                readInt();
                readInt();
                return true;
                
            case 1004:
                // Pushes 0 for a readInt that evaluates this command as a value. When it runs as a
                // statement instead, nothing pops the entry, and it keeps one of the 32 slots.
                declareVariable("", 0);
                return true;
                
            case 1005:
                AppContext.courseState.stageEnded = true;
                return true;
                
            case 1006:
                if (readInt() != 0) {
                    AppContext.playerState.optionFlags |= 32;
                } else {
                    // -33 is the complement of 32, so the AND clears only bit 32 and leaves every
                    // other option bit as it was. The other negative masks below work the same
                    // way: -9, -17, -3, -5, -65, -129, -2 and -5 clear bits 8, 16, 2, 4, 64, 128,
                    // 1 and 4.
                    AppContext.playerState.optionFlags &= -33;
                }
                return true;
                
            case 1007:
                // The wait is set unconditionally, so every run rewinds to this token and stops on
                // it again.
                waitRequested = true;
                return true;
                
            case 1008:
                readInt();
                return true;
                
            case 1009:
                readInt();
                return true;
                
            case 1010:
                readInt();
                readInt();
                return true;
                
            case 1012:
                // Sets the course and player fields for this game type. flags gains bit 128 by OR,
                // which keeps its other bits.
                AppContext.courseState.garbageTier = 4;
                AppContext.playerState.mode = 1;
                AppContext.playerState.flags |= 128;
                AppContext.courseState.gameType = 1;
                return true;
                
            case 1013:
                AppContext.courseState.garbageTier = 1;
                AppContext.playerState.mode = 1;
                AppContext.courseState.gameType = 2;
                // flags is replaced as a whole rather than having bits added, so any bits set
                // earlier are lost.
                AppContext.playerState.flags = 159952;
                return true;
                
            case 1014: {
                AppContext.playerState.flags |= 0x100000;
                
                MelodyPlayer gauge = AppContext.playHud.gaugePanel;
                // The gauge is rebuilt in a fixed order. The timer is reset and configured before
                // advance reads timer.limit, and the timer is queued only after refresh.
                gauge.queue.add(gauge.lines[0]);
                gauge.resetChannel();
                gauge.timer.reset();
                gauge.timer.configure(124, 127, 2);
                gauge.timer.advance(gauge.timer.limit - 1);
                gauge.timer.cursor = 2;
                gauge.timer.animating = false;
                gauge.refresh();
                gauge.queue.add(gauge.timer);
                gauge.markerChannel.visible = false;
                gauge.queue.add(gauge.markerChannel);
                gauge.ready = false;
                gauge.playing = true;
                
                // These fields are set after the gauge setup, and the gauge is refreshed again
                // afterwards so it shows the new values.
                AppContext.playerState.targetFrame = 0;
                AppContext.playerState.remainingLives = 0;
                AppContext.playerState.round = 1;
                AppContext.playerState.ticks = 0;
                AppContext.playerState.playTime = 450;
                AppContext.playHud.gaugePanel.refresh();
                AppContext.courseState.gameType = 3;
                return true;
            }
                
            case 1015: {
                AppContext.playerState.missionMode = true;
                // remainingLives is set before the panel setup because setFrame below reads it,
                // giving the primary panel frame 4.
                AppContext.playerState.remainingLives = 4;
                AppContext.playerState.playTime = 2970;
                AppContext.playerState.timerRunning = false;
                AppContext.playerState.targetFrame = 0;
                AppContext.playerState.difficulty = 0;
                AppContext.playerState.nextMode = 0;
                AppContext.playerState.round = 0;
                AppContext.playerState.featureFlags |= 1;

                ItemListState panel = AppContext.playHud.topStatus;
                panel.queue.reset();
                panel.primary.reset();
                panel.primary.setIndex(120);
                panel.primary.setFrame(AppContext.playerState.remainingLives);
                panel.primary.active = false;
                panel.queue.add(panel.primary);
                panel.secondary.reset();
                panel.secondary.setIndex(121);
                panel.secondary.visible = false;
                panel.queue.add(panel.secondary);
                AppContext.gameScreen.start();
                return true;
            }
                
            case 1016:
                if (readInt() != 0) {
                    // A nonzero argument sets bit 8 of flags, and zero clears it.
                    AppContext.playerState.flags |= 8;
                } else {
                    AppContext.playerState.flags &= -9;
                }
                
                return true;
                
            case 1017:
                if (readInt() != 0) {
                    AppContext.playerState.flags |= 16;
                } else {
                    AppContext.playerState.flags &= -17;
                }
                
                return true;
                
            case 1018:
                if (readInt() != 0) {
                    // The sense is inverted here: a nonzero argument clears bit 2, and zero sets
                    // it.
                    AppContext.playerState.flags &= -3;
                } else {
                    AppContext.playerState.flags |= 2;
                }
                
                return true;
                
            case 1019:
                if (readInt() != 0) {
                    AppContext.playerState.flags |= 4;
                } else {
                    AppContext.playerState.flags &= -5;
                }
                
                return true;
                
            case 1020: {
                boolean enabled = readInt() != 0;
                
                if (enabled) {
                        // The sense is inverted here too: enabled clears bit 0x40, and disabled
                        // sets it. Only enabling also rebuilds the gauge below.
                        AppContext.playerState.flags &= -65;
                } else {
                        AppContext.playerState.flags |= 0x40;
                }
                
                if (enabled) {
                    // The gauge is rebuilt with three lines, the third hidden, and left ready but
                    // not playing.
                    AppContext.playerState.progress = 0;
                    AppContext.playerState.targetFrame = 0;
                    AppContext.playerState.playTime = 450;
                    MelodyPlayer gauge = AppContext.playHud.gaugePanel;
                    gauge.queue.add(gauge.lines[0]);
                    gauge.queue.add(gauge.lines[1]);
                    gauge.queue.add(gauge.lines[2]);
                    gauge.lines[2].visible = false;
                    gauge.setupChannels();
                    gauge.timer.reset();
                    gauge.timer.configure(124, 127, 2);
                    gauge.timer.advance(gauge.timer.limit - 1);
                    gauge.timer.cursor = 2;
                    gauge.timer.animating = false;
                    gauge.refresh();
                    gauge.queue.add(gauge.timer);
                    gauge.ready = true;
                    gauge.playing = false;
                }
                return true;
            }
                
            case 1021:
                if (readInt() != 0) {
                    AppContext.playerState.flags |= 0x80;
                } else {
                    AppContext.playerState.flags &= -129;
                }
                
                return true;
                
            case 1022:
                // The round is set from one evaluated argument with no range check.
                AppContext.playerState.round = readInt();
                return true;
                
            case 1023: {
                int health = readInt();
                // One argument sets both the current and the maximum health.
                AppContext.playerState.health = health;
                AppContext.playerState.maxHealth = health;
                return true;
            }
                
            case 1024:
                readInt();
                return true;
                
            case 1025:
                readInt();
                return true;
                
            case 1026:
                AppContext.playerState.bonusRate = readInt();
                return true;
                
            case 1027:
                readInt();
                return true;
                
            case 1028: {
                int value = readInt();
                
                if (value < 0) {
                    value = 0;
                }
                
                // Multiplication binds tighter than the shift, so this equals (value + 4) * 256.
                // For example, 0 gives 1024 and 2 gives 1536. The product overflows int once value
                // reaches 32764.
                AppContext.playerState.listState.rate = 65536 * (value + 4) >> 8;
                return true;
            }
                
            case 1029:
                AppContext.playerState.colorCount = readInt();
                return true;
                
            case 1030: {
                int count = readInt();
                
                // The count is capped at 80 values. Slots past the count stay 0, and a negative
                // count reads nothing and is passed on as it is.
                if (count > 80) {
                    count = 80;
                }

                int[] values = new int[80];
                for (int n = 0; n < count; n++) {
                    values[n] = readInt();
                }
                
                AppContext.playerState.optionFlags |= 4;
                // The option bit 4 is set before loading, whatever the count.
                GameLogic.loadCustomColors(count, values);
                return true;
            }
                
            case 1031: {
                int count = readInt();
                
                if (count > 32) {
                    count = 32;
                }
                
                int[] values = new int[32];
                // The count is capped at 32 with the same rules as the color list, but no option
                // bit is set.
                for (int n = 0; n < count; n++) {
                    values[n] = readInt();
                }
                
                GameLogic.loadCustomPieces(AppContext.playerState, count, values);
                return true;
            }
                
            case 1032: {
                // Exactly 78 values are always read, with no count argument.
                int[] values = new int[78];
                for (int n = 0; n < 78; n++) {
                    values[n] = readInt();
                }
                
                BufferOps.placeTiles(AppContext.playerState, values);
                return true;
            }
                
            case 1033: {
                // Reads up to 190 values. The full 190-slot array goes to placeTiles with zeros
                // past count, and the count itself is not passed.
                int[] values = new int[190];
                int count = readInt();
                
                if (count > values.length) {
                    count = values.length;
                }
                
                // A zero or negative count reads no values, so an all-zero array is placed.
                for (int n = 0; n < count; n++) {
                    values[n] = readInt();
                }
                
                BufferOps.placeTiles(AppContext.playerState, values);
                return true;
            }
                
            case 1034: {
                int[] values = new int[72];
                for (int n = 0; n < 72; n++) {
                    values[n] = readInt();
                }
                
                // The screen is cleared before the layout is set up. The feature bit 64 then marks
                // a layout as present, and code 1035 clears that bit again.
                AppContext.gameScreen.clear();
                BufferOps.setupTargetLayout(AppContext.playerState, values);
                AppContext.playerState.featureFlags |= 64;
                return true;
            }
                
            case 1035:
                AppContext.playerState.featureFlags &= -65;
                return true;
                
            case 1036:
                // Tiles are collected before gravity is applied, and only then are maxItems and
                // turnState set.
                BufferOps.collectActiveTiles(AppContext.playerState);
                BufferOps.applyGravity(AppContext.playerState);
                AppContext.playerState.maxItems = 24;
                AppContext.playerState.turnState = 23;
                return true;
                
            case 1037: {
                int[] values = new int[72];
                for (int n = 0; n < 72; n++) {
                    values[n] = readInt();
                }
                
                // Same layout as 1038 with 6 columns and 12 rows: 6 * 12 = 72 values, and
                // uploadGrid gets rows + 1 = 13.
                LinkHelper.uploadGrid(values, 6, 13);
                return true;
            }
                
            case 1038: {
                int[] values = new int[180];
                int columns = readInt();
                int rows = readInt();
                
                // The product is capped at 180 slots. When columns times rows is larger, only 180
                // values are read, and the rest stay in the script to be executed as tokens. A
                // zero or negative product reads none.
                int total = Math.min(columns * rows, values.length);
                for (int n = 0; n < total; n++) {
                    values[n] = readInt();
                }

                // The grid gets rows + 1 as its row count. For example, 6 columns and 12 rows read
                // 72 values and pass 13.
                LinkHelper.uploadGrid(values, columns, rows + 1);
                return true;
            }
                
            case 1039:
                // Waits until every lock is released. Because of the rewind, this check repeats on
                // each run.
                if (!BufferOps.allLocksReleased(AppContext.playerState)) {
                    waitRequested = true;
                }
                return true;
                
            case 1040:
                readInt();
                readInt();
                readInt();
                return true;
                
            case 1041: {
                boolean enabled = readInt() != 0;
                
                if (enabled) {
                    // Option bit 1 and locked always take opposite senses: enabling sets the bit
                    // and unlocks, disabling clears it and locks.
                    AppContext.playerState.optionFlags |= 1;
                } else {
                    AppContext.playerState.optionFlags &= -2;
                }
                
                AppContext.playerState.locked = !enabled;
                return true;
            }
                
            case 1042:
                if (readInt() != 0) {
                    AppContext.playerState.optionFlags |= 2;
                } else {
                    AppContext.playerState.optionFlags &= -3;
                    
                    // Clearing the option also releases a turn waiting in state 12 by setting
                    // phase and turnState to 0.
                    if (AppContext.playerState.turnState == 12) {
                        AppContext.playerState.phase = 0;
                        AppContext.playerState.turnState = 0;
                    }
                }
                return true;
                
            case 1043: {
                boolean ready;

                // With option bit 2 set, the script waits until turnState reaches 12 and then
                // resets phase and turnState to 0. Without the bit, it passes at once.
                if ((AppContext.playerState.optionFlags & 2) != 0) {
                    if (AppContext.playerState.turnState != 12) {
                        ready = false;
                    } else {
                        AppContext.playerState.phase = 0;
                        AppContext.playerState.turnState = 0;
                        ready = true;
                    }
                } else {
                    ready = true;
                }
                
                if (!ready) {
                    waitRequested = true;
                }
                return true;
            }
                
            case 1044:
                // Clears status bit 4 and sets bit 1. Code 1045 does the opposite and also sets
                // turnState to 34.
                AppContext.playerState.status &= -5;
                AppContext.playerState.status |= 1;
                return true;
                
            case 1045:
                AppContext.playerState.status &= -2;
                AppContext.playerState.status |= 4;
                AppContext.playerState.turnState = 34;
                return true;
                
            case 1046:
                readInt();
                // Discards its argument and pushes the result of LinkHelper.isSpawnBlocked().
                declareVariable("", LinkHelper.isSpawnBlocked());
                return true;
                
            case 1047:
                AppContext.playerState.eventFlags |= 1;
                // Ends this run with pc past the command, so the next run continues after it. The
                // eventFlags bit is the key press it injects for the piece control.
                breakRequested = true;
                return true;
                
            case 1048:
                AppContext.playerState.eventFlags |= 2;
                breakRequested = true;
                return true;
                
            case 1049:
                AppContext.playerState.eventFlags |= 8;
                breakRequested = true;
                return true;
                
            case 1050:
                AppContext.playerState.eventFlags |= 4;
                breakRequested = true;
                return true;
                
            case 1057:
                AppContext.playerState.eventFlags |= 0x10;
                breakRequested = true;
                return true;
                
            case 1058:
                AppContext.playerState.eventFlags |= 0x20;
                breakRequested = true;
                return true;
                
            case 1059:
                AppContext.playerState.listState.phase = 1;
                return true;
                
            case 1060:
                // Any nonzero argument turns quickDrop on.
                AppContext.playerState.quickDrop = readInt() != 0;
                return true;
                
            case 1061:
                // The OR runs again on every retry, because a wait makes runBlock execute this
                // token again. Execution moves past it only once turnState exceeds 8.
                AppContext.playerState.eventFlags |= 8;
                
                if (!(AppContext.playerState.turnState > 8)) {
                    waitRequested = true;
                }
                return true;
                
            case 1062:
                // Waits until isModeSet returns something other than 0.
                if (LinkHelper.isModeSet() == 0) {
                    waitRequested = true;
                }
                return true;
                
            case 1063:
                if (readInt() != 0) {
                    AppContext.playerState.optionFlags |= 0x10;
                } else {
                    AppContext.playerState.optionFlags &= -17;
                }
                
                return true;
                
            case 1064:
                readInt();
                return true;
                
            case 1065:
                BufferOps.launchAllTiles(AppContext.playerState);
                return true;
                
            case 1066:
                AppContext.courseState.total = readInt();
                return true;
                
            case 1067:
                readInt();
                return true;
                
            case 1068:
                readInt();
                return true;
                
            case 1072: {
                int first = readInt();
                int second = readInt();

                // The last three arguments are read only to move pc past them.
                readInt();
                readInt();
                readInt();

                // Only the first two arguments reach the message layer.
                AppContext.messageLayer.show(first, second);
                return true;
            }
                
            case 1073:
                // Waits until isMessageVisible returns true.
                if (!AppContext.messageLayer.isMessageVisible()) {
                    waitRequested = true;
                }
                
                return true;
                
            case 1074:
                AppContext.messageLayer.close();
                return true;
                
            case 1075:
                readInt();
                return true;
                
            case 1076:
                return true;
                
            case 1077: {
                int delay = readInt();
                int effect = readInt();
                // The delay argument is multiplied by 30 before queueing. For example, a delay of
                // 2 queues 60.
                GameLogic.queueGarbage(AppContext.playerState, delay * 30, effect);
                return true;
            }
                
            case 1078:
                readInt();
                readInt();
                return true;
                
            case 1079: {
                int column = readInt();
                int row = readInt();
                int direction = readInt();
                
                EntityManager arrows = AppContext.playHud.arrows;
                // Takes a sprite from the arrow buffer and makes it visible. Its frame depends on
                // the course style and the direction.
                Sprite sprite = (Sprite) arrows.unitBuffer.acquire(true);
                sprite.visible = true;
                int baseFrame;
                if (AppContext.courseState.style == 0) {
                    baseFrame = 41;
                } else {
                    baseFrame = 45;
                }
                
                // Integer division folds direction pairs onto one frame. For style 0, direction 0
                // or 1 gives 41 + 5 % 4 = 42, direction 2 gives 43, direction 4 gives 44, and
                // direction 6 gives 41. Java's remainder keeps the sign, so directions of -12 or
                // below give frames under the base.
                sprite.setIndex(baseFrame + (direction / 2 + 5) % 4);
                // Grid cells are 15 units apart from the player's origin. For example, column 2
                // lands at 30 plus origin X.
                sprite.setPosition(column * 15 + SineTable.getOriginX(AppContext.playerState),
                        row * 15 + SineTable.getOriginY(AppContext.playerState));
                
                return true;
            }
                
            case 1080: {
                int x = readInt();
                int y = readInt();
                int direction = readInt();
                
                EntityManager arrows = AppContext.playHud.arrows;
                Sprite sprite = (Sprite) arrows.unitBuffer.acquire(true);
                sprite.visible = true;
                int baseFrame;
                if (AppContext.courseState.style == 0) {
                    baseFrame = 41;
                } else {
                    baseFrame = 45;
                }
                
                sprite.setIndex(baseFrame + (direction / 2 + 5) % 4);
                // Unlike code 1079, the position is used as given, with no grid scaling or origin
                // offset.
                sprite.setPosition(x, y);
                return true;
            }
                
            case 1081:
                readInt();
                return true;
                
            case 1082:
                // Gives back the arrow buffer's sprites. The shown code has no command that
                // releases a single arrow.
                AppContext.playHud.arrows.unitBuffer.release();
                return true;
                
            case 1083:
                // Both message commands pass one evaluated argument straight through.
                AppContext.messageLayer.setPage(readInt());
                return true;
                
            case 1084:
                AppContext.messageLayer.select(readInt());
                return true;
                
            case 1085:
                // Only exactly 1 turns it on; any other value turns it off.
                AppContext.courseState.visible = readInt() == 1;
                AppContext.messageLayer.applyLayout();
                return true;
                
            case 1086:
                BufferOps.markChangedCells(AppContext.playerState);
                return true;
                              
            case 1087:
                readInt();
                readInt();
                readInt();
                readInt();
                readInt();
                return true;
                
            case 1091: 
                readInt();
                return true;
                
            case 1092:
                // Clears the bonus without reading an argument.
                AppContext.playerState.bonus = 0;
                return true;
                
            case 1093:
                // Codes 1093 and 1094 only stop or start the timer flag and take no argument.
                AppContext.playerState.timerRunning = false;
                return true;
                
            case 1094:
                AppContext.playerState.timerRunning = true;
                return true;
                
            case 1095:
                readInt();
                return true;
                
            case 1096:
                AppContext.playerState.remainingLives = readInt();
                // The top panel is refreshed so it shows the new lives count.
                AppContext.playHud.topStatus.refresh();
                return true;
                
            case 1097: {
                boolean visible = readInt() != 0;
                
                AppContext.playHud.topStatus.secondary.visible = visible;
                
                if (visible) {
                    // Sound 46 plays only when the secondary panel is shown, not when it is
                    // hidden.
                    AppContext.phrasePlayer.playSound(46);
                }
                return true;
            }
                
            case 1098:
                AppContext.playerState.pendingDifficulty = readInt();
                // Difficulties outside 1 to 6 leave nextMode as it was.
                switch (AppContext.playerState.pendingDifficulty) {
                    // Difficulties 1, 2 and 4 all select mode 2.
                    case 1: case 2:
                        AppContext.playerState.nextMode = 2;
                        return true;
                        
                    case 3:
                        AppContext.playerState.nextMode = 8;
                        return true;
                        
                    case 4:
                        AppContext.playerState.nextMode = 2;
                        return true;
                        
                    case 5:
                        AppContext.playerState.nextMode = 5;
                        return true;
                        
                    case 6:
                        AppContext.playerState.nextMode = 9;
                        return true;
                        
                    default:
                        return true;
                }
                
            case 1101: {
                int setting = readInt();
                int value = readInt();
                
                // Both arguments are read before dispatching, so an unknown setting still consumes
                // its value.
                switch (setting) {
                    case 1: 
                        // Sets remainingLives and round to the same value.
                        AppContext.playerState.remainingLives = value;
                        AppContext.playHud.gaugePanel.playSection();
                        AppContext.playerState.round = value;
                        return true;
                        
                    case 2:
                        AppContext.playerState.round = value;
                        return true;
                        
                    case 3:
                        // Half the value is stored, truncated. For example, 301 stores 150.
                        AppContext.playerState.playTime = value / 2;
                        AppContext.playHud.gaugePanel.refresh();
                        return true;
                        
                    case 4:
                        AppContext.playerState.hintsEnabled = value != 0;
                        return true;
                        
                    default:
                        return true;
                }
            }
                
            case 1102:
                readInt();
                readInt();
                return true;
                
            case 1103:
                readInt();
                return true;
                
            case 1104: {
                // The stock is stored first because showValue below displays it. The panel queue
                // is then rebuilt with the counter before the primary item.
                AppContext.playerState.stock = readInt();
                ItemListState panel = AppContext.playHud.topStatus;
                panel.queue.reset();
                panel.counter.reset();
                panel.counter.configure(125, 123, 2);
                panel.showValue(AppContext.playerState.stock);
                panel.queue.add(panel.counter);
                panel.primary.reset();
                panel.primary.setIndex(122);
                panel.queue.add(panel.primary);
                return true;
            }
                
            case 1105:
                // The argument is added to the current stock, and the sum wraps on int overflow
                // before the clamp is applied.
                AppContext.playerState.stock += readInt();
                // After an addition the stock never drops below 0.
                if (AppContext.playerState.stock < 0) {
                    AppContext.playerState.stock = 0;
                }
                
                AppContext.playHud.topStatus.showValue(AppContext.playerState.stock);
                return true;
                
            case 1106:
                readInt();
                // The argument is discarded, and the top panel's queue is emptied.
                AppContext.playHud.topStatus.queue.reset();
                return true;
                
            case 1107:
                readInt();
                readInt();
                return true;
                
            case 1108:
                readInt();
                // Commands that read an argument and then push 0 consume that argument first, so a
                // readInt that evaluates them pops the 0 and not the argument.
                declareVariable("", 0);
                return true;
                
            case 1109:
                // Pushes the player's lives for a readInt that evaluates this command. Codes 1112,
                // 1113 and 1127 push maxItems, items and the layout comparison in the same way.
                declareVariable("", AppContext.playerState.lives);
                return true;
                
            case 1110:
                // These commands push a constant 0 and nothing else.
                declareVariable("", 0);
                return true;
                
            case 1111:
                readInt();
                declareVariable("", 0);
                return true;
                
            case 1112:
                declareVariable("", AppContext.playerState.maxItems);
                return true;
                
            case 1113:
                declareVariable("", AppContext.playerState.items);
                return true;
                
            case 1114:
                readInt();
                declareVariable("", 0);
                return true;
                
            case 1115:
                declareVariable("", 0);
                return true;
                
            case 1116:
                declareVariable("", 0);
                return true;
                
            case 1117:
                declareVariable("", 0);
                return true;
                
            case 1118:
                readInt();
                declareVariable("", 0);
                return true;
                
            case 1120:
                declareVariable("", 0);
                return true;
                
            case 1121:
                declareVariable("", 0);
                return true;
                
            case 1122:
                declareVariable("", 0);
                return true;
                
            case 1123:
                declareVariable("", 0);
                return true;
                
            case 1124:
                declareVariable("", 0);
                return true;
                
            case 1125:
                declareVariable("", 0);
                return true;
                
            case 1126:
                declareVariable("", 0);
                return true;
                
            case 1127:
                // The comparison result is pushed as it is returned, so a readInt that uses this
                // command gets that int.
                declareVariable("", BufferOps.compareLayouts(AppContext.playerState));
                return true;
                
            case 1128:
                declareVariable("", 0);
                return true;
                
            case 1129:
                declareVariable("", 0);
                return true;
                
            case 1130:
                declareVariable("", 0);
                return true;
                
            case 1131:
                declareVariable("", 0);
                return true;
                
            case 1132:
                declareVariable("", 0);
                return true;
                
            case 1133:
                declareVariable("", 0);
                return true;
                
            case 1134:
                declareVariable("", 0);
                return true;

            case 1135:
                declareVariable("", 0);
                return true;
                
            case 1136:
                declareVariable("", 0);
                return true;
                
            case 1137:
                declareVariable("", 0);
                return true;
                
            case 1138:
                declareVariable("", 0);
                return true;
                
            case 1139:
                declareVariable("", 0);
                return true;
                
            case 1140:
                declareVariable("", 0);
                return true;
                
            case 1141:
                // Consumes one raw token without evaluating it.
                nextToken();
                return true;
                
            case 1143:
                // Pushes the constant 5.
                declareVariable("", 5);
                return true;
                
            case 1144:
                // Stops the current run with pc past this token, so the next run continues after
                // it.
                breakRequested = true;
                return true;
                
            case 1145:
                // Behaves the same as code 8.
                setBlockDepth(readInt());
                return true;
        }    
    }
    
    // Reads the next token starting at the given position into the token field;
    // returns the position after it, or 0 if no token was found.
    private int readTokenAt(int start)
    {
        // Skips leading separators, then takes the longest run of non-separator bytes. For
        // example, in "a, b" starting at 1, it skips ',' and ' ', sets token to "b" and returns 4.
        int tokenStart = start;
        int len = 0;
        boolean scanning = true;

        while (scanning) {
            
            // The end of the script stops the scan. Any separator before a token is stepped over.
            if (start >= script.length || script[start] == ' ' || script[start] == '\t' || script[start] == '\r'
                    || script[start] == '\n' || script[start] == ',') {
                if (start >= script.length) {
                    scanning = false;
                } else {
                    start++;
                }
                continue;
            }

            tokenStart = start;
            while (start < script.length && script[start] != ' ' && script[start] != '\t' && script[start] != '\r'
                    && script[start] != '\n' && script[start] != ',') {
                start++;
                len++;
            }
            scanning = false;
        }

        // A found token always ends after start, so callers tell success from failure by checking
        // that the returned position minus start is positive.
        if (len == 0) {
            return 0;
        }

        // Each call decodes the bytes into a new String using the platform default charset.
        token = new String(script, tokenStart, len);
        return start;
    }

    private static int findOpcode(String name)
    {
        // A null name gives -1, which executeToken treats like an unknown token.
        if (name == null) {
            return -1;
        }
        // The search is linear over the parallel name and code tables, and the first equal name
        // wins.
        for (int i = 0; i < ScriptCommands.COMMAND_CODES.length; i++) {
            if (name.equals(ScriptCommands.COMMAND_NAMES[i])) {
                return ScriptCommands.COMMAND_CODES[i];
            }
        }
        return -1;
    }

    private int readInt()
    {
        int value = 0;
        int next = readTokenAt(pc);
        // At the end of the script pc stays where it is and 0 is returned.
        if (next - pc > 0) {
            pc = next;
            // A variable name or an integer literal is resolved first. Only a token that is
            // neither gets the command handling below.
            value = resolveValue(token);
            // 16777215 marks a token that is neither a variable nor a number.
            if (value == 16777215) {
                value = 0;
                // Codes of 1000 or more are run as commands and their result is popped. Language
                // keywords, whose codes are below 1000, are consumed and give 0.
                if (findOpcode(token) >= 1000) {
                    // Commands used as values leave their result on the variable stack.
                    executeToken(token);
                    // The top slot is popped whatever the command did. With an empty stack the
                    // value is 0.
                    value = varCount > 0 ? varValues[--varCount] : 0;
                } else if (findOpcode(token) == -1) {
                    // This second parse keeps a literal 16777215 from turning into 0. resolveValue
                    // returned that literal's own value, and parsing it again restores it.
                    try {
                        value = Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return value;
    }

    private String nextToken()
    {
        // Returns the raw token and advances pc. At the end of the script it returns null and
        // leaves pc unchanged.
        int next = readTokenAt(pc);
        if (next - pc > 0) {
            pc = next;
            return token;
        }
        return null;
    }

    protected final int resolveValue(String name)
    {
        // Scans all 32 slots, including popped ones, and the lowest matching slot wins.
        for (int i = 0; i < 32; i++) {
            if (varNames[i] != null && varNames[i].equals(name)) {
                return varValues[i];
            }
        }
        try {
            // Integer.parseInt accepts an optional sign, so "-3" gives -3. A null name also throws
            // NumberFormatException here and gives the marker value.
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return 16777215;
        }
    }
    
    protected final boolean assignVariable(String name, int newValue, boolean createIfMissing)
    {
        // Updates the lowest slot with this name, so duplicate names pushed by declareVariable are
        // never updated after the first.
        for (int i = 0; i < 32; i++) {
            if (varNames[i] != null && varNames[i].equals(name)) {
                varValues[i] = newValue;
                return true;
            }
        }
        // Returns false when the name is missing and creation is not allowed, or when all 32 slots
        // are full.
        if (createIfMissing) {
            return declareVariable(name, newValue);
        }
        return false;
    }

    private boolean assignMacro(String name, String value, boolean createIfMissing)
    {
        for (int i = 0; i < 32; i++) {
            if (macroNames[i] != null && macroNames[i].equals(name)) {
                macroValues[i] = value;
                return true;
            }
        }
        if (createIfMissing) {
            // The macro table is full at 32 entries, and a new name is then silently not stored.
            if (macroCount >= 32) {
                return false;
            }
            macroValues[macroCount] = value;
            macroNames[macroCount] = name;
            macroCount++;
            return true;
        }
        return false;
    }

    // 1 for a variable, 3 for a macro, 0 for neither.
    private int kindOf(String name)
    {
        // Checks the variable and macro slots at each index in turn. A name that is both a
        // variable and a macro gets the kind found at the lower index, and a variable wins when
        // both are at the same index.
        for (int i = 0; i < 32; i++) {
            if (varNames[i] != null && varNames[i].equals(name)) {
                return 1;
            }
            if (macroNames[i] != null && macroNames[i].equals(name)) {
                return 3;
            }
        }
        return 0;
    }
    
    private boolean declareVariable(String name, int value)
    {
        // Pushes without checking for an existing name, so callers that want to update look the
        // name up first. Once 32 slots are in use, the value is dropped and false is returned.
        if (varCount >= 32) {
            return false;
        }
        // The value and name go into slot varCount, which then grows by one. readInt later pops
        // the value from this top slot.
        varValues[varCount] = value;
        varNames[varCount] = name;
        varCount++;
        return true;
    }
}
