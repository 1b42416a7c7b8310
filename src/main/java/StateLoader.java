import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

public final class StateLoader implements Scene {
	/**
	 * Does nothing until the navigator finishes the loads queued in onEnter. Slots are then read
	 * in order: 9 SE, 7 voice and 54 BGM phrases, which is slots 0–69.
	 */
	public final void update(boolean isDirty) {
		if (Game.navigator.isLoading()) {
			return;
		}
		
		final ResourceHolder holder = Game.errorScreen;
		byte[] bytes;
		
		System.gc();
		
		int index = 0;
		
		// 从已加载的资源中依次取出效果音、语音与 BGM 的乐句
		for (int i = 0; i < 9; ++i) {
			final Object slot = holder.shots.slots[index++];
			if (slot == null) {
				Game.inputHandler.musicPhrases[i] = null;
			} else {
				Game.inputHandler.musicPhrases[i] = (Phrase) slot;
				// Only SE phrases are prepared on the player; voice and BGM phrases are just
				// stored.
				Game.inputHandler.phraseBank.prepare((Phrase) slot);
			}
		}
		for (int i = 0; i < 7; ++i) {
			final Object slot = holder.shots.slots[index++];
			if (slot == null) {
				Game.inputHandler.voicePhrases[i] = null;
			} else {
				Game.inputHandler.voicePhrases[i] = (AudioPhrase) slot;
			}
		}
		for (int i = 0; i < 54; ++i) {
			final Object slot = holder.shots.slots[index++];
			if (slot == null) {
				Game.inputHandler.effectPhrases[i] = null;
			} else {
				Game.inputHandler.effectPhrases[i] = (Phrase) slot;
			}
		}
		
		// 恢复上次游戏状态
		final GameState accountRec = Game.accountInfo;
		bytes = Game.stages[1].loadRecord(0);
		// A missing or empty record leaves accountRec as it was.
		if (bytes != null && bytes.length != 0) {
			Serializer.deserializeFrom(accountRec, bytes);
		}
		accountRec.data.apply();
		
		Game.viewport.originX = 0;
		Game.viewport.originY = 0;
		Game.viewport.deltaX = 0;
		Game.viewport.deltaY = 0;
		Game.viewport.ticks = 0;
		
		Game.loader.notifyChanged(1, 3);
	}

	/**
	 * Queues three loads on the same navigator. Each first clears its target store and command
	 * buffer, so no entries from an earlier load remain.
	 */
	public final void onEnter() {
		final Buffers screen = Game.updateScreen;
		final CommandPlayer commandPlayer = Game.navigator;
		screen.buffer.clearAll();
		System.gc();
		screen.queue.clear();
		screen.queue.addCommand(4096, 2);
		screen.queue.addCommand(12288, 52);
		screen.queue.addCommand(8192, 0);
		commandPlayer.enqueue(screen.queue, screen.buffer);// 画面一
		
		final StringTable screen2 = Game.eventScreen;
		final CommandPlayer commandPlayer2 = Game.navigator;
		screen2.table.clearAll();
		System.gc();
		screen2.cache.clear();
		screen2.cache.addCommand(4096, 3);
		screen2.cache.addCommand(12288, 45);
		screen2.cache.addCommand(8192, 0);
		commandPlayer2.enqueue(screen2.cache, screen2.table); // 画面二
		
		final ResourceHolder screen3 = Game.errorScreen;
		final CommandPlayer player3 = Game.navigator;
		screen3.shots.clearAll();
		System.gc();
		screen3.tiles.clear();
		screen3.tiles.addCommand(4096, 1);
		// The 9 and 7 here match the SE and voice counts that update() reads back in the same
		// order.
		screen3.tiles.addCommand(12800, 9);
		screen3.tiles.addCommand(12801, 7);
		// Even positions use command 12800 and odd positions use 16384.
		for (int tileIndex = 0; tileIndex < TileTable.LENGTHS.length; tileIndex++) {
			if (tileIndex % 2 == 0) {
				screen3.tiles.addCommand(12800, TileTable.LENGTHS[tileIndex]);
			} else {
				screen3.tiles.addCommand(16384, TileTable.LENGTHS[tileIndex]);
			}
		}
		screen3.tiles.addCommand(8192, 0);
		player3.enqueue(screen3.tiles, screen3.shots);
		Game.navigator.reset();
	}

	public final void onExit() {
	}

	public final void onPause() {
	}

	public final void onResume() {
	}

	public final void draw(boolean redraw) {
		Renderer.fillRect(0, 0, 0, 240, 240);
	}
}
