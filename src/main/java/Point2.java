// A shake: amplitude and phase.
public final class Point2 {
	public int amplitude;
	public int phase;

	public Point2() {
	}

	public final void set(int amplitude, int phase) {
		this.amplitude = amplitude;
		this.phase = phase;
	}
}
