// The main-menu row plates in 3D (menuScreen cell 2). They take the same calls and row tables as
// menuText's TrackRenderer, which draws the row texts over them; mode 0 has no texts and uses the
// MenuTopFrame blocks, 19 after the MenuSubFrame blocks of modes 1 to 4.
public final class Gauge {
	private RenderQueue plates;
	// 0-5 upper rows, 6-11 lower rows (mode 3 only)
	private SpriteGroup[] envs = new SpriteGroup[12];
	private Sprite[] rows = new Sprite[12];
	private ResourceBundle bank;
	private int mode;

	public Gauge(RenderQueue plates) {
		this.plates = plates;
		for (int i = 0; i < 12; i++) {
			envs[i] = new SpriteGroup();
			rows[i] = new Sprite();
		}
	}

	public final void load(ResourceBundle bank) {
		this.bank = bank;
		for (int i = 0; i < 12; i++) {
			envs[i].setData(bank);
			rows[i].setData(bank);
		}
	}

	// Same rows as TrackRenderer.setMode: mode 4 two, mode 3 five upper and four lower, else six.
	public final void setMode(int mode) {
		this.mode = mode;
		plates.reset();
		// The position helpers add 120 twice, and Sprite.draw centres once more.
		plates.setOrigin(-240, -240);
		for (int i = 0; i < (mode == 4 ? 2 : mode == 3 ? 9 : 6); i++) {
			int k = mode == 3 && i > 4 ? i + 1 : i;
			envs[k].reset();
			envs[k].visible = rows[k].visible = false;
			rows[k].reset();
			rows[k].setIndex((mode == 0 ? 36 : 17) + (k < 6 ? 0 : 2));
			rows[k].active = false;
			rows[k].zOrder = 1;
			envs[k].add(rows[k]);
			plates.add(envs[k]);
			plates.add(rows[k]);
		}
	}

	private void applyStep(int offset, boolean anchor, int[] steps, int[] ranges, int[] offsets) {
		int base = mode == 0 ? 19 : 0;
		for (int i = 0; i < (mode == 3 ? 3 : mode == 4 ? 2 : 6); i++) {
			for (int k = i; k < 12; k += 6) {
				if (k > 5 && mode != 3) break;
				envs[k].visible = rows[k].visible = steps[i] >= 0;
				if (steps[i] < 0) continue;
				envs[k].setIndex(steps[i] + base);
				envs[k].setReverse(anchor);
				if (anchor) envs[k].setFrame(envs[k].getFrameCount() - 1);
				RegionSprite.loadPosition(envs[k], bank.dataBlocks[18 + base], k > 5 ? 2 : mode == 3 ? 1 : 0);
				RegionSprite.loadRelativePosition(envs[k], bank.dataBlocks[28 + base], 0);
				envs[k].y += ranges[i];
				plate(k, offset + offsets[i]);
			}
		}
	}

	// Mode 0 plates show their row's item as the frame; the others the mode's colour.
	private void plate(int k, int item) {
		rows[k].setFrame(mode == 0 ? (item + 5) % 5 : mode - 1);
	}

	public final void applyUpper(int offset, int target, boolean fromMax) {
		applyStep(offset, fromMax, fromMax ? TrackRenderer.stepsA : TrackRenderer.stepsB, TrackRenderer.rangesA, TrackRenderer.offsetsA);
	}

	public final void applyLower(int offset, int target, boolean atZero) {
		if (atZero) applyStep(offset, false, TrackRenderer.stepsE, TrackRenderer.rangesD, TrackRenderer.offsetsD);
		else applyStep(offset, false, TrackRenderer.stepsF, TrackRenderer.rangesE, TrackRenderer.offsetsE);
	}

	public final void applyMiddle(int offset, int target, boolean fromZero) {
		if (fromZero) applyStep(offset, false, TrackRenderer.stepsC, TrackRenderer.rangesB, TrackRenderer.offsetsB);
		else applyStep(offset, false, TrackRenderer.stepsD, TrackRenderer.rangesC, TrackRenderer.offsetsC);
	}

	public final void updateStep(int offset, int target) {
		for (int i = 0; i < 3; i++) {
			plate(i, offset + i);
		}
	}

	public final boolean isFinished() {
		return envs[0].isFinished();
	}
}
