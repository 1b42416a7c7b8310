import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.jblend.media.smaf.phrase.PhraseTrack;

/**
 * Jobs 1 and 9 in one run, in the trial the stand-in server gives: the start reaches the title,
 * then the title's quit key saves and leads to the trial notice, whose quit key ends the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobTest {
    /** A private field of the game, for state it keeps to itself. */
    static Object field(Class<?> owner, Object object, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The current scene; null before the scene stack exists or while a transition has popped it. */
    static Scene scene() {
        try {
            return AppContext.sceneStack.peek();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The labels of the soft keys the phone shows, "left|right". */
    static String labels() {
        Command[] commands = (Command[]) field(GameMidlet.class, AppContext.app, "activeCommands");
        return (commands[0] == null ? null : commands[0].getLabel()) + "|"
                + (commands[1] == null ? null : commands[1].getLabel());
    }

    /**
     * Starts the game, plays the subscription check through the non-member notice to the title and
     * waits for its "press key" sprite.
     */
    static void toTitle() throws Exception {
        Emulator.startGame(Emulator.portal());
        assertTrue(Emulator.waitFor(() -> scene() instanceof SceneLoader && "はい|いいえ".equals(labels()), 10000));
        Emulator.soft(0);
        assertTrue(Emulator.waitFor(() -> (Integer) field(ConnectionDialog.class, AppContext.connectionDialog, "state") == 2, 10000));
        Emulator.key('5');
        assertTrue(Emulator.waitFor(() -> scene() instanceof SequenceScene && "♪４|終了".equals(labels()), 10000));
        Sprite[] sprites = (Sprite[]) field(CursorMenuState.class, AppContext.titleLogo, "logos");
        assertTrue(Emulator.waitFor(() -> sprites[1].getIndex() == 1, 5000));
    }

    @Test
    public void job1StartReachesTheTrialTitle() throws Exception {
        toTitle();
        assertTrue(AppContext.isPaused); // the trial flag
        // title music group 0 (PhrasePlayer2.queueGroup(0) plays musicPhrases 0-2) and the trial logo
        PhraseTrack[] tracks = (PhraseTrack[]) field(SoundPlayer2.class, AppContext.phrasePlayer.sound, "tracks");
        assertSame(AppContext.phrasePlayer.musicPhrases[0], tracks[0].getPhrase());
        Sprite[] logo = (Sprite[]) field(CursorMenuState.class, AppContext.titleLogo, "logos");
        assertEquals(2, logo[0].getIndex());
    }

    @Test
    public void job9QuitSavesAndEndsThroughTheTrialNotice() throws Exception {
        Emulator.soft(0); // the volume key: 4 -> mute, so the save differs from a fresh state
        assertTrue(Emulator.waitFor(() -> "♪×|終了".equals(labels()), 2000));
        Emulator.soft(1);
        assertTrue(Emulator.waitFor(() -> scene() instanceof MenuScene && "ｻｲﾄへ|終了".equals(labels()), 5000));
        assertEquals(0, AppContext.lastKey);
        Emulator.soft(1);
        assertTrue(Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != AppContext.app, 3000));
        // the save the next start reads (StateLoader) holds the muted volume
        GameState restored = new GameState();
        Serializer.deserializeFrom(restored, AppContext.recordStores[1].loadRecord(0));
        assertEquals(0, restored.settings.valueAt(0));
    }
}
