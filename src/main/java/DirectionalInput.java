/**
 * Key-mask input query: confirm is a held-key check, direction reads single presses per axis, and
 * both accept methods always return true.
 */
public final class DirectionalInput implements StateQuery {
	
	/**
	 * acceptMove and acceptConfirm always report true.
	 */
	public final boolean acceptMove() {
		return true;
	}

	public final boolean isConfirmPressed() {
		return AppContext.connection.isHeld(68640);
	}

	public final boolean acceptConfirm() {
		return true;
	}

	// Axis 0 is horizontal, axis 1 vertical; returns -1, 0 or 1
	public final int direction(int i) {
		if (i == 0) {
			// The negative key is checked first, so when both keys register the result is -1.
			if (AppContext.connection.isPressed(16400))  return -1;
			if (AppContext.connection.isPressed(32832))  return 1;
		} else if (i == 1) {
			if (AppContext.connection.isPressed(4100))  return -1;
			if (AppContext.connection.isPressed(8448))  return 1;
		}
		
		return 0;
	}

}
