import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The script language's control flow and blocking commands, loaded and stepped as LoadingScreen and PlayStateMachine do. */
public class ScriptRulesTest {
    private final ScriptInterpreter script = new ScriptInterpreter();

    private void load(String text) {
        script.script = text.getBytes();
        script.reset();
        script.setPhase(0);
        script.setPhase(1);
    }

    @Test
    public void loopsBranchesAndSwitches() {
        load(":main\nint n 0\nint odd 0\nint picked 0\nwhile\nadd n n 1\nif n = 3\nelse\nadd odd odd 1\nendif\n"
                + "if n >= 5\nbreak\nendif\nloop\nswitch n\ncase 4\nset picked 4\nendcase\ncase 5\nset picked 5\n"
                + "endcase\ndefault\nset picked 9\nendswitch\nreturn\n");
        assertTrue(script.scriptFinished);
        assertEquals(5, script.resolveValue("n"));
        assertEquals(4, script.resolveValue("odd"));
        assertEquals(5, script.resolveValue("picked"));
    }

    /** A line comment in code that a false if, a break or a switch skips ends at its line. */
    @Test
    public void lineCommentsInSkippedCodeEndWithTheirLine() {
        load(":main\nint n 0\nint picked 0\nwhile\nadd n n 1\nif n = 9\n// not yet\nset n 100\nelse\nset picked 1\nendif\n"
                + "if n >= 2\nbreak\nendif\n// more turns\nloop\nswitch n\ncase 1\n// one\nendcase\ncase 2\nadd picked picked 1\n"
                + "endcase\nendswitch\nreturn\n");
        assertTrue(script.scriptFinished);
        assertEquals(2, script.resolveValue("n"));
        assertEquals(2, script.resolveValue("picked"));
    }

    /** A tutorial's NextTurn holds the block, across the board's phase hooks, until the turn machine reaches 12. */
    @Test
    public void blockingCommandIsRetriedEachFrameUntilItsConditionHolds() {
        GameState2 game = AppContext.playerState = new GameState2();
        load(":main\nint step 0\nint hooks 0\nSetTutoreal 1\nNextTurn\nset step 1\nreturn\n:phase_player_init\nreturn\n"
                + ":phase_fall_start\nadd hooks hooks 1\nreturn\n");
        for (int i = 0; i < 2; i++) {
            script.runBlock();
            script.setPhase(3);
        }
        assertEquals(0, script.resolveValue("step"));
        assertFalse(script.scriptFinished);
        game.turnState = 12;
        script.runBlock();
        assertEquals(1, script.resolveValue("step"));
        assertEquals(2, script.resolveValue("hooks"));
        assertEquals(0, game.turnState);
        assertTrue(script.scriptFinished);
    }
}
