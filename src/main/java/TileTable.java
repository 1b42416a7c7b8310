/**
 * Holds two fixed tables. LENGTHS has 14 entries that sum to 54. LOOKUP has 48 entries. Index 0
 * stays 0, indexes 1..9 map to themselves, and 10 also gives 9. Indexes 12 and 13 give 10 and 11,
 * 14..16 give 101..103, and 18 gives 104. Indexes 19..21 give 12..14, 22 and 23 give 18 and 19, 24
 * gives 15, and 46 gives 23. Indexes 11, 17, 25..45 and 47 hold -1, and no other entry is
 * negative.
 */
public final class TileTable {
    public static final int[] LENGTHS = new int[]{10, 1, 6, 2, 1, 2, 1, 1, 2, 15, 4, 4, 1, 4};
    public static final int[] LOOKUP = new int[48];

    static {
        TileTable.LOOKUP[1] = 1;
        TileTable.LOOKUP[2] = 2;
        TileTable.LOOKUP[3] = 3;
        TileTable.LOOKUP[4] = 4;
        TileTable.LOOKUP[5] = 5;
        TileTable.LOOKUP[6] = 6;
        TileTable.LOOKUP[7] = 7;
        TileTable.LOOKUP[8] = 8;
        TileTable.LOOKUP[9] = 9;
        TileTable.LOOKUP[10] = 9;
        TileTable.LOOKUP[11] = -1;
        TileTable.LOOKUP[12] = 10;
        TileTable.LOOKUP[13] = 11;
        TileTable.LOOKUP[14] = 101;
        TileTable.LOOKUP[15] = 102;
        TileTable.LOOKUP[16] = 103;
        TileTable.LOOKUP[17] = -1;
        TileTable.LOOKUP[18] = 104;
        TileTable.LOOKUP[19] = 12;
        TileTable.LOOKUP[20] = 13;
        TileTable.LOOKUP[21] = 14;
        TileTable.LOOKUP[22] = 18;
        TileTable.LOOKUP[23] = 19;
        TileTable.LOOKUP[24] = 15;
        TileTable.LOOKUP[25] = -1;
        TileTable.LOOKUP[26] = -1;
        TileTable.LOOKUP[27] = -1;
        TileTable.LOOKUP[28] = -1;
        TileTable.LOOKUP[29] = -1;
        TileTable.LOOKUP[30] = -1;
        TileTable.LOOKUP[31] = -1;
        TileTable.LOOKUP[32] = -1;
        TileTable.LOOKUP[33] = -1;
        TileTable.LOOKUP[34] = -1;
        TileTable.LOOKUP[35] = -1;
        TileTable.LOOKUP[36] = -1;
        TileTable.LOOKUP[37] = -1;
        TileTable.LOOKUP[38] = -1;
        TileTable.LOOKUP[39] = -1;
        TileTable.LOOKUP[40] = -1;
        TileTable.LOOKUP[41] = -1;
        TileTable.LOOKUP[42] = -1;
        TileTable.LOOKUP[43] = -1;
        TileTable.LOOKUP[44] = -1;
        TileTable.LOOKUP[45] = -1;
        TileTable.LOOKUP[46] = 23;
        TileTable.LOOKUP[47] = -1;
    }
}
