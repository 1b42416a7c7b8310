// 由四层填充矩形组成的边框。
public final class Cursor2 extends Widget {
	/**
	 * Layers fill in row order, so later rows paint over earlier ones; rows 0 and 3 keep zero for
	 * their unset entries.
	 */
	private static final int[][] PARTS;
	private int width;
	private int height;

	static {
		int[][] parts = new int[4][];
		int[] base = new int[5];
		base[0] = -1;
		base[1] = -1;
		base[2] = 8;
		base[3] = 8;
		parts[0] = base;
		parts[1] = new int[] { -2, -2, 8, 8, 2304532 };
		parts[2] = new int[] { -1, -1, 6, 6, 12517567 };
		int[] layer = new int[5];
		layer[2] = 4;
		layer[3] = 4;
		layer[4] = 3225876;
		parts[3] = layer;
		PARTS = parts;
	}

	public Cursor2() { init(); }

	@Override
	public final void reset() {
		// super.reset puts the position back at 0,0, so init must run after it to restore 120,120
		// and the default size.
		super.reset();
		init();
	}

	private void init() {
		this.width = 152;
		this.height = 42;
		this.setPosition(120, 120);
	}

	public final void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void draw(final DrawContext context, int x, int y) {
		// Centers the box on its position: the default 152 by 42 at 120,120 puts the top-left at
		// 44,99 plus the caller's offset.
		x += this.x - width / 2;
		y += this.y - height / 2;
		// 每项依次为 x 偏移、y 偏移、宽增量、高增量、颜色
		for (int i = 0; i < PARTS.length; ++i) {
			context.fillRect(PARTS[i][4], x + PARTS[i][0], y + PARTS[i][1], width + PARTS[i][2], height + PARTS[i][3]);
		}
	}
}
