import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jblend.graphics.j3d.Texture;
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The resource files /f1 .. /f13 loaded with the commands of the scenes that load them, and the
 * stage scripts of /f2 run in ScriptInterpreter. A file that fails to load keeps the loader
 * retrying, so the wait for the load to end fails.
 */
public class ResourceFilesTest {
    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.device();
        AppContext.commandPlayer = new CommandPlayer(new ResourceLoader(Main.class));
        AppContext.graphicsHost = new FontSurface();
        AppContext.stageScripts = new Buffers(null);
        AppContext.stringTable = new StringTable(null);
        AppContext.soundResources = new ResourceHolder(null);
    }

    private static void awaitLoad() {
        assertTrue("load ended", Emulator.waitFor(() -> !AppContext.commandPlayer.isLoading(), 10000));
    }

    /** Entries from .. to-1 all hold a value of the type. */
    private static void assertFilled(Object[] values, int from, int to, Class<?> type) {
        for (int i = from; i < to; i++) {
            assertTrue(type.getSimpleName() + " at " + i, type.isInstance(values[i]));
        }
    }

    @Test(timeout = 30000)
    public void bootFilesLoadIntoEverySlotStateLoaderReads() {
        new StateLoader().onEnter();
        awaitLoad();
        assertFilled(AppContext.stageScripts.buffer.slots, 0, 52, byte[].class);
        assertFilled(AppContext.stringTable.table.slots, 0, 45, byte[].class);
        Object[] phrases = AppContext.soundResources.phrases.slots;
        assertFilled(phrases, 0, 9, Phrase.class);
        assertFilled(phrases, 9, 16, AudioPhrase.class);
        // 25 of the 54 blocks after them are loaded; the other groups are skipped.
        assertFilled(phrases, 16, 41, Phrase.class);
        assertNull(phrases[41]);
    }

    @Test(timeout = 30000)
    public void menuFilesLoadIntoTheirBundles() {
        MessageBox box = new MessageBox(AppContext.graphicsHost, null);
        RenderPipeline menu = new RenderPipeline(AppContext.graphicsHost, null);
        box.prepare(AppContext.commandPlayer);
        menu.prepare(AppContext.commandPlayer);
        AppContext.commandPlayer.startLoading();
        awaitLoad();
        box.load();
        assertFilled(box.mainChannel.dataBlocks, 0, 2, byte[].class);
        assertFilled(box.mainChannel.sprites, 0, 1, byte[].class);
        assertFilled(box.mainChannel.slots, 0, 2, Image.class);
        // f9 block 0 is also the licence dialog's background (SceneLoader).
        assertEquals(240, ((Image) box.mainChannel.slots[0]).getWidth());
        assertEquals(240, ((Image) box.mainChannel.slots[0]).getHeight());
        assertFilled(box.auxChannel.dataBlocks, 0, 5, byte[].class);
        assertFilled(box.auxChannel.sprites, 0, 1, byte[].class);
        assertFilled(box.auxChannel.slots, 0, 2, Texture.class);
        assertFilled(menu.slotTable.slots, 0, 51, byte[].class);
        assertFilled(menu.slotTable.slots, 51, 55, Texture.class);
    }

    @Test(timeout = 30000)
    public void playFilesLoadInBothModes() {
        AppContext.hudResources = new GameResources(AppContext.graphicsHost, null);
        AppContext.playResources = new GameContext(AppContext.graphicsHost, null);
        AppContext.courseState = new CounterState();
        AppContext.connection = new SaveManager();
        AppContext.connection.midlet = new Main();
        for (int mode = 0; mode < 2; mode++) {
            AppContext.courseState.mode = mode;
            new LoadingScreen().onEnter();
            awaitLoad();
            assertFilled(AppContext.hudResources.slotTable.slots, 0, 18, byte[].class);
            assertFilled(AppContext.hudResources.slotTable.slots, 18, 24, Image.class);
            assertFilled(AppContext.playResources.slotTable.slots, 0, 370, byte[].class);
            assertFilled(AppContext.playResources.slotTable.slots, 370, 377, Texture.class);
        }
    }

    /** One frame of PlayStateMachine's script step and drill check. */
    private static void frame(ScriptInterpreter script) {
        if (script.blockLevel > 0 && script.blockEnded) {
            if (--script.blockLevel == 0) {
                script.blockEnded = false;
            }
        } else {
            script.runBlock();
        }
        DrillChecker.runDrillCheck();
    }

    /**
     * Each script as LoadingScreen starts it (main, phase_player_init), then one turn that links a
     * 7-chain (phase_fall_start, phase_chain_start, phase_chain_end) and comes to rest: every stage
     * ends, cleared (a plain or time-attack stage by its main label, a drill by DrillChecker's
     * drill_com_succeed), except the course starts 50 and 51, which only end. Each of its other
     * labels, run on its own, reaches its return.
     */
    @Test(timeout = 60000)
    public void stageScriptsRunTheirLabelsToReturn() {
        new StateLoader().onEnter();
        awaitLoad();
        for (int i = 0; i < 52; i++) {
            byte[] text = (byte[]) AppContext.stageScripts.buffer.slots[i];
            AppContext.playerState = new GameState2();
            AppContext.courseState = new CounterState();
            AppContext.courseState.mode = 1;
            AppContext.drillState = 0;
            ScriptInterpreter script = AppContext.scriptInterpreter = new ScriptInterpreter();
            script.script = text;
            script.reset();
            script.setPhase(0);
            script.setPhase(1);
            script.setPhase(3);
            for (int link = 0; link < 7; link++) {
                script.setPhase(5);
            }
            script.setPhase(6);
            AppContext.playerState.turnState = 27;
            for (int f = 0; f < 1000 && !AppContext.courseState.stageEnded; f++) {
                frame(script);
            }
            assertTrue("script " + i + " ended", AppContext.courseState.stageEnded && script.scriptFinished);
            assertEquals("script " + i + " cleared", i < 50 ? 1 : 0, AppContext.playerState.status & 1);
            Matcher label = Pattern.compile(":(\\w+)").matcher(new String(text));
            while (label.find()) {
                if (!label.group(1).equals("main")) {
                    script.reset();
                    script.enterLabel(label.group(1));
                    for (int f = 0; f < 1000 && !script.scriptFinished; f++) {
                        frame(script);
                    }
                    assertTrue("script " + i + " " + label.group(1), script.scriptFinished);
                }
            }
        }
    }
}
