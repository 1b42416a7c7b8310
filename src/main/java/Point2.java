// 一对整数坐标。
public final class Point2 {
	public int posX;
	public int posY;

	/**
	 * The constructor is private, so only this class can create instances.
	 */
	private Point2() {
	}

	public final void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}
}
