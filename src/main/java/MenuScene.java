public final class MenuScene implements Scene {
	private int state;

	private int timer;

	public final void update(boolean rendered) {
		// While the transition runs, neither the state machine nor the menu items and frame
		// advance.
		if (Globals.navigator.isLoading())
			return;

		switch (this.state) {
		case 0:
			Globals.networkScreen.load();

			this.timer = 0;
			this.state++;
			// falls through
		case 1:
			Globals.itemScreen.reset();
			Globals.resultScreen.reset();
			Globals.itemScreen.animation.play();
			this.state++;
			// falls through
		case 2:
			if (Globals.itemScreen.animation.isDone()) {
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
				Globals.resultScreen.select(Globals.lastKey - 1);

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

					Globals.resultScreen.close();
					Globals.itemScreen.animation.finish();
				}
			} else if (Globals.connection.isOptionSet(0)) {
				Globals.soundPlayer.launchUrl(Globals.serverUrls[1]);
			}
			break;
		case 5:
			if (Globals.itemScreen.animation.isDone())
				Globals.loader.notifyChanged(3, -1);
			break;
		}

		Globals.resultScreen.updateAll();
		Globals.itemScreen.updateAll();
	}

	public final void onEnter() {
		Globals.networkScreen.prepare(Globals.navigator);
		Globals.navigator.startLoading();

		this.state = 0;

		Globals.connection.setMessage("", "");
	}

	public final void onExit() {
		Globals.networkScreen.unloadAll();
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

		DrawContext canvas = Globals.scenes[0];

		Globals.resultScreen.drawAll(canvas);
		Globals.itemScreen.drawAll(canvas);
	}
}
