import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

public final class StateLoader implements Scene {
	/**
	 * Does nothing until the command player finishes the loads queued in onEnter. Slots are then read
	 * in order: 9 SE, 7 voice and 54 BGM phrases, which is slots 0–69.
	 */
	public final void update(boolean resumed) {
		if (AppContext.commandPlayer.isLoading()) {
			return;
		}
		
		final ResourceHolder holder = AppContext.soundResources;
		byte[] bytes;
		
		System.gc();
		
		int index = 0;
		
		// 从已加载的资源中依次取出效果音、语音与 BGM 的乐句
		for (int i = 0; i < 9; ++i) {
			final Object slot = holder.phrases.slots[index++];
			if (slot == null) {
				AppContext.phrasePlayer.musicPhrases[i] = null;
			} else {
				AppContext.phrasePlayer.musicPhrases[i] = (Phrase) slot;
				// Only SE phrases are prepared on the player; voice and BGM phrases are just
				// stored.
				AppContext.phrasePlayer.sound.prepare((Phrase) slot);
			}
		}
		for (int i = 0; i < 7; ++i) {
			final Object slot = holder.phrases.slots[index++];
			if (slot == null) {
				AppContext.phrasePlayer.voicePhrases[i] = null;
			} else {
				AppContext.phrasePlayer.voicePhrases[i] = (AudioPhrase) slot;
			}
		}
		for (int i = 0; i < 54; ++i) {
			final Object slot = holder.phrases.slots[index++];
			if (slot == null) {
				AppContext.phrasePlayer.effectPhrases[i] = null;
			} else {
				AppContext.phrasePlayer.effectPhrases[i] = (Phrase) slot;
			}
		}
		
		// 恢复上次游戏状态
		final GameState saved = AppContext.savedGame;
		bytes = AppContext.recordStores[1].loadRecord(0);
		// A missing or empty record leaves saved as it was.
		if (bytes != null && bytes.length != 0) {
			Serializer.deserializeFrom(saved, bytes);
		}
		saved.settings.apply();
		
		AppContext.courseState.originX = 0;
		AppContext.courseState.originY = 0;
		AppContext.courseState.deltaX = 0;
		AppContext.courseState.deltaY = 0;
		AppContext.courseState.ticks = 0;
		
		AppContext.sceneStack.notifyChanged(1, 3);
	}

	/**
	 * Queues three loads on the same command player. Each first clears its target store and command
	 * buffer, so no entries from an earlier load remain.
	 */
	public final void onEnter() {
		final Buffers scripts = AppContext.stageScripts;
		scripts.buffer.clearAll();
		System.gc();
		scripts.commands.clear();
		scripts.commands.addCommand(4096, 2);
		scripts.commands.addCommand(12288, 52);
		scripts.commands.addCommand(8192, 0);
		AppContext.commandPlayer.enqueue(scripts.commands, scripts.buffer);
		
		final StringTable strings = AppContext.stringTable;
		strings.table.clearAll();
		System.gc();
		strings.commands.clear();
		strings.commands.addCommand(4096, 3);
		strings.commands.addCommand(12288, 45);
		strings.commands.addCommand(8192, 0);
		AppContext.commandPlayer.enqueue(strings.commands, strings.table);
		
		final ResourceHolder sounds = AppContext.soundResources;
		sounds.phrases.clearAll();
		System.gc();
		sounds.commands.clear();
		sounds.commands.addCommand(4096, 1);
		// The 9 and 7 here match the SE and voice counts that update() reads back in the same
		// order.
		sounds.commands.addCommand(12800, 9);
		sounds.commands.addCommand(12801, 7);
		// Even positions use command 12800 and odd positions use 16384.
		for (int tileIndex = 0; tileIndex < TileTable.LENGTHS.length; tileIndex++) {
			if (tileIndex % 2 == 0) {
				sounds.commands.addCommand(12800, TileTable.LENGTHS[tileIndex]);
			} else {
				sounds.commands.addCommand(16384, TileTable.LENGTHS[tileIndex]);
			}
		}
		sounds.commands.addCommand(8192, 0);
		AppContext.commandPlayer.enqueue(sounds.commands, sounds.phrases);
		AppContext.commandPlayer.startLoading();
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
