/*
 * Drives ConnectionDialog one call at a time: each test writes a key snapshot into
 * AppContext.connection, polls isClosed, and reads the private state and the soft-key labels by
 * reflection. Each dialog is aimed at a local port where Emulator.portal answers, a PortalServer
 * serves a news file, or nothing listens. The asserted paths lead from the yes/no question (state
 * 0) through the check (state 1) to the notice (state 2), the news (state 8) or the connection
 * error (state 4), and end in a close with a true result.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** The subscription check (ConnectionDialog, scene 0) driven frame by frame against the stand-in portal. */
public class PortalTest {
    /**
     * SOFT0 sets bit 0 of softKeys; CONFIRM sets bit 5 of the key masks, for key '5'.
     */
    private static final int SOFT0 = 1, CONFIRM = 1 << 5; // soft key 0 (bit position 0), key '5'

    @BeforeClass
    public static void phone() throws Exception {
        Emulator.device();
    }

    @Test
    public void serverUpAsksChecksShowsNonMemberAndClosesAsTrial() throws Exception {
        ConnectionDialog dialog = dialog(Emulator.portal());
        assertFalse(frame(dialog, 0, 0));
        assertEquals(0, state(dialog));
        assertEquals("はい/いいえ", labels());
        // Soft key 0 answers the question, which moves the dialog into the check, state 1.
        assertFalse(frame(dialog, SOFT0, 0));
        assertEquals(1, state(dialog));
        // refused membership (400), then the news request answers no news (1): the non-member notice
        assertFalse(until(dialog, 2));
        assertFalse(frame(dialog, 0, 0));
        assertTrue(frame(dialog, 0, CONFIRM));
        assertTrue(dialog.getResult());
    }

    @Test
    public void newsFileOfTheServerIsShownThenTheNonMemberNoticeClosesAsTrial() throws Exception {
        File news = File.createTempFile("news", ".txt");
        news.deleteOnExit();
        FileOutputStream out = new FileOutputStream(news);
        // The expected lines below are this text after the leading "0,", split at the slash.
        out.write("0,ニュース 1/line 2".getBytes());
        out.close();
        int port = Emulator.freePort();
        portal.PortalServer.main(new String[] {String.valueOf(port), news.getPath()});
        ConnectionDialog dialog = dialog(port);
        frame(dialog, SOFT0, 0);
        // The dialog is still open at state 8, and updateLines then holds the news lines.
        assertFalse(until(dialog, 8));
        Field lines = ConnectionDialog.class.getDeclaredField("updateLines");
        lines.setAccessible(true);
        assertArrayEquals(new String[] {"ニュース 1", "line 2"}, (String[]) lines.get(dialog));
        // Confirming the news leads on to the notice in state 2, not to a close.
        assertFalse(frame(dialog, 0, CONFIRM));
        assertEquals(2, state(dialog));
        assertFalse(frame(dialog, 0, 0));
        assertTrue(frame(dialog, 0, CONFIRM));
        assertTrue(dialog.getResult());
    }

    @Test
    public void nothingListeningShowsConnectionErrorAndRetryChecksAgain() throws Exception {
        // The port is free, so nothing listens and the check ends in state 4 with the retry and
        // quit labels.
        ConnectionDialog dialog = dialog(Emulator.freePort());
        frame(dialog, SOFT0, 0);
        assertFalse(until(dialog, 4));
        assertEquals("ﾘﾄﾗｲ/終了", labels());
        // Soft key 0 is now retry: the check starts over in state 1 and fails the same way.
        assertFalse(frame(dialog, SOFT0, 0));
        assertEquals(1, state(dialog));
        assertFalse(until(dialog, 4));
    }

    /**
     * One instance is made and shared by every test, and labels reads pendingCommands from it.
     */
    private static GameMidlet midlet;

    // What AppContext.initialize and AppInitializer set up for the dialog, AGES-MNT-URL naming the port
    private static ConnectionDialog dialog(int port) {
        if (midlet == null) midlet = new Main();
        AppContext.connection = new SaveManager();
        AppContext.connection.midlet = midlet;
        String url = "http://127.0.0.1:" + port + "/game";
        AppInfo info = new AppInfo();
        info.display = midlet;
        info.sceneLoader = new HttpDownloader();
        info.title = url + ".certification_vc";
        info.description = url + ".applinews";
        info.subtitle = "1.0.0";
        ConnectionDialog dialog = new ConnectionDialog(info);
        dialog.show(null);
        return dialog;
    }

    // One frame with this input snapshot (soft keys as GameMidlet's softKeyState, keys newly released)
    private static boolean frame(ConnectionDialog dialog, int option, int pressed) {
        // Every field is overwritten on each call, so a frame with zeros clears the keys of the
        // frame before.
        AppContext.connection.softKeys = option;
        AppContext.connection.repeatKeys = pressed;
        AppContext.connection.newKeys = pressed;
        return dialog.isClosed();
    }

    // Frames without keys until the dialog reaches the state; returns whether it closed meanwhile
    private static boolean until(ConnectionDialog dialog, int wanted) throws Exception {
        // After five seconds the assertion fails with the state the dialog is stuck in, and the 10
        // ms pauses space out the frames.
        long end = System.currentTimeMillis() + 5000;
        while (state(dialog) != wanted) {
            assertTrue("state " + state(dialog), System.currentTimeMillis() < end);
            if (frame(dialog, 0, 0)) return true;
            Emulator.sleep(10);
        }
        return false;
    }

    private static int state(ConnectionDialog dialog) throws Exception {
        Field field = ConnectionDialog.class.getDeclaredField("state");
        field.setAccessible(true);
        return field.getInt(dialog);
    }

    private static String labels() throws Exception {
        // The label string joins the two pending commands in slot order, for example はい/いいえ.
        Field field = GameMidlet.class.getDeclaredField("pendingCommands");
        field.setAccessible(true);
        Command[] commands = (Command[]) field.get(midlet);
        return commands[0].getLabel() + "/" + commands[1].getLabel();
    }
}
