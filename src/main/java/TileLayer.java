public final class TileLayer extends DirtyTracker {
    private final ResourceBundle channel;

    TileLayer(ResourceBundle channel) {
        // The tracker is sized to the channel's sprite count.
        super(channel.spriteCount);
        this.channel = channel;
    }

    protected final void onChanged(int index, Object value) {
        ResourceBundle bundle = channel;
        byte[] data = (byte[]) value;
        // Each changed value must be a byte array. It is stored at the same index in the channel's
        // sprites.
        bundle.sprites[index] = data;
    }
}
