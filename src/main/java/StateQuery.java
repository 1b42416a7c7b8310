/**
 * Polled status. direction takes an index, and the rest are flags.
 */
public interface StateQuery {
	boolean acceptMove();

	int direction(int i);

	boolean acceptConfirm();

	boolean isConfirmPressed();
}
