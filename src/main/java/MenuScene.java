public final class MenuScene implements Scene {
	private int state;

	private int timer;

	public final void update(boolean resumed) {
		// While the transition runs, neither the state machine nor the menu items and frame
		// advance.
		if (Globals.commandPlayer.isLoading())
			return;

		switch (this.state) {
		case 0:
			Globals.titleResources.load();

			this.timer = 0;
			this.state++;
			// falls through
		case 1:
			Globals.noticeFrame.reset();
			Globals.noticeText.reset();
			Globals.noticeFrame.animation.play();
			this.state++;
			// falls through
		case 2:
			if (Globals.noticeFrame.animation.isDone()) {
				if (Globals.lastKey == 0) {
					Globals.connection.setMessage("ｻｲﾄへ", "終了");
					this.state = 4;
				} else {
					// Counts down to -1, so the item is selected on the 16th update after the
					// opening animation ends.
					this.timer = 15;
					this.state = 3;
				}
			}
			break;
		case 3:
			if (--this.timer < 0) {
				Globals.noticeText.select(Globals.lastKey - 1);

				Globals.connection.setMessage("ｻｲﾄへ", "戻る");
				this.state = 4;
			}
			break;
		case 4:
			if (Globals.connection.isOptionSet(1)) {
				if (Globals.lastKey == 0) {
					Globals.app.quit();
				} else {
					this.state++;

					Globals.noticeText.close();
					Globals.noticeFrame.animation.finish();
				}
			} else if (Globals.connection.isOptionSet(0)) {
				Globals.platformLauncher.launchUrl(Globals.serverUrls[1]);
			}
			break;
		case 5:
			if (Globals.noticeFrame.animation.isDone())
				Globals.sceneStack.notifyChanged(3, -1);
			break;
		}

		Globals.noticeText.updateAll();
		Globals.noticeFrame.updateAll();
	}

	public final void onEnter() {
		Globals.titleResources.prepare(Globals.commandPlayer);
		Globals.commandPlayer.startLoading();

		this.state = 0;

		Globals.connection.setMessage("", "");
	}

	public final void onExit() {
		Globals.titleResources.unloadAll();
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public final void draw(boolean visible) {
		// States 0 and 1 have not reset the frame and items yet, so only the fill is drawn.
		if (this.state <= 1) {
			Renderer.fillRect(0, 0, 0, 240, 240);

			return;
		}

		DrawContext canvas = Globals.drawContexts[0];

		Globals.noticeText.drawAll(canvas);
		Globals.noticeFrame.drawAll(canvas);
	}
}
