/**
 * Mutable holder for two ints and an eight-element int array.
 */
public final class Position2 {
    public int armed;
    public int elapsed;
    public int[] data = new int[8];
}
