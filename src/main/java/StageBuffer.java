public final class StageBuffer {
    public RenderQueue stage;
    public Sprite buffer;

    public StageBuffer(RenderQueue stage) {
        this.stage = stage;
        this.buffer = new Sprite();
    }
}
