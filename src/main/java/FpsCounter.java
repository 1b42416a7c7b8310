/**
 * Counts updateAll calls and, about once a second, stores the count as fps and updates maxFps and
 * minFps; drawAll draws nothing.
 */
public final class FpsCounter extends ChannelGroup
{
    private int frameCount;
    private int fps;
    private int maxFps;
    private int minFps;
    private long lastSampleTime;

    public FpsCounter()
    {
        super(0, null);
    }

    public final void updateAll()
    {
        this.frameCount++;

        long now = System.currentTimeMillis();
        // lastSampleTime starts at 0, so the first call takes a sample at once and gives fps 1.
        if (now > this.lastSampleTime + 1000L)
        {
            this.fps = this.frameCount;
            this.frameCount = 0;
            this.lastSampleTime = now;
            if (this.maxFps < this.fps)
                this.maxFps = this.fps;
            if (this.minFps > this.fps)
                this.minFps = this.fps;
        }
    }

    public final void drawAll(DrawContext ctx) {}
}
