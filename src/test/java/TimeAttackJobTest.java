import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Time attack (practice row 9; in the trial its course is one stage, a 3-chain): the
 * timer runs during play, the 3-chain ends the stage, its time is saved as the new best 3-chain
 * time, and the trial then shows its end notice.
 */
public class TimeAttackJobTest {
    /** The best 3-chain time in the saved record. */
    private static int savedBest() {
        GameState saved = new GameState();
        Serializer.deserializeFrom(saved, AppContext.recordStores[1].loadRecord(0));
        return saved.ranking.getBestTime(0);
    }

    @Test
    public void chainTargetEndsTheStageAndSavesTheTime() throws Exception {
        PlayJobTest.toTitle();
        PlayJobTest.startStage(1, 9);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.courseState.frame == 32;
            }
        }, 15000));
        assertTrue(PlayJobTest.waitTurn());
        int time = AppContext.courseState.timeMs;
        Emulator.sleep(500);
        assertTrue("the timer runs", AppContext.courseState.timeMs > time);
        final int before = AppContext.savedGame.ranking.records[0].value;
        // A top-out restarts the stage; play on until a 3-chain.
        for (int i = 0; i < 200 && (AppContext.playerState.status & 1) == 0; i++) {
            if (!PlayJobTest.playPiece(3)) {
                Emulator.waitFor(new Emulator.Condition() {
                    public boolean met() {
                        return (AppContext.playerState.status & 4) == 0;
                    }
                }, 15000);
            }
        }
        assertEquals(1, AppContext.playerState.status & 1);
        assertTrue(PlayJobTest.maxChain >= 3);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return savedBest() != before;
            }
        }, 5000));
        TimerState best = AppContext.savedGame.ranking.records[0];
        assertEquals(AppContext.courseState.timeMs, best.value);
        assertEquals(best.value, savedBest());
        assertTrue(best.value < before && best.active);
        PlayJobTest.waitScene(MenuScene.class);
        assertEquals(2, AppContext.lastKey);
    }
}
