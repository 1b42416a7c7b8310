/**
 * Three-slot channel group with a frame sprite in slot 0 and two menu sprites in slots 1 and 2.
 * Each start method sets phase to 1, 5, 8 or 11. updateAll then walks three stages. It plays the
 * frame forward. When that finishes, it swaps the left menu image and the right menu's visibility
 * and plays the frame backwards. When that finishes too, it stops the frame. Intro and switch
 * settle in phase 4, and outro and return go back to 0, which getState reports.
 */
public final class MenuScene2 extends ChannelGroup {
	private static final int[] SLOT_SIZES = {1, 1, 1};

	private FrameSprite frame;
	private Sprite leftMenu;
	private Sprite rightMenu;
	private int phase;

	public MenuScene2() {
		super(3, SLOT_SIZES);
		rightMenu = new Sprite();
		leftMenu = new Sprite();
		frame = new FrameSprite();
	}

	public final void init() {
		resetAll();
		ResourceBundle bundle = AppContext.playResources.resources;
		frame.setData(bundle);
		frame.setIndex(55);
		frame.active = false;
		cells[0].add(frame);
		// Both menu slots are positioned from data block 55 before their sprites are added.
		FrameSprite.setCenterPosition(cells[1], bundle.dataBlocks[55], 0);
		FrameSprite.setCenterPosition(cells[2], bundle.dataBlocks[55], 0);
		leftMenu.setData(bundle);
		leftMenu.setIndex(56);
		cells[1].add(leftMenu);
		rightMenu.setData(bundle);
		rightMenu.setIndex(59);
		rightMenu.active = false;
		rightMenu.visible = false;
		cells[2].add(rightMenu);
		phase = 0;
	}

	public final void showTimeUp() {
		// The right menu's frame is taken directly from playerState.values[0].
		rightMenu.setFrame(AppContext.playerState.values[0]);
	}

	public final void updateAll() {
		if (phase == 1 || phase == 5 || phase == 8 || phase == 11) {
			frame.active = true;
			frame.setFrame(0);
			phase++;
		} else if (phase == 2 || phase == 6 || phase == 9 || phase == 12) {
			if (frame.isFinished()) {
				// Phase 2 (intro) shows image 57 with the right menu, phase 9 (switch) shows 58
				// with it, and phases 6 and 12 restore 56 and hide it.
				if (phase == 2) {
					leftMenu.setIndex(57);
					leftMenu.active = true;
					rightMenu.visible = true;
				} else if (phase == 9) {
					leftMenu.setIndex(58);
					leftMenu.active = true;
					rightMenu.visible = true;
				} else {
					leftMenu.setIndex(56);
					leftMenu.active = true;
					rightMenu.visible = false;
				}
				frame.setIndex(55);
				frame.setReverse(true);
				frame.setFrame(frame.getFrameCount() - 1);
				frame.active = true;
				phase++;
			}
		} else if (phase == 3 || phase == 7 || phase == 10 || phase == 13) {
			if (frame.isFinished()) {
				frame.setIndex(55);
				frame.setReverse(false);
				frame.active = false;
				// For example intro goes 1, 2, 3, 4 and outro goes 5, 6, 7, 0.
				if (phase == 3 || phase == 10) {
					phase = 4;
				} else {
					phase = 0;
				}
			}
		}
		super.updateAll();
	}

	public final void drawAll(DrawContext context) {
		context.bindGraphics3D();
		context.resetClip();
		// Children draw from the play resources' bundle slots, and are flushed after.
		context.objects = AppContext.playResources.resources.slots;
		super.drawAll(context);
		context.flush();
	}

	public final void startIntro() {
		phase = 1;
	}

	public final void startOutro() {
		phase = 5;
	}

	public final void startSwitch() {
		phase = 8;
	}

	public final void startReturn() {
		phase = 11;
	}

	public final int getState() {
		return phase;
	}
}
