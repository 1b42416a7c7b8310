public final class PatternTables {
    public static final int[][] actions = {
            {0, 1, 2}, {1, 2}, {0, 1, 2}, {3, 2}, {4, 1, 2}, {4, 2}
    };
    /**
     * Each length must equal the size of the matching actions and labels rows.
     */
    public static final int[] lengths = {3, 2, 3, 2, 3, 2};
    public static final int[][] labels = {
            {0x1f, 0x20, 0x21}, {0x20, 0x22}, {0x1f, 0x20, 0x24}, {0x23, 0x24}, {0x25, 0x20, 0x22}, {0x25, 0x22}
    };
}
