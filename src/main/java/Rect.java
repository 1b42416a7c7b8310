public final class Rect {
    /**
     * Edges of a box. Nothing here keeps left <= right or top <= bottom.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}
