/*
 * Checks that GameState.save() writes a record that a fresh GameState can be filled from through
 * Serializer, and that an absent record leaves the defaults. Before each test, setUp prepares the
 * emulator device and the AppContext stores, phrase player and vibrator. load() reads the record
 * the way the start-up loader does. The first test saves twice, so the read-back must show the
 * later save, and the second test deletes the store before reading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The save record ("1_0"): GameState written by save() and read back as StateLoader reads it. */
public class SaveTest {
    @Before
    public void setUp() throws Exception {
        Emulator.device();
        // Store index 1 is the one load() reads back, so it is where save() must have written;
        // index 0 is created but not read here.
        AppContext.recordStores = new RecordStorage[] {new RecordStorage(0), new RecordStorage(1)};
        AppContext.phrasePlayer = new PhrasePlayer2();
        AppContext.vibrator = new Vibrator(null);
    }

    /** StateLoader: the record, if any, over a fresh GameState. */
    private static GameState load() {
        GameState state = new GameState();
        byte[] bytes = AppContext.recordStores[1].loadRecord(0);
        // A null or empty record means nothing was saved, and the fresh GameState's defaults are
        // returned untouched.
        if (bytes != null && bytes.length != 0) {
            Serializer.deserializeFrom(state, bytes);
        }
        return state;
    }

    @Test
    public void savedSettingClearedStageAndBestTimeReadBack() {
        GameState state = new GameState();
        state.settings.set(2, 3);
        state.settings.add(1);
        // Marks flag bit 5 in slot 1 only; the read-back checks bit 5 is set there and still clear
        // in slot 0.
        state.progress.markCleared(1, 5);
        state.ranking.records[2].value = 61234;
        state.ranking.records[2].active = true;
        // The active flag is what isUnsent reports after the round trip: record 2, set active,
        // reads as unsent, and record 3, cleared, does not.
        state.ranking.records[3].active = false;
        state.save();
        // Row 2 is changed and saved again after the first save, so reading 1 rather than 3 shows
        // the second save replaced the first.
        state.settings.set(2, 1);
        state.save();
        GameState read = load();
        assertEquals(4, read.settings.valueAt(0));
        assertEquals(1, read.settings.valueAt(1));
        assertEquals(1, read.settings.valueAt(2));
        assertTrue(ByteUtil.readFlag(read.progress.slots[1], 5));
        assertFalse(ByteUtil.readFlag(read.progress.slots[0], 5));
        assertEquals(61234, read.ranking.getBestTime(2));
        assertTrue(read.ranking.isUnsent(2));
        assertFalse(read.ranking.isUnsent(3));
        // Record 3's best time was never touched, so it must come back equal to a fresh state's
        // default.
        assertEquals(new GameState().ranking.getBestTime(3), read.ranking.getBestTime(3));
    }

    @Test
    public void missingStoreGivesDefaults() throws Exception {
        try {
            // The exception is ignored when the store does not exist yet, so the test runs the
            // same on a clean emulator.
            RecordStore.deleteRecordStore("1_0");
        } catch (Exception e) {
            // not there yet
        }
        // With the store gone there is no record 0, which sends load() down its defaults path.
        assertNull(AppContext.recordStores[1].loadRecord(0));
        GameState read = load();
        GameState fresh = new GameState();
        for (int row = 0; row < 3; row++) {
            assertEquals(fresh.settings.valueAt(row), read.settings.valueAt(row));
        }
        assertEquals(4, read.settings.valueAt(0));
        assertEquals(0, read.progress.slots[0][0]);
        assertEquals(fresh.ranking.getBestTime(0), read.ranking.getBestTime(0));
    }
}
