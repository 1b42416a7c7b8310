/**
 * One board cell. Positions are fixed point with 32 << 12 = 131072 per cell, and scales use 4096
 * for 1.0.
 */
public final class Channel {
    /** 0 empty, 1-5 colour, 6 garbage, 7 wall; bit 128 is set while the tile falls. */
    public int type;
    /** Own index into the board, 12 per row. */
    public int index;
    /** Link bits: 1 the cell below (index + 12), 2 above, 4 right, 8 left. */
    public int links;
    /** 0 rest, 1 landed, 2 and 3 preview marks, 4 falling, 5 and 6 clearing, 7 flying. */
    public int state;
    /** Animation program run by PlayerStateUpdater.runState. */
    public int step;
    public int posX;
    public int posY;
    // Registers of the animation program; their use depends on step.
    public int pos;
    public int counter;
    public int delay;
    public int accel;
    /** Garbage landing shake strength, bit 4096 for a full row. */
    public int strength;
    /** Sideways wobble: amplitude, phase and the resulting x offset. */
    public int wobbleAmplitude;
    public int wobblePhase;
    public int offset;
    /** Squash from the tiles above, the tile's own bounce and an extra factor. */
    public int squash;
    public int stretch;
    public int squashScale;
    /** Drawn scale; scaleY is the height, scaleX the width. */
    public int scaleX;
    public int scaleY;
    public int alpha;
    public int rotation;
    public int detune;
}
