/**
 * Pairs a RenderQueue with a Sprite created by the constructor.
 */
public final class StageBuffer {
    public RenderQueue queue;
    public Sprite sprite;

    public StageBuffer(RenderQueue queue) {
        this.queue = queue;
        this.sprite = new Sprite();
    }
}
