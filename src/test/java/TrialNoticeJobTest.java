/*
 * From the menu, opens the practice list, moves down three rows to a locked one and selects it. It
 * expects the notice scene with its site and back soft keys and its first text line shown, and
 * checks that the back key returns to the list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: in the trial, a locked practice row opens the trial notice, whose back key returns to the list. */
public class TrialNoticeJobTest {
    @Test
    public void lockedPracticeRowOpensTheNoticeAndBackReturns() throws Exception {
        MenuJobTest.toMenu();
        MenuJobTest.press('8');
        MenuJobTest.press('5');
        MenuJobTest.await(4, "♪４|戻る");
        for (int i = 0; i < 3; i++) {
            MenuJobTest.press('8');
        }
        MenuJobTest.press('5');
        assertTrue(Emulator.waitFor(() -> StartJobTest.scene() instanceof MenuScene
                && "ｻｲﾄへ|戻る".equals(StartJobTest.labels()), 5000));
        assertEquals(1, AppContext.lastKey);
        OutlinedText[] lines = (OutlinedText[]) StartJobTest.field(HelpScreen.class, AppContext.noticeText, "lines");
        assertTrue(lines[0].visible);
        Emulator.soft(1);
        MenuJobTest.await(4, "♪４|戻る");
        assertEquals(2, AppContext.menuText.pitchDisplay.mode);
        // The cursor is still on row 3, three moves down from row 0, after returning from the
        // notice.
        assertEquals(3, AppContext.menuManager.positions[1]);
    }
}
