public final class Position2 {
    public int x;
    public int y;
    /**
     * Each instance gets its own eight-element array.
     */
    public int[] data = new int[8];
}
