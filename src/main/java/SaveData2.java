/*
 * Persistable holding two 4-byte slots of bit flags and a 24-byte buffer. markCleared sets bit
 * stage in slot mode. read and write stream slot 0, slot 1 and then the buffer in the same order,
 * 32 bytes in all.
 */
import java.io.IOException;

public final class SaveData2 implements Persistable {
	public final byte[][] slots;
	private final byte[] buffer;

	SaveData2() {
		slots = new byte[2][4];
		buffer = new byte[24];
		clearSlot(0);
		clearSlot(1);
	}

	private void clearSlot(int index) {
		// Writing int 0 clears all four bytes of the slot.
		ByteUtil.writeInt(slots[index], 0, 0);
	}

	public final void markCleared(int mode, int stage) {
		ByteUtil.setBit(slots[mode], stage);
	}

	public final void read(ResourceDataInput input) throws IOException {
		input.readFully(slots[0]);
		input.readFully(slots[1]);
		input.readFully(buffer);
	}

	public final void write(DataSaveStream out) throws IOException {
		out.write(slots[0]);
		out.write(slots[1]);
		out.write(buffer);
	}
}
