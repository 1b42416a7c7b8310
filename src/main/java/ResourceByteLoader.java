public final class ResourceByteLoader extends DirtyTracker {

    private final ResourceBundle source;

    ResourceByteLoader(ResourceBundle source) {
        super(source.dataCount);
        this.source = source;
    }

    protected final void onChanged(int index, Object value) {
        source.dataBlocks[index] = (byte[]) value;
    }
}
