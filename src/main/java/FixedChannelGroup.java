/**
 * A single-cell ChannelGroup with a 64-entry pool whose update and draw passes do nothing.
 */
public final class FixedChannelGroup extends ChannelGroup {
    private static final int[] DEFAULT_SIZES = new int[]{64};

    public FixedChannelGroup() {
        super(1, DEFAULT_SIZES);
    }

    public final void drawAll(DrawContext g) {
    }

    public final void updateAll() {
    }
}
