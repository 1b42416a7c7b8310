/**
 * Steps advance once per frame. Steps 0 and 1 fall through into the next case, so the first frame
 * opens the network screen, shows the log, queues group 0 and reaches step 2.
 */
public final class SequenceScene implements Scene {
	private int timer;
	private boolean requested;
	private int step;

	/**
	 * While the navigator is busy, the whole frame is skipped, including the trailing options and
	 * log updates.
	 */
	public final void update(boolean locked) {
		if (AppContext.navigator.isLoading()) {
			return;
		}
		timer++;
		switch (step) {
		case 0 :
			AppContext.networkScreen.load();
			step++;
		case 1 :
			AppContext.logScreen.show(AppContext.isPaused);
			AppContext.optionsScreen.refresh();
			AppContext.logScreen.pager.play();
			AppContext.inputHandler.queueGroup(0);
			// Step 4 gives up after 484 frames counted from this reset.
			timer = 0;
			step++;
		case 2 :
			if (AppContext.logScreen.pager.isDone()) {
				AppContext.connection.setMessage(SaveManager.currentSaveKey(), "終了");
				step++;
				AppContext.logScreen.hide();
			}
			break;
		case 3 :
			if (AppContext.connection.isOptionSet(1)) {
				AppContext.accountInfo.save();
				if (!AppContext.isPaused) {
					AppContext.app.quit();
					return;
				} else {
					// Step 6 waits for the pager, then notifies the loader instead of quitting.
					step = 6;
					return;
				}
			} else if (AppContext.connection.trySave()) {
				return;
			} else if (AppContext.connection.isHeld(68640) || AppContext.logScreen.isIdle()) {
				step++;
				AppContext.inputHandler.playVoice(0, 0);
				AppContext.logScreen.prepare();
				AppContext.logScreen.finish();
				break;
			}
			break;
		case 4 :
			if (AppContext.connection.isOptionSet(1)) {
				AppContext.accountInfo.save();
				if (!AppContext.isPaused) {
					AppContext.app.quit();
					return;
				} else {
					step = 6;
					return;
				}
			} else if (AppContext.connection.trySave()) {
				return;
			} else {
				if (AppContext.connection.isHeld(68640)) {
					step++;
					AppContext.inputHandler.playSe(17);
					AppContext.logScreen.pager.finish();
					requested = true;
					AppContext.connection.setMessage(null, null);
				} else if (timer > 484) {
					requested = false;
					AppContext.logScreen.pager.finish();
					step++;
					AppContext.connection.setMessage(null, null);
				}
				break;
			}
		case 5 :
			if (AppContext.logScreen.pager.isDone()) {
				if (requested) {
					AppContext.loader.notifyChanged(1, 4);
					AppContext.inputHandler.phraseBank.clear();
				} else {
					// Without a request, the sequence replays from step 1, which also zeroes the
					// timer.
					step = 1;
				}
			}
			break;
		case 6 :
			if (AppContext.logScreen.pager.isDone()) {
				AppContext.loader.notifyChanged(2, 7);
				AppContext.lastKey = 0;
				AppContext.inputHandler.phraseBank.clear();
			}
			break;
		default :	
		}
		AppContext.optionsScreen.updateAll();
		AppContext.logScreen.updateAll();
		return;
	}

	/**
	 * Resetting step to 0 makes every entry reopen the network screen.
	 */
	public final void onEnter() {
		AppContext.networkScreen.prepare(AppContext.navigator);
		AppContext.navigator.startLoading();
		step = 0;
		AppContext.connection.setMessage("", "");
	}

	public final void onExit() {
		AppContext.networkScreen.unloadAll();
	}

	public final void onPause() {
		
	}

	public final void onResume() {
		
	}

	public final void draw(boolean locked) {
		// Steps 0 and 1 only fill the 240x240 area.
		if (step > 1) {
			DrawContext context = AppContext.scenes[0];
			AppContext.optionsScreen.drawAll(context);
			AppContext.logScreen.drawAll(context);
		} else {
			Renderer.fillRect(0, 0, 0, 240, 240);
		}
		return;
	}
}
