import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: MicroEmulator's headless phone in this JVM (display, fonts, record stores in memory,
 * HTTP), the stand-in portal server, and the game started on them as the start command does, with
 * keys played into it. The game keeps its state in statics, so a test class starts it at most once.
 */
public final class Emulator {
    public interface Condition {
        boolean met();
    }

    private static Common common;
    private static int portalPort;

    private Emulator() {
    }

    /** The phone without a MIDlet, for tests that build the game's parts themselves. */
    public static synchronized void device() throws Exception {
        if (common == null) {
            common = boot(new ArrayList<String>());
        }
    }

    /** Starts the stand-in portal server once; returns its port. */
    public static synchronized int portal() throws Exception {
        if (portalPort == 0) {
            portalPort = freePort();
            portal.PortalServer.main(new String[] {String.valueOf(portalPort)});
        }
        return portalPort;
    }

    /** A port of this machine that nothing listens on. */
    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Starts the game (MIDlet Main) with the descriptor's AGES-MNT-URL pointing at the given port. */
    public static synchronized void startGame(int port) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Puzzle,,Main\nMIDlet-Name: Puzzle\nMIDlet-Vendor: Puzzle developers\n"
                + "MIDlet-Version: 1.0.0\nAPP-VERSION: 1.0.0\nAGES-MNT-URL: http://127.0.0.1:" + port + "/\n");
        out.close();
        common = boot(new ArrayList<String>(Arrays.asList("--appclassloader", "system",
                "--propertiesjad", jad.getPath(), "Main")));
        common.initMIDlet(true);
    }

    private static Common boot(List<String> extra) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "emulator/device.xml"));
        args.addAll(extra);
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        return emulator;
    }

    /** Waits up to the given time for the condition; returns whether it was met. */
    public static boolean waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key (a key code such as '5', or a game action's code), a few frames apart. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        sleep(120);
        display().keyReleased(keyCode);
        sleep(120);
    }

    /** Presses soft key 0 (left) or 1 (right): the command whose priority is that index. */
    public static void soft(int index) {
        display().commandAction(new Command("", Command.SCREEN, index), display().getCurrent());
        sleep(150);
    }
}
