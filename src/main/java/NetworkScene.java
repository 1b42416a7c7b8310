/**
 * Scene that sends the five ranking best times to a server and shows the reply. update first runs
 * entry actions when nextState differs from state: it sets soft-key labels and the view's message.
 * It then runs the current state. State 3 waits for send or back and 4 confirms. State 5 polls the
 * HTTP download and parses a comma-separated reply. States 6, 7 and 8 show a result, an item list
 * or a retry prompt. State 9 waits for request to finish, then asks the scene stack to pop. draw
 * paints nothing until state is above 0.
 */
public final class NetworkScene implements Scene {
	/**
	 * Comma fields of the last 200 reply, split into at most 15 parts; field 2 is the URL used in
	 * state 7.
	 */
	private String[] response;
	private int state;
	private int nextState;
	/**
	 * Set in onEnter if any record is unsent, cleared once a ranking reply is applied; it picks
	 * the first soft-key label in state 3.
	 */
	private boolean hasUnsent;
	private boolean stateChanged;
	private boolean hasExtraUrl;
	private String[] items;
	private Fireworks request;
	private NetworkMenuScreen view;

	public NetworkScene() {
		view = new NetworkMenuScreen();
		request = new Fireworks();
	}

	public final void update(boolean resumed) {
		// Comparing with nextState runs entry actions once per change, on the frame after the
		// change was requested.
		if (state != nextState) {
			state = nextState;
			stateChanged = true;
			switch (state) {
			case 3 :
				view.hideMessage();
				if (hasUnsent) {
					AppContext.connection.setMessage("送信", "戻る");
				} else {
					AppContext.connection.setMessage("更新", "戻る");
				}
				break;
			case 4 :
				view.showMessages(0);
				AppContext.connection.setMessage("はい", "いいえ");
				break;
			case 5 :
				view.showMessages(1);
				AppContext.connection.setMessage("", "");
				break;
			case 6 :
				view.showMessages(2);
				break;
			case 7 :
				view.showItems(items);
				if (hasExtraUrl) {
					AppContext.connection.setMessage("ｻｲﾄへ", "戻る");
				} else {
					AppContext.connection.setMessage("", "戻る");
				}
				break;
			case 8 :
				view.showMessages(3);
				AppContext.connection.setMessage("ﾘﾄﾗｲ", "戻る");
				break;
			default :
			}
		}
		switch (state) {
		case 0 :
			view.showMenu();
			request.start();
			request.buildFrames();
			view.layoutRows();
			hasExtraUrl = false;
			// Because case 0 falls through, case 1 then overwrites this with 3.
			nextState = 2;
			// falls through to case 1
		case 1 :
			view.refreshLabels();
			nextState = 3;
			break;
		case 2 :
			stateChanged = true;
			if (request.isFinished()) {
				nextState = 3;
			}
			break;
		case 3 :
			// Option 1 matches the second label set on entry and option 0 the first.
			if (AppContext.connection.isOptionSet(1)) {
				request.reset();
				view.scrollRows();
				nextState = 9;
				break;
			} else if (AppContext.connection.isOptionSet(0)) {
				nextState = 4;
				break;
			} else {
				break;
			}
		case 4 :
			if (AppContext.connection.isOptionSet(0)) {
				AppContext.recordStore.start2(buildQueryUrl(), 256);
				nextState = 5;
				break;
			} else if (AppContext.connection.isOptionSet(1)) {
				nextState = 3;
				break;
			} else {
				break;
			}
		case 5 :
			if (!AppContext.recordStore.isRunning()) {
				HttpDownloader download = AppContext.recordStore;
				int code = download.getResponseCode();
				// Retry state 8 is the default; only a 200 reply that parses overrides it. For
				// example "42,..." applies the ranking and goes to 6, while "100,a/b,u" goes to 7
				// with items a and b and hasExtraUrl set.
				nextState = 8;
				if (code == 200) {
					try {
						response = Strings.split(new String(download.getBody()), ",", 15);
						int num = Integer.parseInt(response[0]);
						if (num < 100) {
							applyRanking();
							nextState = 6;
							hasUnsent = false;
						} else {
							nextState = 7;
							items = Strings.split(response[1], "/", 6);
							if (response.length >= 3) {
								hasExtraUrl = true;
							} else {
								hasExtraUrl = false;
							}
						}
					} catch (RuntimeException e) {
					}
				}
				// Reset after every finished download, whatever the outcome, so a retry can start
				// it again.
				download.reset();
			}
			break;
		case 6 :
			if (AppContext.connection.isOptionSet(1) || AppContext.connection.isHeld(130421)) {
				nextState = 1;
				break;
			} else {
				break;
			}
		case 7 :
			if (AppContext.connection.isOptionSet(1)) {
				nextState = 1;
				break;
			} else if (hasExtraUrl) {
				if (AppContext.connection.isOptionSet(0)) {
					AppContext.platformLauncher.launchUrl(response[2]);
					nextState = 1;
					break;
				} else {
					break;
				}
			} else {
				break;
			}
		case 8 :
			if (AppContext.connection.isOptionSet(1)) {
				nextState = 1;
				break;
			} else if (AppContext.connection.isOptionSet(0)) {
				AppContext.recordStore.start2(buildQueryUrl(), 256);
				nextState = 5;
				break;
			} else {
				break;
			}
		case 9 :
			stateChanged = true;
			if (request.isFinished()) {
				// Mode 3 makes the main loop pop this scene and resume the one below.
				AppContext.sceneStack.notifyChanged(3, -1);
			}
			break;
		default :
		}

		request.updateAll();
		view.updateAll();
		return;
	}

