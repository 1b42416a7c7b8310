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
        AppContext.recordStores = new RecordStorage[] {new RecordStorage(0), new RecordStorage(1)};
        AppContext.phrasePlayer = new PhrasePlayer2();
        AppContext.vibrator = new Vibrator(null);
    }

    /** StateLoader: the record, if any, over a fresh GameState. */
    private static GameState load() {
        GameState state = new GameState();
        byte[] bytes = AppContext.recordStores[1].loadRecord(0);
        if (bytes != null && bytes.length != 0) {
            Serializer.deserializeFrom(state, bytes);
        }
        return state;
    }

    @Test
    public void savedSettingClearedStageAndBestTimeReadBack() {
        GameState state = new GameState();
        state.data.set(2, 3);
        state.data.add(1);
        state.inventory.setValue(1, 5);
        state.settings.records[2].value = 61234;
        state.settings.records[2].active = true;
        state.settings.records[3].active = false;
        state.save();
        state.data.set(2, 1);
        state.save();
        GameState read = load();
        assertEquals(4, read.data.valueAt(0));
        assertEquals(1, read.data.valueAt(1));
        assertEquals(1, read.data.valueAt(2));
        assertTrue(ByteUtil.readFlag(read.inventory.slots[1], 5));
        assertFalse(ByteUtil.readFlag(read.inventory.slots[0], 5));
        assertEquals(61234, read.settings.getScore(2));
        assertTrue(read.settings.isCleared(2));
        assertFalse(read.settings.isCleared(3));
        assertEquals(new GameState().settings.getScore(3), read.settings.getScore(3));
    }

    @Test
    public void missingStoreGivesDefaults() throws Exception {
        try {
            RecordStore.deleteRecordStore("1_0");
        } catch (Exception e) {
            // not there yet
        }
        assertNull(AppContext.recordStores[1].loadRecord(0));
        GameState read = load();
        GameState fresh = new GameState();
        for (int row = 0; row < 3; row++) {
            assertEquals(fresh.data.valueAt(row), read.data.valueAt(row));
        }
        assertEquals(4, read.data.valueAt(0));
        assertEquals(0, read.inventory.slots[0][0]);
        assertEquals(fresh.settings.getScore(0), read.settings.getScore(0));
    }
}
