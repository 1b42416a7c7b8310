public final class TileLayer extends DirtyTracker {
    private final ResourceBundle bundle;

    TileLayer(ResourceBundle bundle) {
        // The tracker is sized to the bundle's sprite count.
        super(bundle.spriteCount);
        this.bundle = bundle;
    }

    protected final void onChanged(int index, Object value) {
        // Each changed value must be a byte array. It is stored at the same index in the bundle's
        // sprites.
        bundle.sprites[index] = (byte[]) value;
    }
}
