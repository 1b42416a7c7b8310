/**
 * Runs a two-sprite animation sequence in a render queue, where the upper sprite plays a start
 * frame and the lower sprite overlays frame 16 or 17. load must run first, because it attaches
 * both sprites to the queue. Each of the five start methods picks an even entry of a frame table
 * at difficulty times two, shows the upper sprite and zeroes step, and four of them also set or
 * clear loud. resetAll does nothing until the visible upper sprite has finished. It then branches
 * on courseState.state, two playerState flag bits, step and loud to raise difficulty, grant lives,
 * play sounds and hide or switch frames.
 */
public final class ActionController {
	private RenderQueue engine;
	private Sprite upperSprite;
	private Sprite lowerSprite;
	private int step;
	/**
	 * Pairs per difficulty: the even entry is the start frame and the odd entry is the follow-up
	 * frame that resetAll shows at index (difficulty << 1) + 1. For difficulty 2 the start is
	 * index 4 (frame 9) and the follow-up is index 5 (frame 19).
	 */
	private static final int[] upFrames = {14, 21,  9, 18,  9, 19,  7, 20};
	/**
	 * Start frames sit at even indexes, and the odd entries are read on the first finish of the
	 * 0x100000 path. In the first four pairs those odd entries hold -1.
	 */
	private static final int[] altFrames = {80,  -1, 81,  -1, 82,  -1, 79,  -1, 13, 23, 11, 24, 15, 25, 12, 26};
	/**
	 * Only onBonus sets this to true. In resetAll's 0x100000 path it makes the first finish end
	 * the sequence at once.
	 */
	private boolean loud;
	private static final int[] idleFrames = {5,  -1,  6,  -1,  7,  -1,  8,  -1};
	private static final int[] extraFrames = {5,  -1,  6,  -1,  7,  -1,  8,  -1, 12,  -1, 10,  -1};

	public ActionController(RenderQueue engine) {
		this.engine = engine;
		upperSprite = new Sprite();
		lowerSprite = new Sprite();
	}

	public final void load(ResourceBundle bundle) {
		upperSprite.setData(bundle);
		upperSprite.visible = false;
		engine.add(upperSprite);
		lowerSprite.setData(bundle);
		lowerSprite.visible = false;
		engine.add(lowerSprite);
		step = 0;
		// Positions the queue from data block 55 of the bundle, at the same time the sprites are
		// attached.
		FrameSprite.setCenterPosition(engine, bundle.dataBlocks[55], 0);
	}

	public final void onHit() {
		upperSprite.reset();
		// The shift selects the even slot of the difficulty's pair. Difficulty 1 reads index 2,
		// which is frame 9.
		upperSprite.setIndex(upFrames[AppContext.playerState.difficulty << 1]);
		upperSprite.visible = true;
		upperSprite.active = true;
		step = 0;
	}

	public final void onBonus() {
		upperSprite.reset();
		upperSprite.setIndex(altFrames[AppContext.playerState.difficulty << 1]);
		upperSprite.visible = true;
		upperSprite.active = true;
		step = 0;
		// Marks this as the loud variant. startSwitch shares the same start frame but clears this
		// flag.
		loud = true;
	}

	public final void startSwitch() {
		upperSprite.reset();
		upperSprite.setIndex(altFrames[AppContext.playerState.difficulty << 1]);
		upperSprite.visible = true;
		upperSprite.active = true;
		step = 0;
		loud = false;
	}

	public final void onDefeat() {
		upperSprite.reset();
		upperSprite.setIndex(idleFrames[AppContext.playerState.difficulty << 1]);
		upperSprite.visible = true;
		upperSprite.active = true;
		step = 0;
		loud = false;
	}

	public final void onClear() {
		upperSprite.reset();
		upperSprite.setIndex(extraFrames[AppContext.playerState.difficulty << 1]);
		upperSprite.visible = true;
		upperSprite.active = true;
		step = 0;
		loud = false;
	}
	
