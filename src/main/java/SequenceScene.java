/**
 * Steps advance once per frame. Steps 0 and 1 fall through into the next case, so the first frame
 * opens the title resources, shows the title logo, queues group 0 and reaches step 2.
 */
public final class SequenceScene implements Scene {
	private int timer;
	private boolean requested;
	private int step;

	/**
	 * While the command player is busy, the whole frame is skipped, including the trailing background and
	 * logo updates.
	 */
	public final void update(boolean resumed) {
		if (AppContext.commandPlayer.isLoading()) {
			return;
		}
		timer++;
		switch (step) {
		case 0 :
			AppContext.titleResources.load();
			step++;
		case 1 :
			AppContext.titleLogo.show(AppContext.isPaused);
			AppContext.titleBackground.refresh();
			AppContext.titleLogo.pager.play();
			AppContext.phrasePlayer.queueGroup(0);
			// Step 4 gives up after 484 frames counted from this reset.
			timer = 0;
			step++;
		case 2 :
			if (AppContext.titleLogo.pager.isDone()) {
				AppContext.connection.setMessage(SaveManager.volumeLabel(), "終了");
				step++;
				AppContext.titleLogo.showLogo();
			}
			break;
		case 3 :
			if (AppContext.connection.isOptionSet(1)) {
				AppContext.savedGame.save();
				if (!AppContext.isPaused) {
					AppContext.app.quit();
					return;
				} else {
					// Step 6 waits for the pager, then notifies the scene stack instead of quitting.
					step = 6;
					return;
				}
			} else if (AppContext.connection.handleVolumeKey()) {
				return;
			} else if (AppContext.connection.isHeld(68640) || AppContext.titleLogo.isIdle()) {
				step++;
				AppContext.phrasePlayer.playVoice(0, 0);
				AppContext.titleLogo.prepare();
				AppContext.titleLogo.finish();
				break;
			}
			break;
		case 4 :
			if (AppContext.connection.isOptionSet(1)) {
				AppContext.savedGame.save();
				if (!AppContext.isPaused) {
					AppContext.app.quit();
					return;
				} else {
					step = 6;
					return;
				}
			} else if (AppContext.connection.handleVolumeKey()) {
				return;
			} else {
				if (AppContext.connection.isHeld(68640)) {
					step++;
					AppContext.phrasePlayer.playSe(17);
					AppContext.titleLogo.pager.finish();
					requested = true;
					AppContext.connection.setMessage(null, null);
				} else if (timer > 484) {
					requested = false;
					AppContext.titleLogo.pager.finish();
					step++;
					AppContext.connection.setMessage(null, null);
				}
				break;
			}
		case 5 :
			if (AppContext.titleLogo.pager.isDone()) {
				if (requested) {
					AppContext.sceneStack.notifyChanged(1, 4);
					AppContext.phrasePlayer.sound.clear();
				} else {
					// Without a request, the sequence replays from step 1, which also zeroes the
					// timer.
					step = 1;
				}
			}
			break;
		case 6 :
			if (AppContext.titleLogo.pager.isDone()) {
				AppContext.sceneStack.notifyChanged(2, 7);
				AppContext.lastKey = 0;
				AppContext.phrasePlayer.sound.clear();
			}
			break;
		default :	
		}
		AppContext.titleBackground.updateAll();
		AppContext.titleLogo.updateAll();
		return;
	}

	/**
	 * Resetting step to 0 makes every entry reopen the title resources.
	 */
	public final void onEnter() {
		AppContext.titleResources.prepare(AppContext.commandPlayer);
		AppContext.commandPlayer.startLoading();
		step = 0;
		AppContext.connection.setMessage("", "");
	}

	public final void onExit() {
		AppContext.titleResources.unloadAll();
	}

	public final void onPause() {
		
	}

	public final void onResume() {
		
	}

	public final void draw(boolean locked) {
		// Steps 0 and 1 only fill the 240x240 area.
		if (step > 1) {
			DrawContext context = AppContext.drawContexts[0];
			AppContext.titleBackground.drawAll(context);
			AppContext.titleLogo.drawAll(context);
		} else {
			Renderer.fillRect(0, 0, 0, 240, 240);
		}
		return;
	}
}
