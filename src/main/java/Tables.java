/**
 * Static lookup data built once at class load: five counts and three boolean arrays, whose true
 * entries are index 3 of lockedRows0, indices 3 to 8 of lockedRows2 and index 1 of lockedRows4.
 */
public final class Tables {
    /**
     * The flag array lengths match entryCounts entries 0, 2 and 4: 5, 10 and 2.
     */
    public static final int[] entryCounts = new int[]{5, 7, 10, 3, 2};
    public static final boolean[] lockedRows0;
    public static final boolean[] lockedRows2;
    public static final boolean[] lockedRows4;

    static {
        lockedRows0 = new boolean[5];
        lockedRows0[3] = true;
        lockedRows2 = new boolean[10];
        lockedRows2[3] = true;
        lockedRows2[4] = true;
        lockedRows2[5] = true;
        lockedRows2[6] = true;
        lockedRows2[7] = true;
        lockedRows2[8] = true;
        lockedRows4 = new boolean[2];
        lockedRows4[1] = true;
    }
}