	public final void resetAll() {
		// A hidden sprite never matches this test, so once a branch hides the upper sprite, later
		// calls do nothing until a start method shows it again.
		if (upperSprite.visible && upperSprite.isFinished()) {
			// In courseState.state 2, the sequence ends at once and lower frame 16 replaces the upper
			// sprite.
			if (AppContext.courseState.state == 2) {
				 GameLogic.distributeBudget(AppContext.playerState);
				 AppContext.playerState.difficulty++;
				 step++;
				 upperSprite.visible = false;
				 lowerSprite.setIndex(16);
				 lowerSprite.visible = true;
				 // With offsetCount 4 or more the sound is 14 plus the excess, so offsetCount 6
				 // plays sound 16. Any lower count plays sound 18.
				 if (AppContext.courseState.offsetCount >= 4) 
					 AppContext.phrasePlayer.playSound(14 + AppContext.courseState.offsetCount - 4);
				 else AppContext.phrasePlayer.playSound(18);
				 return;
			 } 
			// With flag bit 0x40 clear the sequence has two stages. The first finish (step 0)
			// swaps in the follow-up frame and lower frame 17, and the second finish grants lives.
			if ((AppContext.playerState.flags & 0x40) == 0) {
				if (step == 0) {
					GameLogic.distributeBudget(AppContext.playerState);
					// The follow-up index is read before difficulty is incremented, so it comes
					// from the same pair as the start frame.
					upperSprite.setIndex(upFrames[(AppContext.playerState.difficulty << 1) + 1]);
					lowerSprite.setIndex(17);
					lowerSprite.visible = true;
					AppContext.playerState.difficulty++;
					step++;
					if (AppContext.courseState.offsetCount >= 4) 
						AppContext.phrasePlayer.playSound(14 + AppContext.courseState.offsetCount - 4);
					else 
						AppContext.phrasePlayer.playSound(18);
					return;
				}
				// Second finish, where step is already 1: the bonus is added to the lives, then
				// the sequence closes.
				AppContext.playerState.remainingLives += AppContext.playerState.bonus;
				// Lives are capped at 7. For example, 5 + 3 becomes 7, and reaching the cap sets
				// gaugeFull.
				if (AppContext.playerState.remainingLives >= 7) {
					AppContext.playerState.remainingLives = 7;
					AppContext.playerState.gaugeFull = true;
				}
				// The gauge's first line shows the lives count directly as a frame number.
				AppContext.playHud.gaugePanel.lines[0].setFrame(AppContext.playerState.remainingLives);
				AppContext.phrasePlayer.playSound(19);
				upperSprite.visible = false;
				lowerSprite.visible = false;
				return;
			} 
			// Flag bit 0x100000 selects a path that grants lives through the gauge panel's section
			// playback.
			if ((AppContext.playerState.flags & 0x100000) != 0) {
				// A loud sequence skips the follow-up stage, the budget distribution and the
				// sound. It adds the bonus and ends on its first finish.
				if (loud) {
					AppContext.playerState.remainingLives += AppContext.playerState.bonus;
					AppContext.playHud.gaugePanel.playSection();
					upperSprite.visible = false;
					lowerSprite.visible = false;
					AppContext.playerState.difficulty++;
					return;
				}
				// First finish: this shows the odd altFrames entry and, unlike the 0x40 path,
				// leaves the lower sprite alone.
				if (step == 0) {
					GameLogic.distributeBudget(AppContext.playerState);
					upperSprite.setIndex(altFrames[(AppContext.playerState.difficulty << 1) + 1]);
					AppContext.playerState.difficulty++;
					step++;
					if (AppContext.courseState.offsetCount >= 4) 
						AppContext.phrasePlayer.playSound(14 + AppContext.courseState.offsetCount - 4);
					else 
						AppContext.phrasePlayer.playSound(18);
					return;
				}
				// Second finish: besides adding the bonus, this shows a small popup and adds 30 to
				// playTime before refreshing the gauge.
				AppContext.playerState.remainingLives += AppContext.playerState.bonus;
				AppContext.playHud.gaugePanel.playSection();
				upperSprite.visible = false;
				lowerSprite.visible = false;
				AppContext.playHud.bonusPopup.showSmall();
				AppContext.playerState.playTime += 30;
				AppContext.playHud.gaugePanel.refresh();
				return;
			 } 
			// In every other case the sequence is a single stage that hides both sprites on its
			// first finish.
			GameLogic.distributeBudget(AppContext.playerState);
			upperSprite.visible = false;
			lowerSprite.visible = false;
			AppContext.playerState.difficulty++;
			step++;
			if (AppContext.courseState.offsetCount >= 4) 
				 AppContext.phrasePlayer.playSound(14 + AppContext.courseState.offsetCount - 4);
			else  AppContext.phrasePlayer.playSound(18);
		}
	}

}
