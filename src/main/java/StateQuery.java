/**
 * Polled status. valueAt takes an index, and the rest are flags.
 */
public interface StateQuery {
	boolean isFinished();

	int valueAt(int i);

	boolean isPressed();

	boolean isVisible();
}
