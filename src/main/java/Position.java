public final class Position {
	public int x;
	public int y;
	public int pixelX;
	public int pixelY;
	public int value;

	public Position() {
		// Every other field also starts at 0.
		value = 0;
	}

}
