/*
 * Runs the real game from its start to a stage, planting a hand-written script block in stage slot
 * 34 before the stage loads. It then checks the rules, the exam count and the board that the
 * block's commands set, and that the block resumes after its wait. sceneIs treats a missing or
 * emptied scene stack as no match, and cell reads a board type from a grid 12 cells wide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage scripts (/f2 blocks) as the game runs them: LoadingScreen starts a stage's block, PlayStateMachine steps it. */
public class StageScriptTest {
    private static boolean sceneIs(Class<?> type) {
        try {
            return type.isInstance(AppContext.sceneStack.peek());
        } catch (RuntimeException e) {
            return false; // no scene stack yet, or the stack is empty in the middle of a scene change
        }
    }

    private static int cell(int col, int row) {
        // For example, cell(3, 13) reads board index 13 * 12 + 3 = 159.
        return AppContext.playerState.board[row * 12 + col].type;
    }

    /** Lesson 1 of list A (script block 34) with this block in place of its own. */
    @Test
    public void stageBlockSetsRulesAndBoardThenResumesAfterItsWait() throws Exception {
        StringBuffer field = new StringBuffer();
        for (int i = 0; i < 72; i++) {
            // Value 68 is in the twelfth group of six, at its third place, which the assertions
            // read as column 3 of row 13; the six values after the loop fill row 14.
            field.append(i == 68 ? "7 " : "0 ");
        }
        byte[] block = (":main\nint step 0\nSetColors 4\nSetFever 0\nSetClassic 1\nSetAllClearFever 1\nSetSousai 1\n"
                + "SetExamNum 3\nSetField " + field + "1 2 3 4 1 2\nwait 120\nset step 1\nSetAllClearTsu 1\nreturn\n"
                + ":phase_player_init\nreturn\n").getBytes();
        Emulator.startGame(Emulator.portal());
        // Up to 100 passes: on the loader it presses soft key 0 on pass 2 and key 5 after pass 4,
        // and on the sequence or flow scenes it plants the block again before each key 5, so it is
        // in place whenever the stage loads.
        for (int i = 0; !sceneIs(PlayStateMachine.class); i++) {
            assertTrue("no stage reached", i < 100);
            if (sceneIs(SceneLoader.class)) {
                if (i == 2) {
                    Emulator.soft(0);
                } else if (i > 4) {
                    Emulator.key('5');
                }
            } else if (sceneIs(SequenceScene.class) || sceneIs(GameFlowController.class)) {
                AppContext.stageScripts.buffer.slots[34] = block;
                Emulator.key('5');
            }
            Emulator.waitFor(new Emulator.Condition() {
                public boolean met() {
                    return sceneIs(PlayStateMachine.class);
                }
            }, 500);
        }
        ScriptInterpreter script = AppContext.scriptInterpreter;
        // Frame 34 shows the stage was started from slot 34, the planted block.
        assertEquals(34, AppContext.courseState.frame);
        // Step is still 0 because the block is held at its wait 120.
        assertEquals(0, script.resolveValue("step"));
        assertFalse(script.scriptFinished);
        int flags = AppContext.playerState.flags;
        assertEquals(0x80 | 8, flags & (0x80 | 8 | 16));
        assertEquals(0, flags & 2);
        assertEquals(3, AppContext.courseState.total);
        assertEquals(7, cell(3, 13));
        int[] bottom = {1, 2, 3, 4, 1, 2};
        for (int col = 1; col <= 6; col++) {
            assertEquals(bottom[col - 1], cell(col, 14));
        }
        // Bit 16 is clear before the wait and set once the block has finished, which matches
        // SetAllClearTsu running after the wait.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.scriptInterpreter.scriptFinished;
            }
        }, 5000));
        assertEquals(1, script.resolveValue("step"));
        assertEquals(16, AppContext.playerState.flags & 16);
    }
}
