/*
 * Drives PhrasePlayer2 directly. load() builds a fresh player with nine silent music phrases whose
 * byte length sets how long they play, and frame() runs the per-frame flush. Reflection reads
 * SoundPlayer2's private tracks and volumes. A queued group takes effect only at the next flush,
 * and playing(group) checks that tracks 0 to 2 are playing phrases group to group+2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import com.jblend.media.smaf.phrase.Phrase;
import com.jblend.media.smaf.phrase.PhraseTrack;

import org.junit.Test;

/** Music groups and the sound settings, as the game calls PhrasePlayer2 and flushes SoundPlayer2 each frame. */
public class SoundTest {
    private PhrasePlayer2 player;

    /** AppInitializer's player with the music phrases StateLoader puts in (a phrase plays 1 ms per byte). */
    private void load(int bytes) {
        AppContext.phrasePlayer = player = new PhrasePlayer2();
        for (int i = 0; i < 9; i++) {
            // The phrase is all zero bytes, so only its length matters: 60000 bytes play for about
            // a minute, while 150 bytes end inside the 250 ms sleeps below.
            player.musicPhrases[i] = new Phrase(new byte[bytes]);
            player.sound.prepare(player.musicPhrases[i]);
        }
    }

    /** What GameMidlet does each frame. */
    private void frame() {
        player.sound.flush();
        player.busy = false;
    }

    private PhraseTrack track(int i) throws Exception {
        Field f = SoundPlayer2.class.getDeclaredField("tracks");
        f.setAccessible(true);
        return ((PhraseTrack[]) f.get(player.sound))[i];
    }

    private boolean playing(int group) throws Exception {
        for (int i = 0; i < 3; i++) {
            // Group g uses phrases g, g+1 and g+2 on tracks 0, 1 and 2; for example, group 6 uses
            // phrases 6, 7 and 8, the last of the nine loaded.
            if (track(i).getPhrase() != player.musicPhrases[group + i] || track(i).getState() != PhraseTrack.PLAYING) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void queuedGroupStartsItsTracksAndTheNextGroupStopsThem() throws Exception {
        load(60000);
        player.queueGroup(0);
        // Queuing alone changes no track; only the flush in frame() starts the group.
        assertFalse(playing(0));
        frame();
        assertTrue(playing(0));
        player.queueGroup(6);
        frame();
        assertTrue(playing(6));
        // Checks four tracks, one more than a group uses, to show that no track still plays phrase
        // 0 after group 6 took over.
        for (int i = 0; i < 4; i++) {
            assertFalse(track(i).getPhrase() == player.musicPhrases[0] && track(i).getState() == PhraseTrack.PLAYING);
        }
    }

    @Test
    public void titleGroupPlaysOnceOthersLoop() throws Exception {
        load(150);
        player.queueGroup(0);
        frame();
        // 250 ms outlasts the 150 ms phrase, so group 0 has stopped at its end, while group 3
        // after the same wait is still playing, so it restarted.
        Emulator.sleep(250);
        frame();
        assertFalse(track(0).getState() == PhraseTrack.PLAYING);
        player.queueGroup(3);
        frame();
        Emulator.sleep(250);
        frame();
        assertTrue(playing(3));
    }

    /** Volume row 0 cycles 4 -> 0 (mute) -> 4 as the soft key and the settings list change it; row 1 is vibration. */
    @Test
    public void settingsApplyToSoundAndVibration() throws Exception {
        load(60000);
        AppContext.vibrator = new Vibrator(null);
        HeaderData settings = new GameState().settings;
        player.queueGroup(3);
        frame();
        // Adding to row 0 at its default 4 wraps it to 0, and the next flush stops the music.
        settings.add(0);
        assertEquals(0, settings.valueAt(0));
        frame();
        assertFalse(track(0).getState() == PhraseTrack.PLAYING);
        player.effectPhrases[1] = new Phrase(new byte[60000]);
        // While muted, an effect request leaves no one-shot playing after the flush.
        player.playSound(1);
        frame();
        assertFalse(player.sound.isOneShotPlaying());
        // Removing from 0 wraps back to 4, and group 3 plays again at the next flush without being
        // queued again.
        settings.remove(0);
        assertEquals(4, settings.valueAt(0));
        frame();
        assertTrue(playing(3));
        settings.set(0, 2);
        Field f = SoundPlayer2.class.getDeclaredField("volumes");
        f.setAccessible(true);
        assertEquals(50, ((int[]) f.get(player.sound))[0]);
        assertTrue(AppContext.vibrator.enabled);
        // Each add on row 1 toggles the vibrator: on, then off, then on again.
        settings.add(1);
        assertFalse(AppContext.vibrator.enabled);
        settings.add(1);
        assertTrue(AppContext.vibrator.enabled);
    }
}
