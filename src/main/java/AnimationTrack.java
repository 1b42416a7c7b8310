/**
 * Plays a two-level animation made of positions, each of which runs through frameCount frames;
 * subclasses read both counts from the selected data block. update moves the frame one step in the
 * current direction. When the frame steps past either end of its range, it wraps and the position
 * advances by one, so the position counts up in both directions. When the position reaches
 * positionCount, finished is set and the frame is held at the end frame. markDone sets state to 2,
 * and clearState returns it to 0.
 */
public abstract class AnimationTrack extends Widget
{
    private ResourceBundle data;
    private int index;
    private int positionCount;
    private int state;
    private int frameCount;
    private int position;
    private boolean reverse;
    private int frame;
    private boolean finished;

    public AnimationTrack()
    {
        this.clearState();
    }

    public final void setData(ResourceBundle bundle)
    {
        this.data = bundle;
    }

    public final ResourceBundle getData()
    {
        return this.data;
    }

    /**
     * setData must come first. readPositionCount gives the number of positions, readFrameCount
     * the frames per position; position, frame and finished restart.
     */
    public final void setIndex(int idx)
    {
        // Throws NullPointerException if setData has not been called, and
        // ArrayIndexOutOfBoundsException if idx is outside dataBlocks.
        byte[] animTable = this.data.dataBlocks[idx];
        this.index = idx;
        // Both counts are cached here, so replacing the bundle later has no effect until setIndex
        // runs again.
        this.positionCount = this.readPositionCount(animTable);
        this.frameCount = this.readFrameCount(animTable);
        this.position = 0;
        this.frame = 0;
        this.finished = false;
    }

    public final int getIndex()
    {
        return this.index;
    }

    public final int getFrameCount()
    {
        return this.frameCount;
    }

    public final void setTrack(int index, int position)
    {
        // setFrame(0) still moves the position when frameCount is 0: 0 >= 0 takes the wrap branch
        // and calls setPosition(position + 1).
        this.setIndex(index);
        this.setPosition(position);
        this.setFrame(0);
    }

    public final void markDone()
    {
        this.state = 2;
    }

    public final int getState()
    {
        return this.state;
    }

    public final boolean isFinished()
    {
        return this.finished;
    }

    public final void setReverse(boolean flag)
    {
        this.reverse = flag;
    }

    public final boolean isReverse()
    {
        return this.reverse;
    }

    public final int getPosition()
    {
        return this.position;
    }

    public final void setPosition(int pos)
    {
        this.position = pos;
        // positionCount 0 never finishes. Once position reaches positionCount, it is clamped and the
        // track holds the end frame for its direction: last frame forward, frame 0 in reverse.
        if (this.positionCount != 0 && this.position >= this.positionCount)
        {
            this.finished = true;
            this.position = this.positionCount;
            if (this.reverse)
            {
                this.frame = 0;
                return;
            }
            else
            {
                // With frameCount 0 this leaves frame at -1.
                this.frame = this.frameCount - 1;
                return;
            }
        }
        // Any in-range position clears finished, so setPosition(0) restarts a finished track.
        this.finished = false;
    }

    public final int getFrame()
    {
        return this.frame;
    }

    public final void setFrame(int frame)
    {
        // Forward wrap example: with frameCount 4, frame 3 becomes setFrame(4), which gives frame
        // 0 and position + 1.
        if (frame >= this.frameCount)
        {
            this.frame = 0;
            this.setPosition(this.position + 1);
            return;
        }
        if (frame < 0)
        {
            // Reverse wrap example: with frameCount 4, frame 0 becomes setFrame(-1), which gives
            // frame 3; the position still goes up by one.
            this.frame = this.frameCount - 1;
            this.setPosition(this.position + 1);
            return;
        }
        this.frame = frame;
    }

    public abstract int readPositionCount(byte[] anim);

    public abstract int readFrameCount(byte[] anim);

    public void reset()
    {
        this.clearState();
        super.reset();
    }

    public void update()
    {
        // A finished track stays finished: stepping forward from the last frame wraps, calls
        // setPosition(positionCount + 1), and that is clamped back to the end frame.
        if (this.reverse)
        {
            this.setFrame(this.frame - 1);
        }
        else
        {
            this.setFrame(this.frame + 1);
        }
    }

    private void clearState()
    {
        // data is left alone, so after reset the bundle stays bound and only setIndex is needed.
        this.index = 0;
        this.positionCount = 0;
        this.frameCount = 0;
        this.position = 0;
        this.frame = 0;
        this.state = 0;
        this.finished = false;
        this.reverse = false;
    }
}
