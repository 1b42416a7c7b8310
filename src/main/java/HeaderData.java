import java.io.IOException;

/**
 * The settings at the head of the save, one byte per row: 0 sound volume (0 mute, 1-4), 1
 * vibration (0 on, 1 off), 2 key layout (a DirectionInput row). Persisted as 8 bytes.
 */
public final class HeaderData implements Persistable {
    // Number of values of each row.
    public static final int[] valueCounts = {5, 2, 4};
    private final byte[] rows = new byte[8];

    HeaderData() {
        rows[0] = 4;
    }

    public final int valueAt(int row) {
        return rows[row];
    }

    public final void set(int row, int value) {
        rows[row] = (byte) value;
        apply();
    }

    public final void add(int row) {
        set(row, (rows[row] + 1) % valueCounts[row]);
    }

    public final void remove(int row) {
        set(row, (rows[row] + valueCounts[row] - 1) % valueCounts[row]);
    }

    /**
     * Hands volume and vibration to the sound player and the vibrator. Volume 4 is the player's
     * default track volume of 100.
     */
    public final void apply() {
        SoundPlayer2 sound = AppContext.phrasePlayer.sound;
        int volume = rows[0] * 25;
        sound.setMuted(volume == 0);
        for (int i = 0; i < SoundPlayer2.TRACK_COUNT; i++) {
            sound.setTrackVolume(i, volume);
        }
        sound.setAudioVolume(volume);
        AppContext.vibrator.enabled = rows[1] == 0;
    }

    public final void read(ResourceDataInput in) throws IOException {
        in.readFully(rows);
    }

    public final void write(DataSaveStream out) throws IOException {
        out.write(rows);
    }
}
