/**
 * Owns a fixed array of RenderQueue cells, each built with its own pool size taken from poolSizes
 * by index, so poolSizes must hold at least cellCount entries. resetAll, updateAll and drawAll
 * each pass the call to every cell in index order.
 */
public abstract class ChannelGroup {
    public final RenderQueue[] cells;
    private final int count;

    public ChannelGroup(int cellCount, int[] poolSizes) {
        this.count = cellCount;
        this.cells = new RenderQueue[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.cells[i] = new RenderQueue(poolSizes[i]);
        }
    }

    public final void resetAll() {
        for (int i = 0; i < this.count; ++i) {
            this.cells[i].reset();
        }
    }

    public void updateAll() {
        for (int i = 0; i < this.count; ++i) {
            // update runs update on the active widgets of each cell.
            this.cells[i].update();
        }
    }

    public void drawAll(DrawContext g) {
        for (int i = 0; i < this.count; ++i) {
            this.cells[i].render(g);
        }
    }
}
