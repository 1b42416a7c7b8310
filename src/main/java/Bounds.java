// A layout rectangle read from the first entry of an animation frame.
public final class Bounds {
	public int left;
	public int top;
	public int width;
	public int height;

	public final void set(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
