/*
 * Saves five timer records, a four-byte date and a 63-byte trailer as one record through
 * Persistable. write packs each record's value, elapsed and frame into recordBytes, then writes
 * recordBytes, date and trailer in that order; read reverses this. The trailer is read and written
 * back unchanged. A new instance has a zero date and five timers all started with the same value.
 */
import java.io.IOException;

public final class SaveData
        implements Persistable {
    private final byte[] recordBytes = new byte[61];
    private final byte[] trailer = new byte[63];
    public final byte[] date = new byte[4];
    public TimerState[] records = new TimerState[5];

    SaveData() {
        int i = 0;
        while (i < 5) {
            this.records[i] = new TimerState();
            ++i;
        }
        this.setDate(0, 0, 0);
        i = 0;
        while (i < 5) {
            this.records[i].start(1464240);
            ++i;
        }
    }

    public final int getBestTime(int index) {
        return this.records[index].value;
    }

    public final boolean isUnsent(int index) {
        return this.records[index].active;
    }

    /**
     * Year is stored little-endian in bytes 0..1. Month and day keep only their low 8 bits.
     */
    public final void setDate(int year, int month, int day) {
        byte[] barr = this.date;
        barr[0] = (byte) year;
        barr[1] = (byte) (year >> 8);
        this.date[2] = (byte) month;
        this.date[3] = (byte) day;
    }

    @Override
    public final void read(ResourceDataInput dis) throws IOException {
        // Order must match write: recordBytes, then date, then trailer.
        dis.readFully(this.recordBytes);
        dis.readFully(this.date);
        dis.readFully(this.trailer);
        int i = 0;
        while (i < 5) {
            TimerState timer = this.records[i];
            byte[] barr = this.recordBytes;
            // Record i takes 12 bytes starting at 12*i+1, so record 4 starts at 49 and its frame
            // field at 57; this fits the 61-byte array.
            int base = 12 * i + 1;
            timer.value = ByteUtil.readInt(barr, base);
            timer.elapsed = ByteUtil.readInt(barr, base + 4);
            timer.frame = ByteUtil.readInt(barr, base + 8);
            // The active flag is looked up by record index i, matching the setBit and clearBit
            // calls in write.
            timer.active = ByteUtil.readFlag(barr, i);
            ++i;
        }
    }

    @Override
    public final void write(DataSaveStream dos) throws IOException {
        int i = 0;
        while (i < 5) {
            TimerState timer = this.records[i];
            byte[] barr = this.recordBytes;
            int base = 12 * i + 1;
            ByteUtil.writeInt(barr, base, timer.value);
            ByteUtil.writeInt(barr, base + 4, timer.elapsed);
            ByteUtil.writeInt(barr, base + 8, timer.frame);
            // The flag bit is cleared as well as set, so a flag left over from an earlier read
            // does not survive a write.
            if (timer.active) {
                ByteUtil.setBit(barr, i);
            } else {
                ByteUtil.clearBit(barr, i);
            }
            ++i;
        }
        dos.write(this.recordBytes);
        dos.write(this.date);
        dos.write(this.trailer);
    }

    public static String formatTime(int frame) {
        String suffix = "";
        // frame / 10 gives hundredths of a second. For example, 75320 gives 7532, which is 1
        // minute, 15 seconds and 32 hundredths, formatted as "1:15:32".
        int totalUnits = frame / 10;
        int mins = totalUnits / 100 / 60;
        int secs = totalUnits / 100 % 60;
        int cents = totalUnits % 100;
        // Hundredths and seconds are padded to two digits but minutes are not. The result is built
        // from right to left, and the empty suffix adds nothing.
        String result = cents < 10 ? new StringBuffer(":0").append(cents).append(suffix).toString() : new StringBuffer(":").append(cents).append(suffix).toString();
        result = secs < 10 ? new StringBuffer(":0").append(secs).append(result).toString() : new StringBuffer(":").append(secs).append(result).toString();
        result = new StringBuffer().append(mins).append(result).toString();
        return result;
    }
}
