/**
 * Tracks one slot per bundle data block; onChanged stores each changed value into
 * bundle.dataBlocks.
 */
public final class ResourceByteLoader extends DirtyTracker {

    private final ResourceBundle bundle;

    ResourceByteLoader(ResourceBundle bundle) {
        super(bundle.dataCount);
        this.bundle = bundle;
    }

    protected final void onChanged(int index, Object value) {
        bundle.dataBlocks[index] = (byte[]) value;
    }
}
