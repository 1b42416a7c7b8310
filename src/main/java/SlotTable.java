/**
 * Fixed-size parallel arrays: index i of slots, slotKinds and slotFlags describes one slot.
 */
public final class SlotTable {

	public Object[] slots;
	short[] slotKinds;
	boolean[] slotFlags;
	private int size;

	public SlotTable( int size) {
		this.size = size;
		slots = new Object[size];
		slotKinds = new short[size];
		slotFlags = new boolean[size];
	}

	/**
	 * Clears every slot.
	 */
	public final void clearAll() {
		for (int i = size - 1; i >= 0; i--) {
			clearSlot(i);
		}
	}

	/**
	 * Clears only flagged slots. unflagAll drops the flags but keeps objects and values.
	 */
	final void clearFlagged() {
		for (int i = size - 1; i >= 0; i--) {
			if (slotFlags[i]) {
				clearSlot(i);
			}
		}
	}

	final void unflagAll() {
		for (int i = size - 1; i >= 0; i--) {
			slotFlags[i] = false;
		}
	}

	private void clearSlot(int index) {
		slots[index] = null;
		slotKinds[index] = 0;
		slotFlags[index] = false;
	}
}
