public final class Tables {
    /**
     * The flag array lengths match entryCounts entries 0, 2 and 4: 5, 10 and 2.
     */
    public static final int[] entryCounts = new int[]{5, 7, 10, 3, 2};
    public static final boolean[] flagsOne;
    public static final boolean[] flagsTwo;
    public static final boolean[] flagsThree;

    static {
        boolean[] one = new boolean[5];
        one[3] = true;
        flagsOne = one;
        boolean[] two = new boolean[10];
        two[3] = true;
        two[4] = true;
        two[5] = true;
        two[6] = true;
        two[7] = true;
        two[8] = true;
        flagsTwo = two;
        boolean[] three = new boolean[2];
        three[1] = true;
        flagsThree = three;
    }
}