	public final void draw(boolean locked) {
		if (state > 0) {
			if (stateChanged) {
				DrawContext context = AppContext.drawContexts[0];
				request.drawAll(context);
				view.drawAll(context);
				return;
			} else {
				return;
			}
		}
	}

	public final void onEnter() {
		hasUnsent = false;
		// hasUnsent is true if any of the five records is unsent. It picks the soft-key label in
		// state 3.
		for (int i = 0; i < 5; i++) {
			hasUnsent |= AppContext.savedGame.ranking.isUnsent(i);
		}
		AppContext.connection.setMessage("", "");
		// state -1 differs from nextState 0, so the first update runs the change block and then
		// case 0.
		state = -1;
		nextState = 0;
	}

	public final void onExit() {
		
	}

	public final void onPause() {
		
	}

	public final void onResume() {
		
	}

	/**
	 * For example, serverUrls[4] + "?ch3=s0&ch4=s1&ch5=s2&ch6=s3&ch7=s4&ver=" + serverUrls[2],
	 * where sN is record N's best time.
	 */
	private static String buildQueryUrl() {
		String url = AppContext.serverUrls[4];
		url = new StringBuffer(String.valueOf(url)).append("?").toString();
		for (int i = 0; i < 5; i++) {
			url = new StringBuffer(String.valueOf(url)).append("ch").append(i + 3).append("=").append(AppContext.savedGame.ranking.getBestTime(i)).append("&").toString();
		}
		url = new StringBuffer(String.valueOf(url)).append("ver=").append(AppContext.serverUrls[2]).toString();
		return url;
	}

	/**
	 * Fields 1-3 are the date. Record i reads players from field 4+2i and rank from field 5+2i, so
	 * record 4 uses fields 12 and 13. A bad number stops midway without saving.
	 */
	private void applyRanking() {
		try {
			AppContext.savedGame.ranking.setDate(Integer.parseInt(response[1]), Integer.parseInt(response[2]), Integer.parseInt(response[3]));
			for (int i = 0; i < 5; i++) {
				SaveData data = AppContext.savedGame.ranking;
				int players = Integer.parseInt(response[4 + (i << 1)]);
				int rank = Integer.parseInt(response[4 + ((i << 1) + 1)]);
				data.records[i].elapsed = players;
				data.records[i].frame = rank;
				// After all five records are written and deactivated, the ranking is saved once.
				AppContext.savedGame.ranking.records[i].active = false;
			}
			AppContext.savedGame.save();
		} catch (NumberFormatException e) {
			throw e;
		}
	}
}
