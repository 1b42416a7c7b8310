/**
 * Eleven fixed offsets with index 0 left at 0. Indexes 1..8 step by 3 from 4, then the steps are 2
 * and 5.
 */
public final class OffsetTable {
    public static final int[] OFFSETS = new int[11];

    static {
        OFFSETS[1] = 4;
        OFFSETS[2] = 7;
        OFFSETS[3] = 10;
        OFFSETS[4] = 13;
        OFFSETS[5] = 16;
        OFFSETS[6] = 19;
        OFFSETS[7] = 22;
        OFFSETS[8] = 25;
        OFFSETS[9] = 27;
        OFFSETS[10] = 32;
    }
}
