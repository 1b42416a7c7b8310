import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 2, in the trial: the main menu moves, confirm opens list A, the practice list and the settings,
 * the ranking row stays locked, the site row asks the phone to open the site, and the soft key goes
 * back to the title. The practice list scrolls its three-row window both ways and wraps round.
 */
public class MenuJobTest {
    /** Texts of MicroEmulator's messages; its headless phone reports a platformRequest as one. */
    private static final List<String> messages = new ArrayList<String>();

    /** Waits until the menu scene is in the given state with the given soft keys and takes input. */
    static void await(final int state, final String labels) {
        assertTrue(state + " " + labels, Emulator.waitFor(() -> {
            Scene scene = StartJobTest.scene();
            return scene instanceof GameFlowController
                    && (Integer) StartJobTest.field(GameFlowController.class, scene, "state") == state
                    && labels.equals(StartJobTest.labels()) && AppContext.menuManager.state == 0
                    && (Integer) StartJobTest.field(SequenceRunner.class, AppContext.listMenu, "step") == 2;
        }, 5000));
    }

    /** Plays a key in a menu and waits until the menu takes input again. */
    static void press(char key) {
        Emulator.key(key);
        Emulator.waitFor(() -> AppContext.menuManager.state == 0, 2000);
    }

    /** Starts the game and opens the main menu from the title. */
    static void toMenu() throws Exception {
        StartJobTest.toTitle();
        Emulator.key('5');
        await(3, "♪４|ﾀｲﾄﾙ");
    }

    /** The list's visible row texts with their heights ("text@y"), sorted by height. */
    private static List<String> rows() {
        List<OutlinedText> shown = new ArrayList<OutlinedText>();
        for (OutlinedText text : (OutlinedText[]) StartJobTest.field(TrackRenderer.class,
                AppContext.menuText.mapTrack, "upperLabels")) {
            if (text.visible) shown.add(text);
        }
        shown.sort((a, b) -> a.y - b.y);
        List<String> rows = new ArrayList<String>();
        for (OutlinedText text : shown) rows.add(text.text + "@" + text.y);
        return rows;
    }

    /** Plays a key in the practice list; its rows then come to rest as these three at the heights. */
    private static void scroll(char key, int[] heights, String... texts) {
        press(key);
        final List<String> want = new ArrayList<String>();
        for (int i = 0; i < 3; i++) want.add(texts[i] + "@" + heights[i]);
        Emulator.waitFor(() -> want.equals(rows()), 2000);
        assertEquals(want, rows());
    }

    @Test
    public void menuMovesOpensListsAndGoesBack() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        toMenu();
        press('8');
        assertEquals(1, AppContext.menuManager.positions[1]);
        press('2');
        press('2');
        assertEquals(4, AppContext.menuManager.positions[1]);
        press('5'); // the site row
        assertTrue(Emulator.waitFor(() -> messages.size() > 0, 2000));
        assertTrue(messages.get(0).endsWith(": " + AppContext.serverUrls[1]));
        await(3, "♪４|ﾀｲﾄﾙ");
        press('2');
        press('5'); // the ranking row: locked in the trial, the menu stays
        Emulator.sleep(300);
        await(3, "♪４|ﾀｲﾄﾙ");
        press('8');
        press('8');
        // rows 0-2 open list A, the practice list and the settings; the back key returns
        String[] lists = {"♪４|戻る", "♪４|戻る", "|戻る"};
        for (int row = 0; row < 3; row++) {
            press('5');
            await(row < 2 ? 4 : 5, lists[row]);
            assertEquals(row + 1, AppContext.menuText.pitchDisplay.mode);
            if (row == 1) {
                Emulator.waitFor(() -> rows().size() == 3, 2000);
                List<String> first = rows();
                int[] heights = new int[3];
                for (int i = 0; i < 3; i++) {
                    assertEquals("Drill " + (i + 1), first.get(i).split("@")[0]);
                    heights[i] = Integer.parseInt(first.get(i).split("@")[1]);
                }
                assertTrue(heights[0] < heights[1] && heights[1] < heights[2]);
                press('8');
                press('8');
                scroll('8', heights, "Drill 2", "Drill 3", "Drill 4");
                press('2');
                press('2');
                scroll('2', heights, "Drill 1", "Drill 2", "Drill 3");
                scroll('2', heights, "Drill 8", "Drill 9", "Time Attack");
                scroll('8', heights, "Drill 1", "Drill 2", "Drill 3");
            }
            Emulator.soft(1);
            await(3, "♪４|ﾀｲﾄﾙ");
            press('8');
        }
        Emulator.soft(1);
        assertTrue(Emulator.waitFor(() -> StartJobTest.scene() instanceof SequenceScene, 5000));
    }
}
