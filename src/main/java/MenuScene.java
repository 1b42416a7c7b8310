/**
 * Runs a notice screen as a per-update state machine that waits for commandPlayer loading, loads
 * title resources, animates the notice frame, then offers two connection options. With lastKey
 * zero, option 1 quits the app. Otherwise, notice text lastKey - 1 is selected after a delay, and
 * option 1 closes the notice and, once the frame animation ends, notifies the scene stack. Option
 * 0 opens serverUrls[1]. onEnter must run first to start loading and reset the state.
 */
public final class MenuScene implements Scene {
	private int state;

	private int timer;

	public final void update(boolean resumed) {
		if (AppContext.commandPlayer.isLoading())
			return;

		switch (this.state) {
		case 0:
			AppContext.titleResources.load();

			this.timer = 0;
			this.state++;
			// falls through
		case 1:
			AppContext.noticeFrame.reset();
			AppContext.noticeText.reset();
			AppContext.noticeFrame.animation.play();
			this.state++;
			// falls through
		case 2:
			if (AppContext.noticeFrame.animation.isDone()) {
				if (AppContext.lastKey == 0) {
					AppContext.connection.setMessage("ｻｲﾄへ", "終了");
					this.state = 4;
				} else {
					this.timer = 15;
					this.state = 3;
				}
			}
			break;
		case 3:
			// Starting at 15, the pre-decrement first goes negative on the 16th update in this
			// state.
			if (--this.timer < 0) {
				AppContext.noticeText.select(AppContext.lastKey - 1);

				AppContext.connection.setMessage("ｻｲﾄへ", "戻る");
				this.state = 4;
			}
			break;
		case 4:
			if (AppContext.connection.isOptionSet(1)) {
				if (AppContext.lastKey == 0) {
					AppContext.app.quit();
				} else {
					this.state++;

					AppContext.noticeText.close();
					AppContext.noticeFrame.animation.finish();
				}
			} else if (AppContext.connection.isOptionSet(0)) {
				AppContext.platformLauncher.launchUrl(AppContext.serverUrls[1]);
			}
			break;
		case 5:
			if (AppContext.noticeFrame.animation.isDone())
				AppContext.sceneStack.notifyChanged(3, -1);
			break;
		}

		AppContext.noticeText.updateAll();
		AppContext.noticeFrame.updateAll();
	}

	public final void onEnter() {
		AppContext.titleResources.prepare(AppContext.commandPlayer);
		AppContext.commandPlayer.startLoading();

		this.state = 0;

		AppContext.connection.setMessage("", "");
	}

	public final void onExit() {
		AppContext.titleResources.unloadAll();
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public final void draw(boolean visible) {
		// States 0 and 1 fall through within one update, so the blank fill shows only while
		// loading.
		if (this.state <= 1) {
			Renderer.fillRect(0, 0, 0, 240, 240);

			return;
		}

		DrawContext canvas = AppContext.drawContexts[0];

		AppContext.noticeText.drawAll(canvas);
		AppContext.noticeFrame.drawAll(canvas);
	}
}
