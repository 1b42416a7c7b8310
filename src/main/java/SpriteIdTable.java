/**
 * Holds a fixed table of sprite ids, three rows of four.
 */
public final class SpriteIdTable {
	public static final int[][] SPRITE_IDS = {{332, 333, 330, 331}, {350, 351, 348, 349}, {341, 342, 339, 340}};

	static {
		int[] offsets = new int[4];
		offsets[1] = 5; // 0x05
		offsets[2] = 3; // 0x03
		offsets[3] = 6; // 0x06
	}
}
