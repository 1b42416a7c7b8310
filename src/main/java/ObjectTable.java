/**
 * A DirtyTracker sized to the bundle's slot count that copies each changed value into the bundle's
 * slot at the same index.
 */
public final class ObjectTable extends DirtyTracker {
    private final ResourceBundle bundle;

    ObjectTable(ResourceBundle owner) {
        super(owner.slotCount);
        this.bundle = owner;
    }

    protected final void onChanged(int index, Object value) {
        this.bundle.slots[index] = value;
    }
}
