// A shake: amplitude and phase.
public final class Point2 {
	public int amplitude;
	public int phase;

	public Point2() {
	}

	public final void setPosition(int posX, int posY) {
		this.amplitude = posX;
		this.phase = posY;
	}
}
