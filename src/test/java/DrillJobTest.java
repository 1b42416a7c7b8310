import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The first practice course: its opening stage is skipped with the soft key, then each
 * drill (a preset board that asks for a 2-chain) reaches the verdict DrillChecker runs: a 2-chain
 * succeeds and offers the next drill, a lone group fails and the drill starts again.
 */
public class DrillJobTest {
    /** The drill board: columns 2-5 hold 3/1/1/1, 3/3/3, 1/1/1 and 1/2/2/2 from row 11 down. */
    private static final int[][] BOARD = {{2, 3, 1, 1, 1}, {3, 0, 3, 3, 3}, {4, 0, 1, 1, 1}, {5, 1, 2, 2, 2}};

    private static int verdict() {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return (AppContext.playerState.status & 5) != 0;
            }
        }, 10000));
        assertEquals(4, AppContext.drillState);
        return AppContext.playerState.status & 5;
    }

    private static void nextStage(int frame) {
        PlayJobTest.waitScene(LoadingScreen.class);
        assertTrue(PlayJobTest.waitTurn());
        assertEquals(frame, AppContext.courseState.frame);
        for (int[] column : BOARD) {
            for (int row = 11; row < 15; row++) {
                assertEquals(column[row - 10], PlayJobTest.cell(column[0], row));
            }
        }
    }

    /**
     * Plays pieces until one makes the move: for a chain, a 1 beside the 1s of column 2 or a 2
     * beside the 2s of column 5, whose pop drops the cell above onto its own colour; for a lone
     * group, a 3 on the 3s of column 3 with no 1 to fall between the 1s. Other pieces pile up on
     * column 4 with their 1 on top, or else on column 1, where a group pops alone.
     */
    private static void play(boolean chain) {
        for (int i = 0; i < 8; i++) {
            if (!PlayJobTest.waitTurn()) {
                return;
            }
            Snapshot piece = AppContext.playerState.pieces[0];
            int low = piece.slots[0].value;
            int high = piece.slots[1].value;
            if (chain && (low < 3 || high < 3)) {
                boolean flip = low == 3;
                PlayJobTest.drop((flip ? high : low) == 1 ? 1 : 6, flip ? 2 : 0);
                return;
            }
            if (!chain && (low == 3 && high != 1 || high == 3 && low != 1)) {
                PlayJobTest.drop(3, low != 3 ? 2 : 0);
                return;
            }
            PlayJobTest.drop(low == 1 || high == 1 ? 4 : 1, low == 1 ? 2 : 0);
        }
        fail("no piece for the move");
    }

    @Test
    public void drillsReachTheirVerdicts() throws Exception {
        PlayJobTest.toTitle();
        PlayJobTest.startStage(1, 0);
        assertEquals(41, AppContext.courseState.frame);
        Emulator.soft(1);
        nextStage(0);
        play(true);
        assertEquals(1, verdict());
        assertTrue(AppContext.scriptInterpreter.resolveValue("chain_count") >= 2);
        // The next-drill menu.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.playHud.playMenu.sprites[2].getIndex() == 0x23;
            }
        }, 15000));
        assertEquals(0x24, AppContext.playHud.playMenu.sprites[3].getIndex());
        PlayJobTest.menuRow(0);
        nextStage(1);
        play(false);
        assertEquals(4, verdict());
        assertEquals(1, AppContext.scriptInterpreter.resolveValue("chain_count"));
        nextStage(1);
    }
}
