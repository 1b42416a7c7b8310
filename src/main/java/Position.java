public final class Position {
	public int flags;
	public int dy;
	public int dx;
	public int mask;
	public int previousFlags;

	public Position() {
		// Every other field also starts at 0.
		previousFlags = 0;
	}

}
