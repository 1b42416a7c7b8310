/**
 * Turns key input into direction flags on state.listState. decayDeltas moves dx and dy one step
 * toward zero, then adds or subtracts 4 for each tapped key. collectFlags merges event flags,
 * taps, latches and holds into flags, uses dx or dy only for an axis no key has set, and then
 * zeroes both deltas. Every key test reads a mask from the layout row chosen by setting 2 and
 * reports false while inputEnabled is off.
 */
public final class DirectionInput {
	// Key masks for each control layout, indexed by input slot
	private static final int[][] keyMasks;

	static {
		keyMasks = new int[4][];

		// Slots 0, 1, 2 and 5 are the same in every layout. Layouts 0 and 1 swap slots 3 and 4,
		// and so do layouts 2 and 3.
		keyMasks[0] = new int[] {16400, 32832, 8448, 0, 65568, 262144};
		keyMasks[1] = new int[] {16400, 32832, 8448, 65568, 0, 262144};
		keyMasks[2] = new int[] {16400, 32832, 8448, 1, 3072, 262144};
		keyMasks[3] = new int[] {16400, 32832, 8448, 3072, 1, 262144};
	}

	public static void decayDeltas(GameState2 state) {
		// Decay runs before the taps. dx 3 becomes 2, and a tap on slot 0 then makes it -2.
		if (state.listState.dx > 0) state.listState.dx--;
		if (state.listState.dx < 0) state.listState.dx++;
		if (state.listState.dy > 0) state.listState.dy--;
		if (state.listState.dy < 0) state.listState.dy++;

		if (isTapped(state, 0)) state.listState.dx -= 4;
		if (isTapped(state, 1)) state.listState.dx += 4;
		if (isTapped(state, 3)) state.listState.dy -= 4;
		if (isTapped(state, 4)) state.listState.dy += 4;
	}

	public static void collectFlags(GameState2 state) {
		// Flags start from state.eventFlags, which is consumed here so it counts only once.
		state.listState.flags = state.eventFlags;
		state.eventFlags = 0;

		if (isTapped(state, 0))  state.listState.flags |= 1;
		if (isTapped(state, 1))  state.listState.flags |= 2;
		// When both horizontal keys are latched, the two horizontal bits cancel.
		if (isLatched(state, 0) && isLatched(state, 1))  state.listState.flags &= ~3;
		if (isLatched(state, 2))  state.listState.flags |= 8;
		// Bit 64 is added only when bit 4 already came from eventFlags and quickDrop is on.
		if ((state.listState.flags & 4) != 0 && state.quickDrop) state.listState.flags |= 64;
		if (isHeld(state, 4)) state.listState.flags |= 32;
		if (isHeld(state, 3)) state.listState.flags |= 16;
		if (isHeld(state, 3) && isHeld(state, 4)) state.listState.flags &= ~48;
		// This fallback fires only when no vertical bit is set. For example, dy 2 with no key held
		// sets bit 32.
		if ((state.listState.flags & 0x30) == 0) {
			if (state.listState.dy > 0)  state.listState.flags |= 32;
			if (state.listState.dy < 0)  state.listState.flags |= 16;
		}

		// The deltas are cleared after being read, so each value affects one call.
		state.listState.dy = 0;
		if ((state.listState.flags & 0x3) == 0) {
			if (state.listState.dx > 0) state.listState.flags |= 2;
			if (state.listState.dx < 0) state.listState.flags |= 1;
		}

		state.listState.dx = 0;
	}

	private static final boolean isHeld(GameState2 state, int slot) {
		// The row is the key layout picked in the settings.
		int layout = AppContext.savedGame.settings.valueAt(2);
		int[] masks = keyMasks[layout];

		// Without inputEnabled every slot reads as not held.
		if (state.inputEnabled)  return AppContext.connection.isHeld(masks[slot]);
		return false;
	}

	private static final boolean isTapped(GameState2 state, int slot) {
		int layout = AppContext.savedGame.settings.valueAt(2);
		int[] masks = keyMasks[layout];

		if (state.inputEnabled)  return AppContext.connection.isPressed(masks[slot]);
		return false;
	}

	private static final boolean isLatched(GameState2 state, int slot) {
		int layout = AppContext.savedGame.settings.valueAt(2);
		int[] masks = keyMasks[layout];

		if (state.inputEnabled)  return (AppContext.connection.downKeys & masks[slot]) != 0;
		return false;
	}

}
