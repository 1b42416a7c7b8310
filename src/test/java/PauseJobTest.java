import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 4: play pauses on the 中断 soft key and when the host pauses the application; the pause
 * menu resumes, retries the stage, or quits to the stage list.
 */
public class PauseJobTest {
    private static boolean menuOpen() {
        MeterSprites menu = AppContext.playHud.playMenu;
        return menu.queue.visible && menu.sprites[2].getIndex() == 0x1f;
    }

    private static void waitMenu(final boolean open) {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return menuOpen() == open;
            }
        }, 5000));
    }

    /** Play stands still while the menu is open. */
    private static void assertFrozen() {
        int tick = AppContext.playerState.tick;
        Emulator.sleep(300);
        assertEquals(tick, AppContext.playerState.tick);
    }

    @Test
    public void pauseMenuResumesRetriesAndQuits() throws Exception {
        PlayJobTest.toTitle();
        PlayJobTest.startStage(0, 1);
        assertFalse(menuOpen());
        // The soft key, then resume.
        Emulator.soft(1);
        waitMenu(true);
        assertFrozen();
        Emulator.key('5');
        waitMenu(false);
        int tick = AppContext.playerState.tick;
        Emulator.sleep(300);
        assertTrue(AppContext.playerState.tick > tick);
        // The host pauses and resumes the application; then retry.
        PlayJobTest.playPiece(1);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitMenu(true);
        assertFrozen();
        assertTrue(PlayJobTest.boardCells() > 0);
        assertTrue(AppContext.playerState.accumulated > 0);
        PlayJobTest.menuRow(1);
        PlayJobTest.waitScene(LoadingScreen.class);
        assertTrue(PlayJobTest.waitTurn());
        assertEquals(0, PlayJobTest.boardCells());
        assertEquals(0, AppContext.playerState.accumulated);
        assertEquals(35, AppContext.courseState.frame);
        // The soft key also resumes; then quit to the stage list, which reopens at the stage's row.
        Emulator.soft(1);
        waitMenu(true);
        Emulator.soft(1);
        waitMenu(false);
        Emulator.soft(1);
        waitMenu(true);
        PlayJobTest.menuRow(2);
        PlayJobTest.waitScene(GameFlowController.class);
        assertEquals(0, AppContext.courseState.mode);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.menuManager.positions[1] == 1;
            }
        }, 5000));
    }
}
