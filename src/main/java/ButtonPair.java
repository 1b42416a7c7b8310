/**
 * Drives two sprites, cell 0 and cell 1, shown through one of two render queues. setMode must come
 * first: mode 0 uses rightCell, modes 3 and 4 hide both queues and turn every later call into a
 * no-op, and any other mode uses leftCell. The move methods then show cells and start animations.
 * FRAMES_A entries play reversed from the last frame, and FRAMES_B entries play forward. They also
 * record in selected which cell was pressed. settle is polled afterwards and hides a pressed cell
 * once its animation ends.
 */
public final class ButtonPair {
	private static final int[] FRAMES_A = {1, 3};
	private static final int[] FRAMES_B = {0, 2};

	private RenderQueue leftCell;
	private RenderQueue rightCell;
	private Sprite[] cells;
	private int mode;
	/**
	 * selected[i] marks cell i as pressed; only settle clears it, after hiding the cell.
	 */
	private boolean[] selected;

	public ButtonPair(RenderQueue leftCell, RenderQueue rightCell) {
		selected = new boolean[2];
		this.leftCell = leftCell;
		this.rightCell = rightCell;
		cells = new Sprite[2];
		for (int i = 0; i < 2; i++) {
			cells[i] = new Sprite();
		}
	}

	public final void setData(ResourceBundle rb) {
		for (int i = 0; i < 2; i++) {
			cells[i].setData(rb);
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
		RenderQueue queue;
		if (this.mode == 0) {
			queue = rightCell;
			rightCell.visible = true;
			leftCell.visible = false;
		} else if (this.mode == 3 || this.mode == 4) {
			rightCell.visible = false;
			leftCell.visible = false;
			return;
		} else {
			queue = leftCell;
			leftCell.visible = true;
			rightCell.visible = false;
		}
		// Each setMode call resets the chosen queue, then re-adds the same two cells hidden and
		// unselected.
		queue.reset();
		for (int i = 0; i < 2; i++) {
			cells[i].reset();
			cells[i].visible = false;
			queue.add(cells[i]);
			selected[i] = false;
		}
	}

	public final void moveBack(int direction) {
		if (mode == 3 || mode == 4) {
			return;
		}
		if (direction != 0) {
			cells[0].visible = true;
			cells[0].setIndex(FRAMES_A[0]);
			// Starting on the last frame with reverse set plays the FRAMES_A animation backwards.
			cells[0].setFrame(cells[0].getFrameCount() - 1);
			cells[0].setReverse(true);
		}
		// Cell 0 animates unless direction is 0. Cell 1 animates unless direction equals
		// Tables.entryCounts[mode] - 3.
		if (direction != Tables.entryCounts[mode] - 3) {
			cells[1].visible = true;
			cells[1].setIndex(FRAMES_A[1]);
			cells[1].setFrame(cells[1].getFrameCount() - 1);
			cells[1].setReverse(true);
		}
	}

	public final void reset() {
		if (mode == 3 || mode == 4) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			cells[i].setIndex(FRAMES_A[i]);
			cells[i].setReverse(false);
		}
	}

	public final void moveForward(boolean enabled) {
		if (mode == 3 || mode == 4) {	
			return;
		}
		selected[1] = enabled;
		cells[1].visible = true;
		cells[1].setIndex(FRAMES_B[1]);
		cells[1].setReverse(false);
		// Cell 0 is only touched if hidden; it is then parked on the last frame of its FRAMES_B
		// animation, so a cell already showing keeps its current animation.
		if (!cells[0].visible) {
			cells[0].visible = true;
			cells[0].setIndex(FRAMES_B[0]);
			cells[0].setFrame(cells[0].getFrameCount() - 1);
		}
	}

	public final void moveBack(boolean enabled) {
		if (mode == 3 || mode == 4) {	
			return;
		}
		selected[0] = enabled;
		cells[0].visible = true;
		cells[0].setIndex(FRAMES_B[0]);
		cells[0].setReverse(false);
		if (!cells[1].visible) {
			cells[1].visible = true;
			cells[1].setIndex(FRAMES_B[1]);
			cells[1].setFrame(cells[1].getFrameCount() - 1);
		}
	}

	public final void moveBack() {
		if (mode == 3 || mode == 4) {	
			return;
		}
		selected[0] = true;
		cells[0].visible = true;
		cells[0].setIndex(FRAMES_B[0]);
		cells[0].setReverse(false);
		cells[1].visible = true;
		// Unlike the boolean overload, cell 1 here is always restarted on its reversed FRAMES_A
		// animation; wrap does the same with the cells swapped.
		cells[1].setIndex(FRAMES_A[1]);
		cells[1].setFrame(cells[1].getFrameCount() - 1);
		cells[1].setReverse(true);
	}

	public final void wrap() {
		if (mode == 3 || mode == 4) {	
			return;
		}
		selected[1] = true;
		cells[1].visible = true;
		cells[1].setIndex(FRAMES_B[1]);
		cells[1].setReverse(false);
		cells[0].visible = true;
		cells[0].setIndex(FRAMES_A[0]);
		cells[0].setFrame(cells[0].getFrameCount() - 1);
		cells[0].setReverse(true);
	}

	public final void settle() {
		if (mode == 3 || mode == 4) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			// visible becomes !selected[i], which is false here, so a finished pressed cell is
			// hidden and unselected while unpressed cells stay as they are.
			if (cells[i].isFinished() && selected[i]) {
				cells[i].visible = !selected[i];
				selected[i] = false;
			}
		}
	}
}
