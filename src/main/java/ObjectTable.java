public final class ObjectTable extends DirtyTracker {
    private final ResourceBundle table;

    ObjectTable(ResourceBundle owner) {
        super(owner.slotCount);
        this.table = owner;
    }

    /**
     * Mirrors each reported change into the owner bundle's slots at the same index.
     */
    protected final void onChanged(int index, Object value) {
        this.table.slots[index] = value;
    }
}
