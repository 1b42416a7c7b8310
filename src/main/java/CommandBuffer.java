// 打包为 32 位值的命令流。
public final class CommandBuffer {
	private int count;
	int readPos;
	int commitPos;
	int[] data;
	int blockCount;

	public CommandBuffer(final int maxCommands) {
		// One extra element holds the 0 terminator written after the last command.
		this.data = new int[maxCommands + 1];
	}

	public final void clear() {
		this.count = 0;
		this.readPos = 0;
		this.commitPos = 0;
		this.blockCount = 0;
	}

	public final void addCommand(final int command, final int value) {
		final short cmd = (short) command;
		final short arg = (short) value;
		// Both parts must fit a signed 16-bit value. addCommand(12288, 52) stores 0x30000034 and
		// adds 52 to blockCount, like any command from 0x3000 to 0x3FFF.
		if (cmd != command || arg != value) {
			throw new IllegalArgumentException();
		}
		// 高 16 位为命令，低 16 位为参数；末尾以 0 结束。
		this.data[this.count++] = cmd << 16 | (arg & 0xFFFF);
		this.data[this.count] = 0;
		if ((cmd & ~0xFFF) == 0x3000) {
			this.blockCount += arg;
		}
	}
}
