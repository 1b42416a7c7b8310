// 屏幕元素的基类。
public abstract class Widget {
	public int x;
	public int y;
	public boolean visible;
	public boolean active;
	public int zOrder;

	public Widget() {
		this.init();
	}

	public void reset() {
		this.init();
	}
	
	/**
	 * Private, so a subclass's own init never replaces it; the constructor and reset both restore
	 * position 0,0, visible, active and zOrder 0.
	 */
	private void init() {
		this.x = 0;
		this.y = 0;
		this.visible = true;
		this.active = true;
		this.zOrder = 0;
	}
	
	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public abstract void update();

	public abstract void draw(DrawContext context, int x, int y);
}
