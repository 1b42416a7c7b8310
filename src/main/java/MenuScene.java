public final class MenuScene implements Scene {
	private int state;

	private int timer;

	public final void update(boolean rendered) {
		// While the transition runs, neither the state machine nor the menu items and frame
		// advance.
		if (Globals.screenTransition.isRunning())
			return;

		switch (this.state) {
		case 0:
			Globals.resourceLoader.load();

			this.timer = 0;
			this.state++;
			// falls through
		case 1:
			Globals.menuFrame.reset();
			Globals.menuItems.reset();
			Globals.menuFrame.animation.play();
			this.state++;
			// falls through
		case 2:
			if (Globals.menuFrame.animation.isDone()) {
				if (Globals.menuIndex == 0) {
					Globals.softKeys.setLabels("ｻｲﾄへ", "終了");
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
				Globals.menuItems.select(Globals.menuIndex - 1);

				Globals.softKeys.setLabels("ｻｲﾄへ", "戻る");
				this.state = 4;
			}
			break;
		case 4:
			if (Globals.softKeys.isPressed(1)) {
				if (Globals.menuIndex == 0) {
					Globals.application.exit();
				} else {
					this.state++;

					Globals.menuItems.close();
					Globals.menuFrame.animation.playReverse();
				}
			} else if (Globals.softKeys.isPressed(0)) {
				Globals.browser.open(Globals.siteUrls[1]);
			}
			break;
		case 5:
			if (Globals.menuFrame.animation.isDone())
				Globals.sceneManager.changeScene(3, -1);
			break;
		}

		Globals.menuItems.update();
		Globals.menuFrame.update();
	}

	public final void onEnter() {
		Globals.resourceLoader.prepare(Globals.screenTransition);
		Globals.screenTransition.start();

		this.state = 0;

		Globals.softKeys.setLabels("", "");
	}

	public final void onExit() {
		Globals.resourceLoader.release();
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public final void draw(boolean visible) {
		// States 0 and 1 have not reset the frame and items yet, so only the fill is drawn.
		if (this.state <= 1) {
			Draw.fillRect(0, 0, 0, 240, 240);

			return;
		}

		GameGraphics canvas = Globals.graphics[0];

		Globals.menuItems.draw(canvas);
		Globals.menuFrame.draw(canvas);
	}
}
