/**
 * Constant integer tables: four rows of five in stageGrid, two rows of ten in tileGrid, three
 * optionTextBase entries and two two-entry palette rows.
 */
public final class StageTables
{
    public static final int[][] stageGrid =
        {
            {0, 1, 2, 3, 4},
            {0, 1, 2, 5, 4},
            {0, 1, 2, 6, 7},
            {0, 1, 2, 8, 7},
        };

    public static final int[][] tileGrid =
        {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {0, 1, 2, 10, 11, 12, 13, 14, 15, 16},
        };

    public static final int[] optionTextBase =
        {3, 8, 10};

    public static final int[][] palette =
        {
            {0, 1},
            {0, 2},
        };
}
