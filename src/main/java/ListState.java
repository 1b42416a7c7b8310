/**
 * Control state of the falling piece.
 */
public final class ListState {
    /** Key bits of this frame, set by DirectionInput.collectFlags. */
    public int flags;
    public int dx;
    public int dy;
    /** Orientation 0..3, and the turn animation phase 0..15 (four steps per quarter turn). */
    public int dir;
    public int phase;
    /** Turn, kick and lift bits of the running animation. */
    public int action;
    /** Fall: rows pending in 16.16, and the amount added each frame. */
    public int accumulator;
    public int rate;
    /** Horizontal slide: frames left and the pixel step per frame. */
    public int countdown;
    public int stepDelta;
    public int stepCount;
    public int runLength;
    public int idleCount;
    public int subIndex;
    public int targetPos;
    public int[] counters = new int[2];
}
