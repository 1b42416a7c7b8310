import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The turn machine (BufferOps.updateState and GameLogic.updateBoard each frame, keys through
 * DirectionInput) on a stage set up by LoadingScreen from a stage script.
 */
public class TurnMachineTest {
    private static GameState2 g;
    /** The longest chain seen since the stage started (chainCount is reset when a chain ends). */
    private static int chain;

    @BeforeClass
    public static void enterPlay() throws Exception {
        Emulator.startGame(Emulator.portal());
        until(SceneLoader.class);
        Emulator.sleep(1500);
        Emulator.soft(0);
        Emulator.sleep(1500);
        Emulator.key('5');
        until(SequenceScene.class);
        for (int i = 0; i < 60 && !(top() instanceof PlayStateMachine); i++) {
            Emulator.key('5');
            Emulator.sleep(300);
        }
        until(PlayStateMachine.class);
        // The game loop ends after its current frame; from here the test runs the frames.
        field("stopped").set(AppContext.app, Boolean.TRUE);
        ((Thread) field("thread").get(AppContext.app)).join(5000);
        g = AppContext.playerState;
    }

    private static void until(final Class<?> scene) {
        assertTrue(scene.getName(), Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return scene.isInstance(top());
            }
        }, 20000));
    }

    /** The current scene, or null while the game thread is between scenes. */
    private static Object top() {
        try {
            return AppContext.sceneStack.peek();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Field field(String name) throws Exception {
        Field f = GameMidlet.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * LoadingScreen's stage start with this script in the stage's slot: rule commands, piece colours
     * and a field given as rows from the bottom (row 14) up, columns 1-6, '.' empty.
     */
    private static void stage(String rules, String colours, String... rows) {
        StringBuffer field = new StringBuffer();
        for (int i = 0; i < 78; i++) {
            int up = 12 - i / 6;
            char c = up < rows.length ? rows[up].charAt(i % 6) : '.';
            field.append(c == '.' ? "0 " : c + " ");
        }
        String script = ":main\nSetColors 4\nSetFever 0\n" + rules + ScriptCommands.COMMAND_NAMES[53] + " " + colours.split(" ").length + " "
                + colours + "\nSetField " + field + "\nreturn\n:phase_player_init\nreturn\n";
        AppContext.stageScripts.buffer.slots[AppContext.courseState.frame] = script.getBytes();
        AppContext.sceneStack.scenes[5].update(false);
        chain = 0;
    }

    /** One frame of play with these keys down, the input fields set as GameMidlet.run sets them. */
    private static void frame(int down) {
        SaveManager c = AppContext.connection;
        c.newKeys = down & ~c.downKeys;
        c.repeatKeys = down != c.downKeys ? down : 0;
        c.downKeys = down;
        BufferOps.updateState(g);
        GameLogic.updateBoard();
        FrameUpdater.applyFrame(false, false);
        chain = Math.max(chain, g.chainCount);
    }

    /** Runs frames with the keys down until the turn state is one of the given ones. */
    private static void until(int down, int... states) {
        for (int i = 0; i < 2000; i++) {
            for (int s : states) {
                if (g.turnState == s) {
                    return;
                }
            }
            frame(down);
        }
        fail("turn state " + g.turnState);
    }

    private static int cell(int col, int row) {
        return g.board[row * 12 + col].type & 31;
    }

    private static String board() {
        StringBuffer b = new StringBuffer();
        for (int r = 2; r < 15; r++) { for (int c = 1; c < 7; c++) b.append(cell(c, r)); b.append('\n'); }
        return b.toString();
    }

    /** Lets the piece fall with the keys down; returns the score at landing and plays the turn out. */
    private static int drop(int down) {
        until(down, 17);
        int score = g.accumulated;
        until(0, 8, 34);
        return score;
    }

    @Test
    public void pieceMovesRotatesAndLands() {
        stage("", "1 2 3 4 3 4");
        until(0, 8);
        Position[] p = g.pieces[0].slots;
        assertEquals(3, p[0].x);
        assertEquals(2, p[1].y);
        frame(LEFT);
        frame(0);
        assertEquals(2, p[0].x);
        assertEquals(2, p[1].x);
        frame(CW);
        frame(0);
        assertEquals(3, p[1].x);
        assertEquals(p[0].y, p[1].y);
        drop(DOWN);
        assertEquals(1, cell(2, 14));
        assertEquals(2, cell(3, 14));
        assertEquals(0, cell(2, 13) + cell(3, 13));
    }

    @Test
    public void fourOfAColourClearAndAChainOfTwoScoresMore() {
        stage("", "2 3 1 4 1 4", "22.6..", "2.....");
        int single = -drop(0) + g.accumulated;
        assertEquals(1, chain);
        assertEquals(3, cell(3, 14));
        // The garbage next to the group goes with it.
        assertEquals(0, cell(1, 14) + cell(1, 13) + cell(2, 14) + cell(3, 13) + cell(4, 14));
        stage("", "2 1 3 4 3 4", "22.11.", "2...1.");
        int chained = -drop(0) + g.accumulated;
        assertEquals(2, chain);
        assertEquals(board(), 0, cell(3, 14) + cell(4, 14) + cell(5, 14) + cell(5, 13));
        assertTrue(single + " " + chained, chained > 2 * single);
    }

    @Test
    public void garbageLandsAfterATurnWithoutAClear() {
        stage("SetOjamaTime 0 6\n", "1 2 3 4 3 4");
        drop(DOWN);
        for (int col = 1; col <= 6; col++) {
            assertEquals(board(), 6, cell(col, col == 3 ? 12 : 14));
        }
        assertEquals(0, g.pendingCounts[0]);
    }

    @Test
    public void aFilledSpawnCellEndsTheGame() {
        stage("", "1 2 1 2 1 2", "..3...", "..4...", "..3...", "..4...", "..3...", "..4...", "..3...", "..4...",
                "..3...", "..4...", "..3...");
        drop(0);
        assertEquals(34, g.turnState);
        assertEquals(4, g.status & 5);
        frame(0);
        assertEquals(34, g.turnState);
    }

    @Test
    public void rotationKicksOffTheWallAndTurnsHalfInAWell() {
        stage("", "1 2 3 4 3 4");
        until(0, 8);
        Position[] p = g.pieces[0].slots;
        for (int i = 0; i < 3; i++) {
            frame(RIGHT);
            frame(0);
        }
        assertEquals(6, p[0].x);
        frame(RIGHT);
        frame(0);
        assertEquals(6, p[0].x);
        frame(CW);
        // While it turns off the wall, its parts stay one cell apart, and it ends drawn on its cells.
        while (g.listState.action != 0) {
            long dx = p[1].pixelX - p[0].pixelX, dy = p[1].pixelY - p[0].pixelY;
            assertEquals(131072, Math.sqrt(dx * dx + dy * dy), 64);
            frame(0);
        }
        assertEquals(5, p[0].x);
        assertEquals(6, p[1].x);
        assertEquals(5 << 17, p[0].pixelX);
        assertEquals(6 << 17, p[1].pixelX);
        drop(DOWN);
        assertEquals(1, cell(5, 14));
        assertEquals(2, cell(6, 14));
        // Column 3 between two full columns: two failed turns, then the third press turns it over.
        String[] well = new String[11];
        for (int i = 0; i < 11; i++) {
            well[i] = i % 2 == 0 ? ".3.4.." : ".4.3..";
        }
        stage("", "1 2 3 4 3 4", well);
        while (g.turnState != 8 || p[0].y < 5) {
            frame(0);
        }
        for (int i = 0; i < 3; i++) {
            frame(CW);
            frame(0);
        }
        assertEquals(p[0].y + 1, p[1].y);
        drop(0);
        assertEquals(2, cell(3, 14));
        assertEquals(1, cell(3, 13));
    }

    @Test
    public void aClearOffsetsQueuedGarbageAndHoldsItsDrop() {
        stage("SetOjamaTime 0 6\n", "2 3 1 4 1 4", "22....", "2.....");
        drop(0);
        int left = g.pendingCounts[0];
        assertTrue(left > 0 && left < 6);
        assertEquals(-1, board().indexOf('6'));
        drop(DOWN);
        assertEquals(0, g.pendingCounts[0]);
        assertEquals(board(), left, board().replaceAll("[^6]", "").length());
    }

    @Test
    public void anAllClearAddsItsBonusToTheNextClear() {
        stage("SetAllClearTsu 1\n", "1 1 2 2 2 2", "11....");
        int first = -drop(0) + g.accumulated;
        assertEquals("", board().replaceAll("[0\n]", ""));
        drop(0);
        frame(LEFT);
        int third = -drop(0) + g.accumulated;
        assertEquals(30 * g.targetPoints, third - first);
    }

    /** With the board switch on and the gauge full, the last colour's parity picks the board. */
    private static void switchBoard(String rules, String colours, int lastColour) {
        stage("SetInitModeHenshin\n" + rules, colours);
        g.gaugeFull = true;
        g.lastColor = lastColour;
        until(0, 8);
    }

    @Test
    public void theBigBoardTakesGarbageInTenColumnsAndTheSmallOneClearsThree() {
        switchBoard("SetOjamaTime 0 10\n", "1 2 3 4 3 4", 0);
        assertEquals(12, g.mapWidth);
        drop(DOWN);
        for (int col = 1; col <= 10; col++) {
            assertEquals(6, cell(col, col == 5 ? 18 : 20));
        }
        switchBoard("", "1 1 1 2 3 4 3 4", 1);
        assertEquals(5, g.mapWidth);
        drop(0);
        frame(LEFT);
        drop(0);
        assertEquals(1, chain);
        assertEquals(2, cell(1, 8));
        assertEquals(0, cell(2, 8) + cell(2, 7) + cell(1, 7));
        // Seven tiles on the big board, then a stage on the normal one: its garbage fills all six columns.
        switchBoard("SetOjamaTime 0 7\n", "1 2 3 4 3 4", 0);
        drop(DOWN);
        stage("SetOjamaTime 0 6\n", "1 2 3 4 3 4");
        drop(DOWN);
        for (int col = 1; col <= 6; col++) {
            assertEquals(board(), 6, cell(col, col == 3 ? 12 : 14));
        }
    }

    /** Key bits of the keypad digits '4', '6', '5' and '8' (key layout 0). */
    private static final int LEFT = 16, RIGHT = 64, CW = 32, DOWN = 256;
}
