public final class StringTable {
	public final SlotTable table;
	public final CommandBuffer commands;

	public StringTable(Placeholder pis) {
		table = new SlotTable(45);
		commands = new CommandBuffer(3);
	}

	/**
	 * Public indices start 5 slots in, so index 0 reads slot 5.
	 */
	public final String lookup(int index, int record) {
		index += 5;
		return readString(index, record);
	}

	/**
	 * A slot holds records, each a 2-byte length then payload. The records before record are
	 * skipped, so 2 returns the third. Returns null if the String cannot be built.
	 */
	public final String readString(int index, int record) {
		byte[] data = (byte[]) table.slots[index];
		int pos = 0;
		for (int i = 0; i < record; i++) {
			pos += ByteUtil.readShort(data, pos);
			pos += 2;
		}
		int payloadLength = ByteUtil.readShort(data, pos);
		pos += 2;
		try {
			return new String(data, pos, payloadLength);
		} catch (Throwable e) {
			return null;
		}
	}
}
