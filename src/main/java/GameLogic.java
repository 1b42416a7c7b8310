public final class GameLogic {

	private static final int[] allClearBonuses = {12, 24, 48, 72, 96, 120, 144, 168, 192, 216, 240, 264, 288, 312, 336, 360, 384, 408, 432, 456, 480, 504, 528, 552, 576, 600, 624, 648, 672, 696, 720, 744, 768, 792, 816, 840, 864, 888, 912, 936, 960, 984, 999};

	public static void resetCounter(CounterState counter) {
		counter.index = 0;
		AppContext.courseState.garbageTier = 0;
	}

	/**
	 * Reads the next type byte, cycling pieceIndex through 16 entries. mode 2 fixes the type at 32
	 * but still advances the index.
	 */
	public static void nextPiece(GameState2 state, Snapshot snap) {
		if (state.mode != 1) {
			if (state.mode == 2) {
				snap.type = 32;
				state.pieceIndex++;
				state.pieceIndex %= 16;
			} else if ((state.optionFlags & 8) != 0) {
				snap.type = state.customPieces[state.pieceIndex++];
				// A sequence shorter than 16 plays once: its bit is cleared when the index reaches
				// customPieceCount, and later reads fall back to pieceShapes. A sequence of 16 or more
				// repeats modulo customPieceCount.
				if (state.customPieceCount < 16) {
					if (state.customPieceCount <= state.pieceIndex) {
						state.optionFlags &= ~8;
					}
					state.pieceIndex %= 16;
				} else {
					state.pieceIndex %= state.customPieceCount;
				}
			} else {
				snap.type = state.pieceShapes[state.pieceIndex++];
				state.pieceIndex %= 16;
			}
		} else {
			snap.type = state.pieceShapes[state.pieceIndex++];
			state.pieceIndex %= 16;
		}

		snap.slots[0].value = nextColor(state);
		snap.slots[0].x = 0;
		snap.slots[0].y = 0;
		snap.slots[0].pixelX = 0;
		snap.slots[0].pixelY = 0;

		// Every slot starts with the first value, and the cases below overwrite only the pairs
		// that differ.
		for (int i = 1; i < 4; i++) {
			snap.slots[i].value = snap.slots[0].value;
			snap.slots[i].x = 0;
			snap.slots[i].y = 0;
			snap.slots[i].pixelX = 0;
			snap.slots[i].pixelY = 0;
		}

		switch (snap.type) {
			case 32:
			case 49:
				snap.slots[1].value = nextColor(state);
				snap.slots[3].value = snap.slots[1].value;
				return;
			case 48:
				snap.slots[2].value = nextColor(state);
				snap.slots[3].value = snap.slots[2].value;
				return;
			case 64:
				snap.slots[2].value = nextColor(state);
				// Slot 2 must differ from slot 0. It steps up and wraps from 6 to 1, so 3 against
				// 3 becomes 4.
				while (snap.slots[2].value == snap.slots[0].value) {
					snap.slots[2].value++;
					if (snap.slots[2].value >= 6) {
						snap.slots[2].value = 1;
					}
				}
				snap.slots[1].value = snap.slots[0].value;
				snap.slots[3].value = snap.slots[2].value;
			default:
				return;
		}
	}

	/**
	 * Rows 0 to 2 start as repeating cycles of 0..2, 0..3 and 0..4. Swaps stay inside each
	 * 16-entry row only if nextSlot returns 0..15.
	 */
	public static void shuffleTables() {
		for (int i = 0; i < 256; i++) {
			AppContext.playerState.colorTables[0][i] = (byte) (i % 3);
			AppContext.playerState.colorTables[1][i] = (byte) (i % 4);
			AppContext.playerState.colorTables[2][i] = (byte) (i % 5);
		}

		for (int i = 0; i < 3; i++) {

			for (int row = 0; row < 16; row++) {
				for (int col = 0; col < 16; col++) {
					final int idxA = (row << 4) + RandomUtil.nextSlot();
					final int idxB = (row << 4) + RandomUtil.nextSlot();
					final byte tmp = AppContext.playerState.colorTables[i][idxA];
					AppContext.playerState.colorTables[i][idxA] = AppContext.playerState.colorTables[i][idxB];
					AppContext.playerState.colorTables[i][idxB] = tmp;
				}
			}
		}
		byte first = AppContext.playerState.colorTables[0][0];
		boolean allSame = false;

		for (int idx = 1; idx < 4; idx++) {
			if (first != AppContext.playerState.colorTables[0][idx]) {
				allSame = true;
			}
		}

		// If entries 0 to 3 of row 0 are all equal, entry 0 moves by one and stays within 0..2, so
		// the first four are never identical.
		if (!allSame) {
			if (first != 0) {
				AppContext.playerState.colorTables[0][0] = (byte) (first - 1);
			} else {
				AppContext.playerState.colorTables[0][0] = (byte) (first + 1);
			}
		}

		// Copies the first four entries of row 0 to rows 1 and 2, so every generated row begins
		// with the same four values.
		for (int idx = 0; idx < 4; idx++) {
			AppContext.playerState.colorTables[1][idx] = AppContext.playerState.colorTables[0][idx];
			AppContext.playerState.colorTables[2][idx] = AppContext.playerState.colorTables[0][idx];
		}
	}

	public static void loadCustomColors(int count, int[] values) {
		if (count > 256) {
			count = 256;
		}
		for (int i = 0; i < count; i++) {
			// Values are stored minus one and nextColor adds the one back. Each entry must
			// fit in a byte after the subtraction.
			AppContext.playerState.colorTables[3][i] = (byte) (values[i] - 1);
		}

		AppContext.playerState.customColorCount = count;
		AppContext.playerState.colorIndex = 0;
	}

	private static int nextColor(GameState2 state) {
		if ((state.optionFlags & 4) != 0) {
			final byte b = AppContext.playerState.colorTables[3][state.colorIndex];
			// Once customColorCount entries are read, the custom bit is cleared and later values come
			// from the generated rows.
			if (++state.colorIndex >= AppContext.playerState.customColorCount) {
				state.optionFlags &= ~4;
			}
			if (state.colorIndex >= 256) {
				state.colorIndex = 0;
			}
			return b + 1;

		} else {
			int row = state.colorCount;
			if (state.mode == 2) {
				row = 3;
			}
			// colorCount must be 3 to 5 to index rows 0 to 2, and mode 2 forces row 0. The result is
			// 1-based, so byte 2 returns 3.
			final byte b = AppContext.playerState.colorTables[row - 3][state.colorIndex];
			if (++state.colorIndex >= 256) {
				state.colorIndex = 0;
			}
			return b + 1;
		}
	}

	public static void loadCustomPieces(GameState2 state, int count, int values[]) {
		if (count > 32) {
			count = 32;
		}

		// Sets the bit that makes nextPiece read customPieces. It restarts at pieceIndex 0.
		state.optionFlags |= 8;
		state.pieceIndex = 0;
		state.customPieceCount = count;
		for (int i = 0; i < count; i++) {
			state.customPieces[i] = (byte) values[i];
		}
	}

	public static void updateBoard() {
		GameState2 state = AppContext.playerState;
		switch (state.queuedGarbage.armed) {
			case 1:

				Position2 queued = state.queuedGarbage;
				// A queued effect counts calls until data[2], then adds data[1] to the pending
				// slot picked by feverActive.
				queued.elapsed++;
				if (queued.elapsed >= queued.data[2]) {
					state.pendingCounts[state.feverActive ? 1 : 0] += queued.data[1];
					distributeBudget(state);
					queued.armed = 0;
				}
				break;
		}

		for (int i = 1; i < state.mapWidth - 1; i++) {
			int index = SequenceTables.scaleBy12Plus(i, state.mapHeight - 2);
			int row = 0;
			//inner channel loop
			while (row < state.mapHeight - 1) {
				Channel channel;
				// board is walked in steps of 12 per row, from the top row of each column
				// downward.
				if ((channel = state.board[index]).type != 0 && channel.type != 7 && channel.step != 0) {
					PlayerStateUpdater.runState(channel.step, state, channel);
				}
				row++;
				index -= 12;
			}
		}

		if ((state.flags & 128) == 0 && state.mode != 1) {
			int chan = 1;
			int[] landingY = state.landingY;
			int col = 1;
			while (col < state.mapWidth - 1) {
				int index = SequenceTables.scaleBy12Plus(col, state.mapHeight - 2);
				// Positions use 12-bit fixed point, where one row is 32 << 12 = 131072.
				landingY[chan] = 32 * (state.mapHeight - 2 - 3) << 12;
				int bottom = 32 * (state.mapHeight - 1 - 3) << 12;
				boolean active = true;
				int row = 0;

				while (row < state.mapHeight - 1) {
					Channel channel;
					if ((channel = state.board[index]).type != 0 && channel.type != 7) {
						// A tile in state 4 or above stops updates for the rest of the
						// column until a wall (type 7) re-enables them.
						if (channel.state >= 4) {
							active = false;
						}
						if (active) {
							if (channel.wobbleAmplitude != 0) {
								channel.offset = SineTable.sine((channel.wobblePhase >> 12) % 16) * channel.wobbleAmplitude << 5 >> 9;
								channel.wobblePhase += 8192;
								// Two decays per call give about 0.88 of the amplitude, and the
								// amplitude is zeroed once it reaches 8.
								channel.wobbleAmplitude = channel.wobbleAmplitude * 240 >> 8;
								channel.wobbleAmplitude = channel.wobbleAmplitude * 240 >> 8;
								if (channel.wobbleAmplitude <= 8) {
									channel.wobbleAmplitude = channel.offset = 0;
									channel.wobblePhase = 0;
								}
							}
							int gainDelta;
							// Gain moves 20 percent toward 4096, which is 1.0, and snaps to it
							// once within 80.
							if ((gainDelta = 4096 - channel.squash) > -81 && gainDelta < 81) {
								channel.squash = 4096;
							} else {
								channel.squash += (gainDelta * 20) / 100;
							}
							channel.scaleY = channel.stretch * channel.squash >> 12;
							if (channel.scaleY < 81) {
								channel.scaleY = 81;
							}
							channel.scaleX = 8192 - channel.scaleY;
							channel.scaleY = (channel.scaleY * channel.squashScale) >> 12;
							if ((channel.type & 31) >= 7) {
								channel.scaleX = channel.scaleY = 4096;
								bottom -= 131072;
							} else {
								bottom -= 32 * channel.scaleY;
							}
							landingY[chan] = channel.posY = bottom;
							landingY[chan] -= 131072;
						}
					} else if (channel.type == 7) {
						landingY[chan] = bottom = channel.posY = 32 * (SequenceTables.divide12(channel.index) - 3) << 12;
						landingY[chan] -= 131072;
						active = true;
					} else {
						active = false;
					}
					row++;
					index -= 12;
				}
				col++;
				chan++;
			}
		} else {
			int[] landingY = state.landingY;
			int chan = 1;
			int col = 1;

			while (col < state.mapWidth - 1) {
				int index = SequenceTables.scaleBy12Plus(col, state.mapHeight - 2);
				landingY[chan] = 32 * (state.mapHeight - 2 - 3) << 12;
				int bottom = 32 * (state.mapHeight - 1 - 3) << 12;
				int row = 0;

				while (row < state.mapHeight - 1) {
					Channel channel;
					if ((channel = state.board[index]).type != 0 && channel.type != 7 && channel.state < 4) {
						channel.scaleY = channel.stretch * channel.squash >> 12;
						channel.scaleX = 8192 - channel.scaleY;
						bottom -= 131072;
						landingY[chan] = channel.posY = bottom;
						landingY[chan] -= 131072;
					} else {
						// Setting row past the limit ends this column at the first empty, wall
						// or finished tile.
						row = state.mapHeight;
					}

					row++;
					index -= 12;
				}
				col++;
				chan++;
			}
		}
	}

	public static int computeGarbage(GameState2 state) {
		final int seconds;
		if ((seconds = state.tick / 60) >= state.waitFrames && state.waitFrames >= 0) {
			if (seconds >= state.waitFrames) {
				int step;
				// step is capped at 26, so cycleLengths needs at least 27 entries. For example,
				// targetPoints 100 and length 128 give 50 per tick, never less than 1.
				if ((step = (seconds - state.waitFrames) / 8) >= 27) {
					step = 26;
				}
				state.currentTargetPoints = (state.targetPoints * SequenceTables.cycleLengths[step]) >> 8;
				if (state.currentTargetPoints == 0) {
					state.currentTargetPoints = 1;
				}
			}
		} else {
			state.currentTargetPoints = state.targetPoints;
		}

		if (state.minGarbageChain > state.chainCount) {
			state.lastAccumulated = state.accumulated;
			return 0;
		}

		final int diff;
		int count = (diff = state.accumulated - state.lastAccumulated) / state.currentTargetPoints;
		// The remainder is kept by moving lastAccumulated back, so it counts toward the next call.
		// currentTargetPoints must be nonzero here.
		state.lastAccumulated = state.accumulated - (diff % state.currentTargetPoints);
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	static int saturatedAdd(int a, int b) {
		final long sum;
		if ((sum = (long) a + b) <= Integer.MAX_VALUE) {
			return (int) sum;
		}
		return Integer.MAX_VALUE;
	}

	static int baseX(GameState2 state) {
		// chainX * 32 in 12-bit fixed point. For example, 3 gives 393216.
		return state.chainX << 5 << 12;
	}

	static int baseY(GameState2 state) {
		return state.chainY << 5 << 12;
	}

	public static void queueGarbage(GameState2 state, int limit, int amount) {
		state.queuedGarbage.armed = 1;
		state.queuedGarbage.elapsed = 0;
		state.queuedGarbage.data[1] = amount;
		state.queuedGarbage.data[2] = limit;
	}

	public static void distributeBudget(GameState2 state) {
		state.pendingCounts[0] = saturatedAdd(state.pendingCounts[0], state.pendingCounts[1]);
		state.garbageReserve[0] = saturatedAdd(state.garbageReserve[0], state.garbageReserve[1]);
		state.garbageReserve[1] = 0;
		state.pendingCounts[1] = 0;
		// Clears all six entries, then greedily fills up to six with 7 - tier, taking the first
		// tier from courseState.garbageTier whose duration fits the remaining budget.
		for (int i = 0; i < 6; i++) {
			state.slotTable[0][i] = 0;
		}
		int budget;
		if ((budget = saturatedAdd(state.pendingCounts[0], state.garbageReserve[0])) > 0) {
			if (budget > SequenceTables.durations[AppContext.courseState.garbageTier] * 6) {
				budget = SequenceTables.durations[AppContext.courseState.garbageTier] * 6;
			}
			int i = 0;
			for (; budget > 0; ) {
				for (int tier = AppContext.courseState.garbageTier; tier < 7; tier++) {
					if (budget >= SequenceTables.durations[tier]) {
						budget -= SequenceTables.durations[tier];
						state.slotTable[0][i] = 7 - tier;
						break;
					}
				}
				if (++i >= 6) {
					break;
				}
			}
		}

		ItemListState topStatus;
		(topStatus = AppContext.playHud.topStatus).slidePending = true;
		if (topStatus.slidePending) {
			topStatus.slideState = 10;
		}
	}


	protected static int offsetGarbage(GameState2 state, boolean force) {
		int amount;
		// With no chainScore, pending work still gives one unit when flag 4 is set and flag 2 is
		// clear.
		if ((amount = state.chainScore) == 0 && (state.flags & 4) != 0 && (state.flags & 2) == 0 && (saturatedAdd(state.pendingCounts[0], state.garbageReserve[0]) > 0 || saturatedAdd(state.pendingCounts[1], state.garbageReserve[1]) > 0)) {
			amount = 1;
		}
		if (amount == 0) {
			return 0;
		}

		if ((state.flags & 4) != 0 && (state.flags & 2) == 0) {
			state.offsetThisTurn = true;
		}

		if (saturatedAdd(state.pendingCounts[0], state.garbageReserve[0]) > 0 || saturatedAdd(state.pendingCounts[1], state.garbageReserve[1]) > 0) {
			state.hadPendingGarbage = true;
		}
		int budget = amount;
		boolean hasWork = false;
		if (saturatedAdd(state.pendingCounts[0], state.garbageReserve[0]) > 0 || saturatedAdd(state.pendingCounts[1], state.garbageReserve[1]) > 0) {
			hasWork = true;
		}
		if (hasWork && (state.flags & 2) == 0) {
			int available = saturatedAdd(saturatedAdd(saturatedAdd(state.pendingCounts[0], state.garbageReserve[0]), state.pendingCounts[1]), state.garbageReserve[1]);
			if (budget <= available) {
				state.totalOffset += budget;
			} else {
				state.totalOffset += available;
			}
			// pendingCounts[0] is drained first; any shortfall goes to garbageReserve[0] and then to
			// pendingCounts[1].
			state.pendingCounts[0] -= budget;
			if (state.pendingCounts[0] < 0) {
				state.garbageReserve[0] = saturatedAdd(state.pendingCounts[0], state.garbageReserve[0]);
				state.pendingCounts[0] = 0;
				if (state.garbageReserve[0] < 0 && saturatedAdd(state.pendingCounts[1], state.garbageReserve[1]) > 0) {
					state.pendingCounts[1] = saturatedAdd(state.pendingCounts[1], state.garbageReserve[0]);
					state.garbageReserve[0] = 0;
				}
			}

			AppContext.courseState.offsetCount = AppContext.courseState.offsetCount + 1;
			if (AppContext.courseState.offsetCount > 7) {
				AppContext.courseState.offsetCount = 7;
			}
			// Only the first matching notifier runs, and each one advances targetFrame.
			if ((state.flags & 64) == 0) {
				AppContext.playHud.counterEffect.onHit();
				state.targetFrame++;
			} else if ((state.flags & 0x100000) != 0) {
				AppContext.playHud.counterEffect.onBonus();
				state.targetFrame++;
			} else if (AppContext.courseState.mode == 2) {
				AppContext.playHud.counterEffect.onDefeat();
				state.targetFrame++;
			} else if (AppContext.courseState.direction == 1) {
				AppContext.playHud.counterEffect.onClear();
				state.targetFrame++;
			}
		}
		return amount;
	}

	public static void updateCountdown(GameState2 state, int ticks) {
		if (!state.boardSwitched) {
			return;
		}
		if (state.turnState == 32) {
			return;
		}
		if (state.playTime == 0) {
			return;
		}
		final int before = state.playTime / 30;
		if (state.playTime > 1) {
			state.playTime--;
		} else {
			state.playTime = 0;
		}
		if (state.playTime == 0) {
			AppContext.phrasePlayer.playSound(23);
		} else if (state.playTime <= 180 && state.playTime / 30 < before) {
			AppContext.phrasePlayer.playSound(22);
		}
		AppContext.playHud.gaugePanel.refresh();
	}

	static void addScore(GameState2 state, int amount) {
		state.accumulated += amount;
	}


	static void resolveChain(GameState2 state) {
		int fever = 0;
		if (state.feverActive) {
			fever = 1;
		}
		int extra = 0;
		int capped;
		if ((capped = state.chainCount) > 24) {
			extra = capped - 24;
			capped = 24;
		}

		// multiplier is kept in units of 32 and clamped to 1..999 of them. For example, baseScore 100
		// with multiplier 64 deals 200.
		state.multiplier <<= 5;
		if (extra > 0) {
			switch (state.mode) {
				case 1:
					state.multiplier += state.chainPowers[46 + fever] + ((extra << 1) << 5);
					break;
				case 2:
					state.multiplier += state.chainPowers[46 + fever] + (extra << 5);
					break;
				default:
					state.multiplier += state.chainPowers[46 + fever];
					break;
			}
		} else {
			// Two entries per chain count, normal then fever. For example, chain 3 in fever reads
			// entry 5.
			state.multiplier += state.chainPowers[((capped - 1) << 1) + fever];
		}

		if (state.multiplier > 31968) {
			state.multiplier = 31968;
		}
		if (state.multiplier < 32) {
			state.multiplier = 32;
		}
		if ((state.flags & 0x10000) != 0) {
			state.baseScore = (state.clearedCount * 10) * state.lastAction;
		} else {
			state.baseScore = (state.clearedCount * 10) + (state.coins * 10);
		}

		if (state.baseScore > 9990) {
			state.baseScore = 9990;
		}
		state.linkScore = (state.baseScore * state.multiplier) >> 5;
		addScore(state, state.linkScore);
	}

	static boolean addAllClearBonus(GameState2 state) {
		if ((state.flags & 0x10) != 0) {
			state.allClear = false;
			addScore(state, 30 * state.targetPoints);
			AppContext.gameScreen.refreshHud();
			return true;
		} else if ((state.flags & 0x80000) != 0) {
			state.allClear = true;
			int i = state.chainCount;
			addScore(state, allClearBonuses[i - 1] * state.targetPoints);
			return true;
		}
		return false;
	}
}
