/**
 * Drives one player's falling-tile board: updateState advances a turn state machine by one frame,
 * and the other methods build, link, drop, clear and animate the cells it works on. The board is a
 * flat Channel array with 12 cells per row, so ±12 moves one row and ±1 one column, with type-7
 * walls on both sides and along the bottom. rects holds an upside-down copy that state 9 fills and
 * state 15 uses to dry-run a drop's chain without touching board. Each animation started here
 * raises lockCount through incrementLock, releaseLock lowers it, and most states wait on
 * allLocksReleased before moving on. Every flood fill shares AppContext.courseState.visited,
 * groupStack and groupSize, so each clears visited before use and none may run inside another.
 * When the board size changes, setMode must run before initBoard and initGrid, which read the new
 * mapWidth and mapHeight, and saveBoard and restoreBoard must see the same size.
 */
public final class BufferOps {
   /**
    * Sixteen spaces copied into pieceShapes by every branch of setMode.
    */
   private static byte[] blankBytes = new byte[]{
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' ',
      (byte)' '
   };
   /**
    * Pairs read by setMode for mode 0 and shifted left by 5 into chainPowers, so {4, 4} becomes 128,
    * 128.
    */
   private static int[][] normalChainPowers = new int[][]{
      {4, 4},
      {12, 10},
      {24, 18},
      {32, 22},
      {48, 30},
      {96, 48},
      {160, 80},
      {240, 120},
      {320, 160},
      {400, 240},
      {500, 280},
      {600, 288},
      {700, 342},
      {800, 400},
      {900, 440},
      {999, 480},
      {999, 520},
      {999, 560},
      {999, 600},
      {999, 640},
      {999, 680},
      {999, 720},
      {999, 760},
      {999, 800}
   };
   /**
    * Rows of three values per chain link, read by setMode. Mode 1 stores the third value, scaled
    * by 32, in both halves of each chainPowers pair, so the entry {13, 44, 15} gives 480 twice.
    * Mode 2 stores the first two values, so {1, 10, 1} gives 32 and 320.
    */
   private static int[][] switchedChainPowers = new int[][]{
      {1, 10, 1},
      {2, 13, 2},
      {3, 16, 3},
      {4, 19, 4},
      {5, 22, 5},
      {6, 25, 6},
      {7, 28, 7},
      {8, 31, 8},
      {9, 34, 9},
      {10, 37, 10},
      {11, 40, 11},
      {12, 42, 12},
      {13, 44, 15},
      {14, 46, 18},
      {15, 48, 21},
      {16, 50, 24},
      {17, 52, 27},
      {18, 54, 30},
      {19, 56, 34},
      {20, 58, 38},
      {21, 60, 42},
      {22, 62, 46},
      {23, 64, 50},
      {24, 66, 54}
   };
   /**
    * Per-column start offsets used by state 11 when flags bit 128 is set. They are in the
    * 32-per-cell units of spawnGarbage's startY, are subtracted from the layer offset, and are
    * indexed by the 0-based playable column.
    */
   private static final int[] offsetTable = {72, 76, 64, 84, 68, 80};

   public static void resetGame(GameState2 game) {
      game.listState.rate = 2560;
      game.coins = 5;
      game.randomSeed = 5;
      game.flags = 0;
      game.flags = game.flags | '\u8000';
      game.flags = game.flags & -3;
      game.flags = game.flags | 4;
      game.gaugeFull = false;
      game.minGarbageChain = 1;
      game.targetPoints = 120;
      game.currentTargetPoints = 120;
      game.missionMode = false;
      game.boardSwitched = false;
      game.feverActive = false;
      game.allClear = false;
      // turnState 0 makes the next updateState call check the spawn cells and bring in a piece.
      game.turnState = 0;
      game.status = 0;
      game.stageLevel = 0;
      game.difficulty = 0;
      game.itemCursor = 0;
      game.inputEnabled = true;
      game.minGroupSize = 4;
      game.optionFlags = 0;
      // offsetCount lives in the shared AppContext.courseState; state 17 zeroes it again at the
      // start of every chain.
      AppContext.courseState.offsetCount = 0;
      AppContext.gameScreen.reset();
      setMode(game, 0);
      initBoard(game);
      AppContext.playerState.playTime = 0;
      AppContext.drillState = 0;
      GameLogic.shuffleTables();
      initGrid(game);
   }

   /**
    * Advances the turn by one frame. game.turnState holds the current state; each case
    * either waits with break or sets the next state and may fall through. States 0, 4, 5 and 6
    * spawn a piece and 8 runs while it is controlled. After landing, 9 and 15 dry-run the drop and
    * 17 picks a path. With no clear it goes to 10; otherwise the loop 18, 19, 20, 21, 22, 23 plays
    * one chain link per pass. State 22 leaves to 14 once gravity moves nothing, 14 returns to 10,
    * 10 and 11 drop queued garbage tiles, and 27 ends the turn.
    */
   public static void updateState(GameState2 game) {
      // Several states fall through into the next one within the same frame.
      switch (game.turnState) {
         case 0: {
            boolean proceed;
            // spawnBlocked looks at row 3 across spawnWidth columns from spawnX. A filled cell
            // ends normal play: on the switched board the state becomes 24, otherwise status bit 0
            // is cleared, bit 2 is set and the state parks at 34.
            if (spawnBlocked(game)) {
               if (game.boardSwitched) {
                  game.turnState = 24;
               } else {
                  game.status &= ~1;
                  game.status |= 4;
                  game.turnState = 34;
               }

               proceed = false;
            } else {
               // In mission mode a change of pendingDifficulty is taken here, before the next
               // piece. difficulty and bonus are copied in and the question panel restarts; bonus
               // is the value state 21 compares against or counts down.
               if (game.missionMode && game.difficulty != game.pendingDifficulty) {
                  game.difficulty = game.pendingDifficulty;
                  game.bonus = game.nextMode;
                  AppContext.playerState.playTime = 2970;
                  AppContext.playerState.targetFrame = 0;
                  AppContext.playHud.questionPanel.start();
               }

               game.turnState = 4;
               proceed = true;
            }

            // With proceed true, control falls straight into state 4 in the same frame. A blocked
            // spawn stops here after choosing its new state.
            if (!proceed) {
               break;
            }
         }
         case 4: {
            boolean handled;
            decide: {
               // With flags bit 0x40 clear, the fever checks come first: a full gauge on the
               // normal board starts the fever sequence in state 28, and playTime at or below 0
               // during fever starts its end in state 30. The board-switch checks below are
               // reached only when neither applies, so a full gauge starts fever rather than a
               // switch.
               if ((game.flags & 0x40) == 0) {
                  if (!game.feverActive) {
                     if (game.gaugeFull) {
                        game.transitionId = 8;
                        game.phase = 0;
                        game.turnState = 28;
                        handled = true;
                        break decide;
                     }
                  } else if (game.playTime <= 0) {
                     game.phase = 0;
                     game.turnState = 30;
                     handled = true;
                     break decide;
                  }
               }

               // Flags bit 0x100000 enables the board switch. A full gauge on the normal board
               // starts state 32 and uses up the gauge; on the switched board, playTime at or
               // below 0 starts the return in state 33. Every other case moves on to state 5.
               if ((game.flags & 0x100000) != 0) {
                  if (!game.boardSwitched) {
                     if (game.gaugeFull) {
                        game.gaugeFull = false;
                        game.transitionId = 20;
                        game.turnState = 32;
                        game.phase = 0;
                        // lastColor parity picks the switch target. Odd gives switchTarget 1, and case
                        // 32 later calls setMode(game, 2). Even gives 2 and setMode(game, 1), and
                        // initGrid also adds walls when switchTarget is 2.
                        if ((game.lastColor & 1) != 0) {
                           game.switchTarget = 1;
                        } else {
                           game.switchTarget = 2;
                        }

                        handled = true;
                     } else {
                        game.turnState = 5;
                        handled = false;
                     }
                  } else if (game.playTime <= 0) {
                     game.phase = 0;
                     game.turnState = 33;
                     handled = true;
                  } else {
                     game.turnState = 5;
                     handled = false;
                  }
               } else {
                  game.turnState = 5;
                  handled = false;
               }
            }

            // handled means a sequence state was chosen, so this frame ends; otherwise control
            // falls into state 5 and the piece queue advances in the same frame.
            if (handled) {
               break;
            }
         }
         case 5: {
            // These two copies and GameLogic.nextPiece update the three-slot queue before state 6
            // spawns pieces[0].
            Snapshot.copy(game.pieces[0], game.pieces[1]);
            Snapshot.copy(game.pieces[1], game.pieces[2]);
            GameLogic.nextPiece(game, game.pieces[2]);
            game.offsetThisTurn = false;
            // playFrames rises once per new piece and stops at Integer.MAX_VALUE instead of
            // wrapping to a negative count.
            if (game.playFrames < Integer.MAX_VALUE) {
               game.playFrames++;
            }

            // The listState input and movement counters start from zero for each new piece, so
            // nothing carries over from the last one.
            game.listState.countdown = 0;
            game.listState.accumulator = 0;
            game.listState.action = 0;
            game.listState.stepCount = 0;
            game.listState.runLength = 0;
            game.listState.phase = 0;
            game.listState.idleCount = 0;
            game.listState.dir = 0;
            // No current piece is drawn while the queue is prepared; all three of playerState's
            // pieces show as previews until state 6 takes the first one.
            AppContext.gameScreen.setPiece(null);
            AppContext.nextPieces.setPreview(AppContext.playerState.pieces[0], 0);
            AppContext.nextPieces.setPreview(AppContext.playerState.pieces[1], 1);
            AppContext.nextPieces.setPreview(AppContext.playerState.pieces[2], 2);
            AppContext.nextPieces.refresh();
            // The break makes state 6 start on the next frame at the earliest.
            game.turnState = 6;
            break;
         }
         // Waits until the next pieces are ready, then places the new piece at column spawnX and
         // row 3 plus each block's offset.
         case 6: {
            DirectionInput.decayDeltas(game);
            if (!AppContext.nextPieces.isReady()) {
               break;
            }

            AppContext.scriptInterpreter.setPhase(3);
            AppContext.playerState.listState.idleCount = 0;
            Snapshot piece = game.pieces[0];
            int column = game.spawnX;
            Position[] slots = piece.slots;
            // count is the number of blocks in the piece, taken from
            // SequenceTables.shiftRight4(piece.type), and offsets holds an x, y pair per block for
            // direction 0.
            int count = SequenceTables.shiftRight4(piece.type);
            byte[] offsets = BlockPatternSearch.getBlockOffsets(piece, 0);

            for (int slot = 0; slot < count; slot++) {
               // slots[].x holds the column and y the row; pixelX and pixelY hold the same in fixed
               // point, so column 3 gives 3 << 5 << 12 = 393216.
               slots[slot].x = column + offsets[slot << 1];
               slots[slot].y = 3 + offsets[(slot << 1) + 1];
               slots[slot].pixelX = slots[slot].x << 5 << 12;
               slots[slot].pixelY = slots[slot].y << 5 << 12;
               // Flags bit 128 starts each block 65536 higher, which is half of a 131072 cell.
               if ((game.flags & 128) != 0) {
                  slots[slot].pixelY -= 65536;
               }
            }

            // The first piece now draws as the active piece, and the previews move up one slot,
            // leaving slot 2 empty.
            AppContext.gameScreen.setPiece(AppContext.playerState.pieces[0]);
            AppContext.nextPieces.setPreview(AppContext.playerState.pieces[1], 0);
            AppContext.nextPieces.setPreview(AppContext.playerState.pieces[2], 1);
            AppContext.nextPieces.setPreview(null, 2);
            // With pieceMoved set, markPreviewClears wipes every preview mark, state 3 included,
            // before marking for the new position; control then falls into state 8 in this same
            // frame.
            game.pieceMoved = true;
            markPreviewClears(game);
            game.turnState = 8;
         }
         // Runs once per frame until BlockPatternSearch.controlPiece reports a landing. The preview is
         // refreshed only while pieceMoved is set.
         case 8: {
            DirectionInput.collectFlags(game);
            // controlPiece returns true on landing. Until then the state stays 8, and every frame
            // runs input collection, control and drawing again.
            boolean landed = BlockPatternSearch.controlPiece(game);
            AppContext.gameScreen.update(game);
            if (!landed) {
               if (game.pieceMoved) {
                  markPreviewClears(game);
               }
               break;
            }

            game.turnState = 9;
         }
         case 9: {
            // The landed piece no longer needs its shadow rows, so all four slots go back to 0.
            for (int slot = 0; slot < 4; slot++) {
               game.shadowRows[slot] = 0;
            }

            // Preview marks 2 and 3 left by markPreviewClears are removed from rows 3 to
            // mapHeight-2 before the chain is simulated, so they cannot reach the real chain.
            for (int row = 0; row < game.mapHeight - 4; row++) {
               int index = SequenceTables.scaleBy12Plus(1, row + 3);

               for (int col = 0; col < game.mapWidth - 2; col++) {
                  Channel tile = game.board[index];
                  if (tile.state == 2 || tile.state == 3) {
                     tile.state = 0;
                  }

                  index++;
               }
            }

            // Copy the board upside down into the rects used to simulate the drop.
            for (int row = 0; row < game.mapHeight - 1 - 1; row++) {
               for (int col = 0; col < game.mapWidth - 2; col++) {
                  Rect rect = game.rects[SequenceTables.scaleBy12Plus(col + 1, row + 1)];
                  Channel tile = game.board[SequenceTables.scaleBy12Plus(col + 1, game.mapHeight - 1 - 1 - row)];
                  rect.sourceIndex = tile.index;
                  rect.type = tile.type & 0x1f;
                  // Link bits are copied unchanged, and that is correct. The flip turns the board
                  // neighbour at index+12 into the rects neighbour at index-12. Rects code reads
                  // bit 1 as index-12 and bit 2 as index+12, the reverse of board.
                  rect.links = tile.links;
               }
            }

            // pendingTiles starts as every active colour tile, converted to rects indices below;
            // the dry run flood-fills only from these seeds.
            game.pendingCount = game.activeCount;

            for (int slot = 0; slot < game.activeCount; slot++) {
               int tileIndex = game.activeTiles[slot];
               // Converts a board index to the flipped rects row, keeping the column: board row
               // mapHeight-2 becomes rects row 1.
               int row = game.mapHeight - 1 - SequenceTables.divide12(tileIndex);
               int index = SequenceTables.scaleBy12Plus(SequenceTables.modulo12(tileIndex), row);
               game.pendingTiles[slot] = index;
               // Only rects rows below mapHeight-3 are relinked. With mapHeight 16, a tile from
               // board row 3 becomes rects row 12 and is linked, while board row 2 would map to
               // row 13 and be skipped.
               if (row < game.mapHeight - 1 - 2) {
                  linkRect(game, index, game.mapHeight);
               }
            }

            // dropChainCount counts the clearing passes of the dry run; state 17 reads 0 as no
            // chain.
            game.dropChainCount = 0;
            game.turnState = 15;
         }
         // This is a dry run of the whole chain on rects only; board is not touched here. Each
         // pass flood-fills from pendingTiles and clears groups of at least game.minGroupSize cells plus
         // adjacent type-6 cells. It then compacts every column toward row 1. The loop repeats
         // while a clear happened and a colour tile moved. dropChainCount ends as the number of
         // clearing passes.
         case 15: {
            boolean dropped;
            do {
               // visited is shared with markPreviewClears and state 18, so it is cleared before every
               // pass.
               for (int slot = 0; slot < AppContext.courseState.visited.length; slot++) {
                  AppContext.courseState.visited[slot] = 0;
               }

               boolean cleared = false;
               int[] pending = game.pendingTiles;

               for (int slot = 0; slot < game.pendingCount; slot++) {
                  Rect rect = game.rects[pending[slot]];
                  // A rect with no links can only form a group of one, which cannot reach
                  // minGroupSize, so it is skipped as a seed.
                  if (AppContext.courseState.visited[pending[slot]] == 0 && rect.links != 0) {
                     AppContext.courseState.groupStack.clear();
                     AppContext.courseState.groupStack.push(rect);
                     AppContext.courseState.visited[pending[slot]] = 1;
                     AppContext.courseState.groupSize = 1;

                     // groupStack acts as a queue: members are read by position while addRectToGroup
                     // appends. groupSize is both the count and the loop bound, so the loop ends
                     // when no new neighbour is added.
                     for (int member = 0; member < AppContext.courseState.groupSize; member++) {
                        Rect current = (Rect)AppContext.courseState.groupStack.items[member];
                        if ((current.links & 1) != 0) {
                           addRectToGroup(game.rects[current.index - 12]);
                        }

                        if ((current.links & 2) != 0) {
                           addRectToGroup(game.rects[current.index + 12]);
                        }

                        if ((current.links & 4) != 0) {
                           addRectToGroup(game.rects[current.index + 1]);
                        }

                        if ((current.links & 8) != 0) {
                           addRectToGroup(game.rects[current.index - 1]);
                        }
                     }

                     // Cleared members are emptied in rects only. Type-6 neighbours of any member
                     // are emptied too, but they never join the group, because addRectToGroup is
                     // reached only through links and links join equal types.
                     if (AppContext.courseState.groupSize >= game.minGroupSize) {
                        cleared = true;
                        int groupSize = AppContext.courseState.groupSize;

                        for (int member = 0; member < groupSize; member++) {
                           Rect current = (Rect)AppContext.courseState.groupStack.items[member];
                           current.type = 0;
                           current.links = 0;
                           Rect above = game.rects[current.index - 12];
                           if (above.type == 6) {
                              above.type = 0;
                           }

                           Rect below = game.rects[current.index + 12];
                           if (below.type == 6) {
                              below.type = 0;
                           }

                           Rect left = game.rects[current.index - 1];
                           if (left.type == 6) {
                              left.type = 0;
                           }

                           Rect right = game.rects[current.index + 1];
                           if (right.type == 6) {
                              right.type = 0;
                           }
                        }
                     }
                  }
               }

               // No group this pass, so the dry run stops and dropChainCount keeps the passes
               // counted so far.
               if (!cleared) {
                  break;
               }

               game.dropChainCount++;
               // targets[col] holds the rects index where the next falling cell in that column
               // lands, starting at rects row 1, which is the bottom of the field in the flipped
               // copy.
               int[] targets = new int[12];
               dropped = false;

               for (int col = 0; col < game.mapWidth - 2; col++) {
                  targets[col] = game.rects[SequenceTables.scaleBy12Plus(col + 1, 1)].index;
               }

               // boardEmpty is recomputed on every compaction pass, so after the loop it describes
               // the field left by the last clear; states 19 and 21 read it.
               game.boardEmpty = true;
               game.pendingCount = 0;

               // Rows run from 1 upward, which in the flipped copy is from the bottom of the field
               // toward the top, so lower cells settle before the cells above them are checked.
               for (int row = 1; row < game.mapHeight - 2; row++) {
                  for (int col = 0; col < game.mapWidth - 2; col++) {
                     Rect rect = game.rects[SequenceTables.scaleBy12Plus(col + 1, row)];
                     if (rect.type != 0) {
                        game.boardEmpty = false;
                        // A wall cell, or a cell whose lower neighbour (index-12 in rects) is
                        // filled, stays put, and the column's landing target moves one row up past
                        // it.
                        if (rect.type == 7) {
                           targets[col] += 12;
                        } else if (game.rects[rect.index - 12].type != 0) {
                           targets[col] += 12;
                        } else {
                           Rect target = game.rects[targets[col]];
                           target.type = rect.type;
                           target.sourceIndex = rect.sourceIndex;
                           rect.type = 0;
                           targets[col] += 12;
                           // Only colour types 1 to 5 are unlinked at the old cell, relinked at
                           // the new one and queued as seeds for the next pass; a type-6 cell
                           // moves without links. dropped is set only here, so a pass that moves
                           // nothing but type-6 cells ends the loop.
                           if (target.type <= 5) {
                              int index = rect.index;
                              // Rects bit 2 points at index+12 and bit 1 at index-12, so each
                              // neighbour loses the opposite bit before this cell's links are
                              // zeroed.
                              if ((game.rects[index].links & 2) != 0) {
                                 game.rects[index + 12].links &= ~1;
                              }

                              if ((game.rects[index].links & 1) != 0) {
                                 game.rects[index - 12].links &= ~2;
                              }

                              if ((game.rects[index].links & 8) != 0) {
                                 game.rects[index - 1].links &= ~4;
                              }

                              if ((game.rects[index].links & 4) != 0) {
                                 game.rects[index + 1].links &= ~8;
                              }

                              game.rects[index].links = 0;
                              linkRect(game, target.index, game.mapHeight);
                              game.pendingTiles[game.pendingCount++] = target.index;
                              dropped = true;
                           }
                        }
                     }
                  }
               }
            } while (dropped);

            AppContext.scriptInterpreter.setPhase(4);
            game.turnState = 17;
         }
         case 17: {
            // State 17 waits for every lock. No clearing pass means the landed piece chains
            // nothing and the turn moves to garbage at 10; otherwise the per-chain scores and
            // offset count restart, randomSeed is kept in savedSeed, and the real chain starts at
            // 18 on the next frame.
            if (allLocksReleased(game)) {
               if (game.dropChainCount == 0) {
                  game.turnState = 10;
               } else {
                  game.chainScore = 0;
                  game.roundScore = 0;
                  game.extraScore = 0;
                  game.savedSeed = game.randomSeed;
                  AppContext.courseState.offsetCount = 0;
                  game.warnState = 0;
                  game.turnState = 18;
               }
            }
            break;
         }
         // dropCount becomes the number of garbage tiles to drop now, which is pendingCounts[0]. It is
         // 0 instead in fever with playTime 0, when flags bit 4 is set while offsetThisTurn, or
         // when the queue is not positive. A 0 ends the turn at 27.
         case 10: {
            game.dropCount = game.pendingCounts[0];
            if (game.feverActive && game.playTime == 0) {
               game.dropCount = 0;
            }

            // blocked stops a drop on a turn that has already offset garbage, when flags value 4
            // is set.
            boolean blocked = (game.flags & 4) != 0 && game.offsetThisTurn;
            if (!(game.pendingCounts[0] > 0 && !blocked)) {
               game.dropCount = 0;
            }

            if (game.dropCount <= 0) {
               game.turnState = 27;
               break;
            }

            game.turnState = 11;
         }
         // Drops dropCount garbage tiles once animations finish. At most 30 fall per call; each goes
         // to the lowest free cell of its column and takes a lock.
         case 11: {
            if (allLocksReleased(game)) {
               int amount = game.dropCount;
               int[] order = new int[6];
               // Six-wide boards fill columns 0, 3, 2, 5, 1, 4 (entry 0 keeps its default of 0), others
               // fill left to right.
               // game.nextColumn keeps its place between calls, so the next batch continues the
               // cycle; setMode starts it again for the new board width.
               order[1] = 3;
               order[2] = 2;
               order[3] = 5;
               order[4] = 1;
               order[5] = 4;
               // rows[col] is the next free row in each playable column, found before any garbage
               // is placed and moved up by one for each tile placed there.
               int[] rows = new int[10];
               int[] spawned = new int[10];
               if (amount > 30) {
                  amount = 30;
               }

               for (int col = 1; col <= game.mapWidth - 2; col++) {
                  rows[col - 1] = findLowestEmpty(game, col);
                  spawned[col - 1] = 0;
               }

               // Side 0 is used normally and side 1 in fever or on the switched board. Taking more than is
               // queued moves the shortfall into garbageReserve and leaves the queue at 0. For
               // example, a queue of 4 minus 6 leaves 0 and lowers the reserve by 2.
               int side = !game.feverActive && !game.boardSwitched ? 0 : 1;
               game.pendingCounts[side] -= amount;
               if (game.pendingCounts[side] < 0) {
                  game.garbageReserve[side] += game.pendingCounts[side];
                  game.pendingCounts[side] = 0;
               }

               int width = game.mapWidth - 2;
               int shake;
               if ((game.flags & 128) != 0) {
                  // Shake strength grows with the drop. With flags bit 128, 12 tiles give (12 <<
                  // 8) * 5 / 2 / 30 = 256. Otherwise only full rows count, so 18 tiles on a 6-wide
                  // board give 3 rows, 15 after the * 5, and (15 << 8) / 30 = 128.
                  shake = (amount << 8) * 5 / 2 / 30;
               } else {
                  int lines = amount / (game.mapWidth - 2) * 5;
                  shake = (lines << 8) / 30;
               }

               if (shake > 256) {
                  shake = 256;
               }

               // Bit 4096 marks a drop of at least one full row and travels with the strength
               // value.
               if (amount >= game.mapWidth - 2) {
                  shake |= 4096;
               }

               int layer = 0;

               while (amount > 0) {
                  // Each pass of this inner loop fills one row across the width, then layer falls
                  // by one. Layer 0 starts at startY -offset with delay 0, layer -1 at -32 -
                  // offset with delay 2, so later rows start higher and wait longer.
                  for (int placed = 0; placed < width && amount > 0; placed++) {
                     int col = width == 6 ? order[game.nextColumn] : game.nextColumn;
                     int row = rows[col];
                     // A column whose lowest free row is above row 2 is full. That tile is still
                     // taken from the count but not placed, and the column cursor still advances.
                     if (row >= 2) {
                        rows[col]--;
                        game.blockCount++;
                        int offset;
                        if ((game.flags & 128) != 0) {
                           offset = offsetTable[col];
                        } else {
                           offset = 0;
                        }

                        // Only a column's first marker gets shake + 1. spawnGarbage stores variant
                        // - 1, so that tile carries the shake value and the others carry -1.
                        if (spawned[col] == 0) {
                           spawnGarbage(game, col + 1, row, (layer << 5) - offset, -layer << 1, shake + 1);
                        } else {
                           spawnGarbage(game, col + 1, row, (layer << 5) - offset, -layer << 1, 0);
                        }

                        spawned[col]++;
                     }

                     game.nextColumn++;
                     if (game.nextColumn >= width) {
                        game.nextColumn = 0;
                     }

                     amount--;
                  }

                  layer--;
               }

               GameLogic.distributeBudget(game);
               AppContext.vibrator.vibrate(2000);
               game.turnState = 27;
            }
            break;
         }
         // One chain link on the real board. Waits for animations, then flood-fills from
         // activeTiles and starts the clear animation on every group of at least game.minGroupSize tiles.
         // Counts per colour go to clearedByType[type - 1], with clearedByType[5] for type-6 tiles.
         case 18: {
            if (!allLocksReleased(game)) {
               break;
            }

            // step cycles 0 to 4 across every cleared tile of the link, not per group, and delay
            // is step * 2, so the clear animations start in a repeating stagger of 0, 2, 4, 6, 8.
            int step = 0;
            int lastIndex = 0;
            game.clearTotal = 0;
            game.clearedCount = 0;
            game.garbageCleared = 0;
            game.fallingGarbageCleared = 0;
            game.colorMask = 0;
            game.multiplier = 0;

            for (int color = 0; color < 6; color++) {
               game.clearedByType[color] = 0;
            }

            for (int slot = 0; slot < AppContext.courseState.visited.length; slot++) {
               AppContext.courseState.visited[slot] = 0;
            }

            boolean found = false;

            for (int slot = 0; slot < game.activeCount; slot++) {
               Channel tile = game.board[game.activeTiles[slot]];
               // visited is cleared once for the whole link, so a tile reached from one seed is
               // never used as a seed again.
               if (AppContext.courseState.visited[game.activeTiles[slot]] == 0 && tile.links != 0) {
                  AppContext.courseState.groupStack.clear();
                  AppContext.courseState.groupStack.push(tile);
                  AppContext.courseState.visited[game.activeTiles[slot]] = 1;
                  AppContext.courseState.groupSize = 1;

                  for (int member = 0; member < AppContext.courseState.groupSize; member++) {
                     Channel current = (Channel)AppContext.courseState.groupStack.items[member];
                     if ((current.links & 1) != 0) {
                        addToGroup(current, game.board[current.index + 12]);
                     }

                     // Board bit 2 points at index-12, and this walk follows it only from cells
                     // with index above 36.
                     if ((current.links & 2) != 0 && current.index > 36) {
                        addToGroup(current, game.board[current.index - 12]);
                     }

                     if ((current.links & 4) != 0) {
                        addToGroup(current, game.board[current.index + 1]);
                     }

                     if ((current.links & 8) != 0) {
                        addToGroup(current, game.board[current.index - 1]);
                     }
                  }

                  if (AppContext.courseState.groupSize >= game.minGroupSize) {
                     found = true;
                     // colorMask gets bit type-1, so types 1 to 5 set bits 0 to 4. lastColor keeps
                     // the type of the last group cleared, and its parity later picks the switch
                     // target in state 4.
                     game.colorMask |= 1 << tile.type - 1;
                     game.lastColor = tile.type & 7;
                     game.clearedCount += AppContext.courseState.groupSize;
                     game.clearedByType[tile.type - 1] += AppContext.courseState.groupSize;
                     // lastIndex ends as the seed of the last group cleared in this link and
                     // places the chain text.
                     lastIndex = tile.index;

                     for (int member = 0; member < AppContext.courseState.groupSize; member++) {
                        Channel current = (Channel)AppContext.courseState.groupStack.items[member];
                        int delay = step << 1;
                        // Each member also clears any type-6 tile next to it. clearIfGarbage sets bit
                        // 128 on the first hit, so a type-6 tile touching several cleared cells no
                        // longer matches case 6 and is counted and locked only once.
                        clearIfGarbage(game, game.board[current.index - 12]);
                        clearIfGarbage(game, game.board[current.index + 12]);
                        clearIfGarbage(game, game.board[current.index - 1]);
                        clearIfGarbage(game, game.board[current.index + 1]);
                        current.pos = 0;
                        current.counter = 0;
                        current.delay = delay;
                        // Without flags bit 128 the tile enters clear state 6, with step 23 in
                        // mode 1 or 8 otherwise. With bit 128 its state is left unchanged and step
                        // 12 runs with a doubled delay, so the stagger becomes 0, 4, 8, 12, 16.
                        if ((game.flags & 128) == 0) {
                           current.state = 6;
                           if (game.mode == 1) {
                              current.step = 23;
                           } else {
                              current.step = 8;
                           }
                        } else {
                           current.pos = 0;
                           current.delay <<= 1;
                           current.step = 12;
                        }

                        // Each cleared tile holds one lock until its animation releases it, and
                        // leaves blockCount.
                        incrementLock(game);
                        game.blockCount--;
                        step++;
                        step %= 5;
                     }
                  }
               }
            }

            if (found) {
               // chainX and chainY are field coordinates, column minus 1 and row minus 3, the same
               // origin that posX and posY use.
               game.chainX = SequenceTables.modulo12(lastIndex) - 1;
               game.chainY = SequenceTables.divide12(lastIndex) - 3;
               game.chainCount++;
            }

            // A link that clears nothing goes to state 22, which runs gravity and, when nothing
            // moves, ends the chain at 14.
            if (game.clearedCount == 0) {
               game.turnState = 22;
               break;
            }

            game.turnState = 19;
         }
         case 19: {
            GameLogic.resolveChain(game);
            // allClear is written in this file only by state 14 and resetGame, so here it holds
            // whether the previous chain ended on an empty field. Flags 16 adds the bonus, and
            // flags 0x80000 adds it again when the dry run's last pass left blocks.
            if (game.allClear) {
               if ((game.flags & 16) != 0) {
                  GameLogic.addAllClearBonus(game);
               }

               if ((game.flags & 524288) != 0 && !game.boardEmpty) {
                  GameLogic.addAllClearBonus(game);
               }
            }

            // computeGarbage's result is this link's score. It is added both to the running total
            // and to the chain's round total that state 17 zeroed.
            game.chainScore = GameLogic.computeGarbage(game);
            game.totalScore = game.totalScore + game.chainScore;
            game.roundScore = game.roundScore + game.chainScore;
            game.turnState = 20;
         }
         case 20: {
            // frame counts up in state 21: the sound and mission checks run at frameHit and the
            // link's end actions at frameEnd. From frame 0 that takes 15 calls in normal play, 6
            // in fever and 12 in mode 1.
            game.frame = 0;
            if (game.mode == 1) {
               game.frameHit = 6;
               game.frameEnd = 12;
            } else if (game.feverActive) {
               game.frameHit = 3;
               game.frameEnd = 6;
            } else {
               game.frameHit = 11;
               game.frameEnd = 15;
            }

            game.turnState = 21;
            break;
         }
         case 22: {
            // frame was set to 8, 4 or 12 by state 21, so gravity waits that many calls after the
            // link ends.
            if (game.frame != 0) {
               game.frame--;
               break;
            }

            if (!allLocksReleased(game)) {
               break;
            }

            // allLocksReleased has just confirmed lockCount was 0, and applyGravity takes one lock
            // per tile it moves. A count still at 0 means nothing fell, and the chain is over.
            applyGravity(game);
            GameLogic.addScore(game, 0);
            if (game.lockCount == 0) {
               game.turnState = 14;
               break;
            }

            game.turnState = 23;
         }
         case 23: {
            // optionFlags bit 0x20 holds the chain between links; while it is set the state stays
            // at 23.
            if ((game.optionFlags & 0x20) == 0) {
               game.turnState = 18;
            }
            break;
         }
         // End of the turn's chain. The field is checked for emptiness only when a bit of 786456
         // (0xC0018, the group setMode rewrites) is set. An empty field adds 150 to playTime for
         // boardSwitched and another 150 for gameType 3.
         case 14: {
            if (allLocksReleased(game)) {
               game.turnState = 10;
               boolean empty;
               if ((game.flags & 786456) != 0) {
                  empty = true;

                  scan:
                  for (int row = 2; row < game.mapHeight - 1; row++) {
                     for (int col = 1; col < game.mapWidth - 1; col++) {
                        if (game.board[SequenceTables.scaleBy12Plus(col, row)].type != 0) {
                           empty = false;
                           break scan;
                        }
                     }
                  }
               } else {
                  empty = false;
               }

               game.allClear = empty;
               if (game.allClear) {
                  AppContext.phrasePlayer.playSound(20);
                  if ((game.flags & 16) != 0) {
                     AppContext.gameScreen.flashClear();
                  }

                  // Game types 1, 2 and 3 also queue the clear effect sprite, positioned from data
                  // block 55.
                  if (AppContext.courseState.gameType == 2 || AppContext.courseState.gameType == 1 || AppContext.courseState.gameType == 3) {
                     AppContext.playHud.clearEffect.queue.reset();
                     FrameSprite.setCenterPosition(AppContext.playHud.clearEffect.queue, AppContext.playHud.clearEffect.bundle.dataBlocks[55], 0);
                     AppContext.playHud.clearEffect.sprite.reset();
                     AppContext.playHud.clearEffect.sprite.setIndex(2);
                     AppContext.playHud.clearEffect.queue.add(AppContext.playHud.clearEffect.sprite);
                  }

                  if (game.boardSwitched) {
                     AppContext.playHud.bonusPopup.showLarge();
                     game.playTime += 150;
                     AppContext.playHud.gaugePanel.refresh();
                  }

                  if (AppContext.courseState.gameType == 3) {
                     AppContext.playHud.bonusPopup.showLarge();
                     game.playTime += 150;
                     AppContext.playHud.gaugePanel.refresh();
                  }
               }

               if (game.feverActive) {
                  AppContext.scriptInterpreter.setPhase(10);
               } else {
                  AppContext.scriptInterpreter.setPhase(6);
               }

               // The chain counters restart here so the next landing begins again from chain 0.
               game.chainCount = 0;
               game.dropChainCount = 0;
               game.hadPendingGarbage = false;
               // In fever with timeUp set, state 29 removes the board instead of going on to
               // 10.
               if (game.feverActive && game.timeUp != 0) {
                  game.turnState = 29;
               }
            }
            break;
         }
         case 21: {
            // frame rises by one per call from 0, so it meets frameHit and then frameEnd once each
            // before the state moves on to 22.
            if (game.frame <= game.frameEnd) {
               game.frame++;
            }

            if (game.frame == game.frameHit) {
               // The chain sound index is chainCount capped at 6, so a 9-link chain plays sound 6.
               int sound = game.chainCount;
               if (sound > 0) {
                  if (sound > 6) {
                     sound = 6;
                  }

                  AppContext.phrasePlayer.playSound(sound);
               }

               // From the third link on, the garbage warning is checked, with total adding both
               // sides' queued and reserve counts with saturation. With flags value 2 clear and
               // value 4 set, warnState becomes 1 once total reaches 6 and then stays 1. It
               // becomes 2 when this link's chainScore exceeds total, for example total 8 and
               // chainScore 10.
               if (game.chainCount >= 3) {
                  int ownTotal = GameLogic.saturatedAdd(game.pendingCounts[0], game.garbageReserve[0]);
                  int total = GameLogic.saturatedAdd(GameLogic.saturatedAdd(ownTotal, game.pendingCounts[1]), game.garbageReserve[1]);
                  if ((game.flags & 2) == 0 && (game.flags & 4) != 0 && (game.warnState == 1 || total >= 6)) {
                     game.warnState = 1;
                     if (total < game.chainScore) {
                        game.warnState = 2;
                     }
                  }
               }

               if (game.missionMode) {
                  // Mission goals: difficulties 1 and 2 complete when chainCount equals bonus, and
                  // 3, 4 and 7 complete on any link. 5 and 6 count bonus down by the tiles
                  // cleared, so bonus 10 with 4 cleared leaves 6 and updates the panel, while 3
                  // cleared from 2 clamps to 0 and completes.
                  switch (game.difficulty) {
                     case 1:
                     case 2:
                        if (game.chainCount == game.bonus) {
                           AppContext.playHud.questionPanel.complete();
                        }
                        break;
                     case 3:
                     case 4:
                     case 7:
                        AppContext.playHud.questionPanel.complete();
                        break;
                     case 5:
                     case 6:
                        game.bonus -= game.clearedCount;
                        if (game.bonus <= 0) {
                           game.bonus = 0;
                           AppContext.playHud.questionPanel.complete();
                        } else {
                           AppContext.playHud.questionPanel.update();
                        }
                        break;
                     default:
                        break;
                  }

                  AppContext.playHud.chainText.advance();
                  AppContext.playerState.targetFrame++;
               }
            }

            if (game.frame >= game.frameHit) {
               if (game.frame == game.frameEnd) {
                  int chain = 0;
                  boolean stepped;
                  // On the switched board in mode 2 the step text replaces the chain text, and
                  // stepIndex rises every link until setMode resets it.
                  if (game.boardSwitched && game.mode == 2) {
                     stepped = true;
                     AppContext.playHud.chainText.showStep(game.stepIndex++);
                  } else {
                     chain = game.chainCount;
                     stepped = false;
                  }

                  if (!game.missionMode && !stepped) {
                     int x = GameLogic.baseX(game);
                     int y = GameLogic.baseY(game);
                     AppContext.playHud.chainText.showChain(chain, x, y);
                  }

                  // In fever every finished link sets timeUp, so when the chain ends state 14
                  // sends the turn to 29 and the whole board is launched away.
                  if (game.feverActive) {
                     AppContext.playField.showTimeUp();
                     game.timeUp = 1;
                  }

                  GameLogic.offsetGarbage(game, false);
                  if (game.feverActive) {
                     AppContext.scriptInterpreter.setPhase(9);
                  } else {
                     AppContext.scriptInterpreter.setPhase(5);
                  }

                  // hadPendingGarbage is cleared in state 14. While it stays false, a link that
                  // cleared garbage plays a gauge section when flags 0x100000 is set, and in game
                  // type 3 a link with no garbage cleared, outside fever and on a non-empty field
                  // adds 30 to playTime.
                  if (!game.hadPendingGarbage) {
                     if (game.garbageCleared != 0) {
                        if ((game.flags & 1048576) != 0) {
                           AppContext.playHud.gaugePanel.playSection();
                        }
                     } else if (AppContext.courseState.gameType == 3 && !game.boardEmpty && !game.feverActive) {
                        AppContext.playHud.bonusPopup.showSmall();
                        game.playTime += 30;
                        AppContext.playHud.gaugePanel.refresh();
                     }
                  }

                  // warnState 2 lasts only until this link's end, while 1 persists until state 17
                  // resets it for the next chain.
                  if (game.warnState == 2) {
                     game.warnState = 0;
                  }
               }

               if (game.frame >= game.frameEnd) {
                  // The frame value left here is the pause that state 22 counts down before
                  // gravity.
                  if (game.mode == 1) {
                     game.frame = 8;
                  } else if (game.feverActive) {
                     game.frame = 4;
                  } else {
                     game.frame = 12;
                  }

                  game.turnState = 22;
               }
            }
            break;
         }
         // Ends the turn once all locks are gone: optionFlags bit 2 leads to 12, otherwise back to 0 for
         // the next piece.
         case 27: {
            if (allLocksReleased(game)) {
               // Stops the vibration that a garbage drop in state 11 started.
               AppContext.vibrator.stopVibration();
               if ((game.optionFlags & 2) != 0) {
                  game.transitionId = 0;
                  game.turnState = 12;
               } else {
                  game.transitionId = 0;
                  game.turnState = 0;
               }
            }
            break;
         }
         // Scripted sequence advanced by game.phase; each phase waits on a playField state. Phase
         // 1 stores the board with saveBoard, and case 30 brings it back with restoreBoard.
         case 28: {
            switch (game.phase) {
               case 0: {
                  // Input stays locked for the whole sequence and is unlocked in phase 2.
                  // stageLevel bit 0 is set here and cleared again by state 30, each change
                  // followed by refreshLayout.
                  AppContext.courseState.inputLocked = true;
                  AppContext.playerState.gaugeFull = false;
                  MelodyPlayer panel = AppContext.playHud.gaugePanel;
                  panel.lines[1].reset();
                  panel.lines[1].setIndex(49);
                  panel.lines[1].zOrder = 1;
                  panel.lines[2].reset();
                  panel.lines[2].setIndex(50);
                  panel.lines[2].zOrder = 1;
                  panel.lines[2].active = true;
                  AppContext.playField.startIntro();
                  panel.timer.reset();
                  panel.timer.configure(124, 126, 2);
                  panel.timer.zOrder = 2;
                  panel.timer.active = true;
                  panel.timer.visible = true;
                  panel.refresh();
                  AppContext.playerState.stageLevel |= 1;
                  AppContext.gameScreen.refreshLayout();
                  game.phase++;
                  break;
               }
               case 1:
                  // Phase 1 waits until playField leaves state 2, then turns fever on and stores
                  // the current board, which saveBoard empties for the fever field.
                  if (AppContext.playField.getState() != 2) {
                     MelodyPlayer panel = AppContext.playHud.gaugePanel;
                     panel.lines[0].reset();
                     panel.lines[0].setIndex(53);
                     panel.lines[0].active = true;
                     panel.lines[0].zOrder = 0;
                     panel.lines[1].reset();
                     panel.lines[1].setIndex(54);
                     panel.lines[1].zOrder = 1;
                     AppContext.phrasePlayer.playSound(21);
                     game.feverActive = true;
                     saveBoard(game);
                     game.phase++;
                  }
                  break;
               case 2:
                  // timeUp 1 at the end of the intro makes state 14 launch the fever board at the
                  // end of any chain before timeUp is cleared.
                  if (AppContext.playField.getState() != 4) {
                     game.timeUp = 1;
                     game.transitionId = 12;
                     game.turnState = 27;
                     AppContext.courseState.inputLocked = false;
                  }
                  break;
               default:
                  break;
            }
            break;
         }
         // launchAllTiles starts every tile's animation; blockCount is zeroed since none of them
         // stay.
         case 29:
            launchAllTiles(game);
            game.blockCount = 0;
            game.turnState = 27;
            break;
         // Phase 1 restores the board saved in case 28 and resets playTime; phase 2 resumes at 10
         // once playField reaches state 0.
         case 30: {
            switch (game.phase) {
               case 0: {
                  AppContext.playField.startOutro();
                  MelodyPlayer panel = AppContext.playHud.gaugePanel;
                  panel.timer.reset();
                  panel.timer.configure(124, 127, 2);
                  panel.timer.zOrder = 2;
                  panel.timer.active = true;
                  panel.timer.visible = true;
                  game.frame = 1;
                  game.phase++;
                  break;
               }
               case 1:
                  // restoreBoard here needs mapWidth and mapHeight to be unchanged since saveBoard
                  // ran in state 28.
                  if (AppContext.playField.getState() == 6) {
                     AppContext.phrasePlayer.playSound(24);
                     game.feverActive = false;
                     // 450 ticks is 15 of the 30-tick steps that update counts.
                     game.playTime = 450;
                     AppContext.playHud.gaugePanel.refresh();
                     AppContext.playerState.streak = 0;
                     AppContext.playHud.gaugePanel.setupChannels();
                     game.timeUp = 0;
                     restoreBoard(game);
                     AppContext.playerState.stageLevel &= -2;
                     AppContext.gameScreen.refreshLayout();
                     game.phase++;
                  }
                  break;
               case 2:
                  if (AppContext.playField.getState() == 0) {
                     // State 10 then checks the garbage queue against the restored board.
                     game.turnState = 10;
                  }
                  break;
               default:
                  break;
            }
            break;
         }
         case 32: {
            switch (game.phase) {
               case 0: {
                  // phase advances first, so the next frame already waits in phase 1 for playField
                  // state 9.
                  game.phase++;
                  AppContext.courseState.inputLocked = true;
                  MelodyPlayer panel = AppContext.playHud.gaugePanel;
                  panel.lines[0].reset();
                  panel.lines[0].setIndex(0);
                  panel.lines[0].active = true;
                  panel.lines[0].zOrder = 0;
                  AppContext.playField.startSwitch();
                  AppContext.playerState.stageLevel |= 1;
                  AppContext.gameScreen.refreshLayout();
                  break;
               }
               case 1:
                  if (AppContext.playField.getState() == 9) {
                     game.phase++;
                  }
                  break;
               case 2:
                  if (AppContext.playField.getState() == 4) {
                     AppContext.phrasePlayer.playSound(21);
                     // saveBoard runs before setMode so it stores the mode-0 cells with the old
                     // mapWidth and mapHeight; state 33 restores them only after setMode(game, 0)
                     // brings those sizes back. initGrid reads switchTarget, so switchTarget 2
                     // adds its extra rects walls here.
                     saveBoard(game);
                     if (game.switchTarget == 1) {
                        setMode(game, 2);
                     } else {
                        setMode(game, 1);
                     }

                     initBoard(game);
                     initGrid(game);
                     AppContext.nextPieces.reset();
                     // boardSwitched true moves garbage accounting to side 1 in state 11 and
                     // routes state 4 to the return check.
                     game.boardSwitched = true;
                     game.timeUp = 0;
                     game.transitionId = 8;
                     game.phase++;
                  }
                  break;
               case 3:
                  if (AppContext.playHud.gaugePanel.isSettled()) {
                     game.transitionId = 8;
                     game.phase++;
                  }
                  break;
               case 4: {
                  MelodyPlayer panel = AppContext.playHud.gaugePanel;
                  panel.lines[0].reset();
                  panel.lines[0].setIndex(65);
                  panel.lines[0].active = true;
                  panel.lines[0].zOrder = 0;
                  game.transitionId = 12;
                  AppContext.courseState.inputLocked = false;
                  game.turnState = 27;
                  break;
               }
               default:
                  break;
            }
            break;
         }
         // Phase 1 returns to mode 0 and rebuilds both grids. Phase 2 restores the board saved by
         // case 32 once the gauge panel settles.
         case 33: {
            switch (game.phase) {
               case 0: {
                  AppContext.courseState.inputLocked = true;
                  game.phase++;
                  AppContext.playField.startReturn();
                  MelodyPlayer panel = AppContext.playHud.gaugePanel;
                  panel.lines[0].reset();
                  panel.lines[0].setIndex(1);
                  panel.lines[0].active = true;
                  panel.lines[0].zOrder = 0;
                  AppContext.playHud.chainText.reset();
                  // switchTarget 0 keeps the next initGrid from adding the extra walls of
                  // switchTarget 2.
                  game.switchTarget = 0;
                  break;
               }
               case 1:
                  if (AppContext.playField.getState() == 12) {
                     game.boardSwitched = false;
                     AppContext.phrasePlayer.playSound(24);
                     setMode(game, 0);
                     initBoard(game);
                     initGrid(game);
                     AppContext.nextPieces.reset();
                     // playTime 450 after returning matches the value state 30 sets at the end of
                     // fever.
                     game.playTime = 450;
                     AppContext.playHud.gaugePanel.refresh();
                     game.streak = 0;
                     AppContext.playHud.gaugePanel.hideMarker();
                     AppContext.playerState.stageLevel &= -2;
                     AppContext.gameScreen.refreshLayout();
                     game.transitionId = 16;
                     game.phase++;
                  }
                  break;
               case 2:
                  if (AppContext.playHud.gaugePanel.isSettled()) {
                     restoreBoard(game);
                     AppContext.playHud.gaugePanel.resetChannel();
                     // From 10 the usual garbage check runs on the restored board before the next
                     // piece.
                     game.turnState = 10;
                     AppContext.courseState.inputLocked = false;
                  }
                  break;
               default:
                  break;
            }
            break;
         }
         // This function never changes turnState from 34; it only sets transitionId each frame.
         case 34:
            game.transitionId = 4;
            break;
         default:
            break;
      }

      // Let the column, board and sub shakes die away.
      for (int col = 0; col < game.mapWidth; col++) {
         // Shakes decay by 5% a frame with integer truncation: 255 becomes 242, then 229, and
         // stops once at or below 8. phase advances 4096 per frame while shaking and resets to 0
         // when idle.
         if (game.columnShakes[col].amplitude != 0) {
            game.columnShakes[col].amplitude = game.columnShakes[col].amplitude * 95 / 100;
            if (game.columnShakes[col].amplitude <= 8) {
               game.columnShakes[col].amplitude = 0;
            }

            game.columnShakes[col].phase = game.columnShakes[col].phase + 4096;
         } else {
            game.columnShakes[col].phase = 0;
         }
      }

      // boardShake uses the same decay with a phase step of 8192.
      if (game.boardShake.amplitude != 0) {
         game.boardShake.amplitude = game.boardShake.amplitude * 95 / 100;
         if (game.boardShake.amplitude <= 8) {
            game.boardShake.amplitude = 0;
         }

         game.boardShake.phase = game.boardShake.phase + 8192;
      } else {
         game.boardShake.phase = 0;
      }

      if (game.subShake.amplitude != 0) {
         game.subShake.amplitude = game.subShake.amplitude * 95 / 100;
         // subShake is cut off at 128 instead of 8, so it ends sooner from the same start.
         if (game.subShake.amplitude <= 128) {
            game.subShake.amplitude = 0;
         }

         game.subShake.phase = game.subShake.phase + 4096;
      } else {
         game.subShake.phase = 0;
      }
   }

   /**
    * Sets board size, spawn area, drop speeds and the chainPowers table for mode 0, 1 or 2. Sizes
    * include the wall columns and the bottom wall row, so the playable widths are 6, 10 and 3. Any
    * other mode value changes only mode, stepIndex and the garbage column cursor.
    */
   private static void setMode(GameState2 game, int mode) {
      // variant stays -1 unless a branch below sets it, and -1 leaves the flag group 0xC0018
      // untouched.
      int variant = -1;
      game.mode = mode;
      game.stepIndex = 0;
      game.nextColumn = 0;
      switch (mode) {
         case 0:
            // In mode 0 the flag group is rewritten only when flags 0x100000 is set. That path
            // also clears bit 0x20000, which mode 2 sets, and restores minGroupSize 4 after mode
            // 2's 3.
            if ((game.flags & 1048576) != 0) {
               variant = 1;
               game.flags = game.flags & -131073;
               game.minGroupSize = 4;
            }

            game.mapWidth = 8;
            game.mapHeight = 16;
            game.spawnX = 3;
            // Flags 4096 narrows the check in spawnBlocked to the single column spawnX.
            if ((game.flags & 4096) != 0) {
               game.spawnWidth = 1;
            } else {
               game.spawnWidth = 2;
            }

            // Fixed-point fall speeds; mode 0's dropSpeed 3932 is one eighth of the 31456 in the
            // other modes, and dropAccel 6990 is one eighth of 55922 rounded down.
            game.dropSpeed = 3932;
            game.dropAccel = 6990;
            game.gravity = 262144;

            for (int slot = 0; slot < 16; slot++) {
               game.pieceShapes[slot] = blankBytes[slot];
            }

            for (int slot = 0; slot < 24; slot++) {
               // chainPowers holds 24 normal, fever pairs flattened, each value scaled by 32.
               game.chainPowers[slot << 1] = normalChainPowers[slot][0] << 5;
               game.chainPowers[(slot << 1) + 1] = normalChainPowers[slot][1] << 5;
            }
            break;
         case 1:
            variant = 0;
            game.minGroupSize = 4;
            game.mapWidth = 12;
            game.mapHeight = 22;
            game.spawnX = 5;
            game.spawnWidth = 2;
            game.dropSpeed = 31456;
            game.dropAccel = 55922;
            game.gravity = 262144;

            for (int slot = 0; slot < 16; slot++) {
               game.pieceShapes[slot] = blankBytes[slot];
            }

            // Mode 1 writes the third value into both halves of each pair, so the two values of a
            // pair always match.
            for (int slot = 0; slot < 24; slot++) {
               int value = switchedChainPowers[slot][2] << 5;
               game.chainPowers[(slot << 1) + 1] = value;
               game.chainPowers[slot << 1] = value;
            }
            break;
         case 2:
            variant = 2;
            // Mode 2 clears groups of 3, halves gravity and sets flags 0x20000, which the mode-0
            // path clears again when it rewrites the flag group.
            game.minGroupSize = 3;
            game.mapWidth = 5;
            game.mapHeight = 10;
            game.spawnX = 2;
            game.spawnWidth = 1;
            game.flags |= 131072;
            game.dropSpeed = 31456;
            game.dropAccel = 55922;
            game.gravity = 131072;

            for (int slot = 0; slot < 16; slot++) {
               game.pieceShapes[slot] = blankBytes[slot];
            }

            for (int slot = 0; slot < 24; slot++) {
               game.chainPowers[slot << 1] = switchedChainPowers[slot][0] << 5;
               game.chainPowers[(slot << 1) + 1] = switchedChainPowers[slot][1] << 5;
            }
            break;
         default:
            break;
      }

      // Every variant clears bits 8, 16, 0x40000 and 0x80000 and sets 8; variant 1 also sets 16.
      // With bit 8 set, state 14's emptiness test runs after any mode that picked a variant.
      switch (variant) {
         case 0:
            game.flags &= ~0xc0018;
            game.flags |= 8;
            break;
         case 1:
            game.flags &= ~0xc0018;
            game.flags |= 8;
            game.flags |= 16;
            break;
         case 2:
            game.flags &= ~0xc0018;
            game.flags |= 8;
            break;
         default:
            break;
      }
   }

   private static void initBoard(GameState2 game) {
      for (int row = 0; row < game.mapHeight; row++) {
         for (int col = 0; col < game.mapWidth; col++) {
            // Each cell records its own flat index; neighbour walks and link updates read
            // tile.index instead of recomputing it.
            game.board[SequenceTables.scaleBy12Plus(col, row)].index = SequenceTables.scaleBy12Plus(col, row);
            Channel tile = game.board[SequenceTables.scaleBy12Plus(col, row)];
            // Filled cells are unlinked first so no neighbour keeps a link bit pointing here after
            // the reset.
            if (tile.type != 0) {
               unlinkTile(game, SequenceTables.scaleBy12Plus(col, row));
            }

            tile.type = 0;
            tile.state = 0;
            tile.step = 0;
            tile.pos = 0;
            tile.counter = 0;
            tile.delay = 0;
            tile.accel = 0;
            resetTransform(tile);
            // setTile hands each cell of the new size to the game screen, one call per cell.
            AppContext.gameScreen.setTile(SequenceTables.scaleBy12Plus(col, row), game.board[SequenceTables.scaleBy12Plus(col, row)]);
         }
      }

      // Walls are columns 0 and mapWidth-1 for every row but the last, then the whole bottom row,
      // all type 7. For mode 0 that is columns 0 and 7 and row 15.
      for (int row = 0; row < game.mapHeight - 1; row++) {
         setCellTile(game, 0, row, 7);
         setCellTile(game, game.mapWidth - 1, row, 7);
      }

      for (int col = 0; col < game.mapWidth; col++) {
         setCellTile(game, col, game.mapHeight - 1, 7);
      }
   }

   /**
    * Counts playTime down by one per call during fever, except in states 28 and 12. Sound 22 plays
    * each time playTime / 30 drops during the last 180 ticks: going from 180 to 179 changes 6 to 5
    * and plays it, while 181 to 180 does not. Sound 23 plays on reaching 0.
    */
   public static void tickFeverTime(GameState2 game) {
      if (game.feverActive) {
         if (game.turnState != 28) {
            if (game.turnState != 12) {
               if (game.playTime > 0) {
                  int seconds = game.playTime / 30;
                  game.playTime--;
                  if (game.playTime <= 0) {
                     AppContext.phrasePlayer.playSound(23);
                  } else if (game.playTime <= 180) {
                     if (game.playTime / 30 < seconds) {
                        AppContext.phrasePlayer.playSound(22);
                     }
                  }

                  // The gauge panel refreshes on every tick, not only when a sound plays.
                  AppContext.playHud.gaugePanel.refresh();
               }
            }
         }
      }
   }

   /**
    * Stores each cell's type and links in savedBoard (type, links) and empties every non-wall
    * cell. links is zeroed before clearTile, so neighbours are not unlinked and the saved links
    * stay consistent. restoreBoard must later run with the same mapWidth and mapHeight.
    */
   private static void saveBoard(GameState2 game) {
      // blockCount is saved with the cells and put back by restoreBoard.
      game.savedBlockCount = game.blockCount;

      for (int row = 0; row < game.mapHeight; row++) {
         int index = SequenceTables.scaleBy12Plus(0, row);

         for (int col = 0; col < game.mapWidth; col++) {
            Channel tile = game.board[index];
            EventLane lane = game.savedBoard[index];
            lane.type = tile.type;
            lane.links = tile.links;
            tile.links = 0;
            if (tile.type != 7) {
               clearTile(game, tile);
            }

            index++;
         }
      }
   }

   /**
    * Reverses saveBoard: every non-wall cell is reset, then every cell, walls included, takes its
    * saved type and links back, and posX, posY are set to the resting position for its column and
    * row. For col 1, row 3 that is 0, 0; for col 0, posX is -131072. The animation fields stay as
    * clearTile left them.
    */
   private static void restoreBoard(GameState2 game) {
      for (int row = 0; row < game.mapHeight; row++) {
         int index = SequenceTables.scaleBy12Plus(0, row);

         for (int col = 0; col < game.mapWidth; col++) {
            Channel tile = game.board[index];
            EventLane lane = game.savedBoard[index];
            // links is zeroed before clearTile so neighbours, which may already hold restored
            // links, are not unlinked.
            tile.links = 0;
            if (tile.type != 7) {
               clearTile(game, tile);
            }

            tile.type = lane.type;
            tile.links = lane.links;
            tile.posX = col - 1 << 5 << 12;
            tile.posY = row - 3 << 5 << 12;
            index++;
         }
      }

      game.blockCount = game.savedBlockCount;
   }

   /**
    * Loads a whole field from layout, row-major with mapWidth-2 entries per row starting at row 2,
    * so mode 0 needs 13 rows of 6, or 78 entries. Non-zero values are set, and zeros clear cells
    * holding a non-wall tile. blockCount counts placed tiles other than type 7. Links are then
    * rebuilt, landingY reset and activeTiles rebuilt.
    */
   public static void placeTiles(GameState2 game, int[] layout) {
      game.blockCount = 0;

      for (int row = 2; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            Channel tile = game.board[index];
            int value = layout[(row - 2) * (game.mapWidth - 2) + (col - 1)];
            if (value != 0) {
               setCellTile(game, col, row, value);
               if (value != 7) {
                  game.blockCount++;
               }
            } else if (tile.type != 0 && tile.type != 7) {
               clearTile(game, tile);
            }

            index++;
         }
      }

      // Linking starts at row 3 because linkTile ignores indices below 36 in any case.
      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            Channel tile = game.board[index];
            if (tile.type != 0 && tile.type != 7) {
               linkTile(game, tile.index);
            }

            index++;
         }
      }

      // landingY entries 1 to mapWidth-1 get 32 * (mapHeight - 5) << 12, which is 1441792 for
      // mapHeight 16.
      int[] lane = game.landingY;
      int slot = 1;

      for (int col = 1; col < game.mapWidth; col++) {
         lane[slot] = 32 * (game.mapHeight - 2 - 3) << 12;
         slot++;
      }

      collectActiveTiles(game);
   }

   /**
    * Builds a preview of a layout in targetCells without keeping it. The board is saved, the layout
    * written and linked in board, and copied with preview scaling; then the saved board is
    * restored. Layout rows start at row 3 and are 6 entries wide, the playable width of mode 0.
    */
   public static void setupTargetLayout(GameState2 game, int[] layout) {
      saveBoard(game);

      for (int row = 3; row < game.mapHeight - 1; row++) {
         for (int col = 1; col < game.mapWidth - 1; col++) {
            // In mode 0, rows 3 to 14 read 72 layout entries. setCellTile with 0 leaves a cell as
            // saveBoard emptied it.
            setCellTile(game, col, row, layout[(row - 3) * 6 + (col - 1)]);
         }
      }

      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            Channel tile = game.board[index];
            if (tile.type != 0 && tile.type != 7) {
               linkTile(game, tile.index);
            }

            index++;
         }
      }

      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            Channel tile = game.board[index];
            // targetCells keeps this layout after restoreBoard, and markChangedCells and
            // compareLayouts compare the board against it.
            Channel cell = game.targetCells[index];
            cell.type = tile.type;
            cell.state = tile.state;
            cell.links = tile.links;
            cell.posX = tile.posX;
            cell.posY = tile.posY;
            cell.scaleY = tile.scaleY;
            cell.scaleX = tile.scaleX;
            cell.stretch = tile.stretch;
            cell.squashScale = tile.squashScale;
            // Preview scale for resting colour tiles: scaleY is stretch floored at 81, scaleX is
            // 8192 minus that, and scaleY is then multiplied by squashScale. With all three at
            // 4096 both end at 4096.
            if (cell.type != 0 && cell.type != 7 && cell.state < 4) {
               cell.scaleY = cell.stretch;
               if (cell.scaleY < 81) {
                  cell.scaleY = 81;
               }

               cell.scaleX = 8192 - cell.scaleY;
               cell.scaleY = cell.scaleY * cell.squashScale >> 12;
               AppContext.gameScreen.setCellPreview(index, cell);
            }

            index++;
         }
      }

      restoreBoard(game);
   }

   /**
    * Resets a cell to empty. Unlinking comes first so neighbours drop their bits; saveBoard and
    * restoreBoard zero links before calling so their neighbours are left as they are.
    */
   static void clearTile(GameState2 game, Channel tile) {
      if (tile.links != 0) {
         unlinkTile(game, tile.index);
      }

      tile.type = 0;
      tile.state = 0;
      tile.step = 0;
      tile.pos = 0;
      tile.counter = 0;
      tile.delay = 0;
      tile.accel = 0;
      resetTransform(tile);
   }

   /**
    * 4096 acts as 1.0 in the 12-bit fixed point used for scale, as setupTargetLayout multiplies by
    * squashScale and shifts right 12, and alpha 256 is the full value every spawn method here
    * uses.
    */
   private static void resetTransform(Channel tile) {
      tile.alpha = 256;
      tile.rotation = 0;
      tile.scaleX = 4096;
      tile.scaleY = 4096;
      tile.squash = 4096;
      tile.squashScale = 4096;
      tile.stretch = 4096;
      tile.wobblePhase = 0;
      tile.wobbleAmplitude = 0;
      tile.offset = 0;
   }

   /**
    * Removes a tile's links on both sides. Link bits in board are 1 for index+12, 2 for index-12,
    * 4 for index+1 and 8 for index-1. Each neighbour loses the opposite bit: -2 is ~1, -3 is ~2,
    * -5 is ~4 and -9 is ~8.
    */
   private static void unlinkTile(GameState2 game, int index) {
      Channel tile = game.board[index];
      if ((tile.links & 2) != 0) {
         game.board[index - 12].links &= -2;
      }

      if ((tile.links & 1) != 0) {
         game.board[index + 12].links &= -3;
      }

      if ((tile.links & 8) != 0) {
         game.board[index - 1].links &= -5;
      }

      if ((tile.links & 4) != 0) {
         game.board[index + 1].links &= -9;
      }

      tile.links = 0;
   }

   /**
    * True when no animation holds a lock; a negative count is reset to 0 and also reported as
    * released.
    */
   public static boolean allLocksReleased(GameState2 game) {
      if (game.lockCount > 0) {
         return false;
      } else {
         game.lockCount = 0;
         return true;
      }
   }

   private static void incrementLock(GameState2 game) {
      game.lockCount++;
   }

   /**
    * Gives back one lock taken by incrementLock and never lowers the count below 0.
    */
   public static void releaseLock(GameState2 game) {
      if (game.lockCount > 0) {
         game.lockCount--;
      }
   }

   /**
    * Rebuilds activeTiles as the indices of colour tiles in rows 3 to mapHeight-2, row by row from
    * left to right. The low five bits must be 1 to 5, so the 128 flag is ignored while garbage and
    * walls are left out.
    */
   public static void collectActiveTiles(GameState2 game) {
      game.activeCount = 0;

      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 0; col < game.mapWidth - 2; col++) {
            Channel tile = game.board[index];
            if (tile.type != 0 && (tile.type & 31) <= 5) {
               game.activeTiles[game.activeCount++] = tile.index;
            }

            index++;
         }
      }
   }

   /**
    * Drops a grid of tiles onto the field from the bottom up. Loop row 0 reads grid row rows-2
    * into board row mapHeight-2, and each step up lowers layer, so startRow falls and the delay
    * (-layer * 2) grows: the second row starts at -1 with delay 2. Each placed tile adds to
    * blockCount and takes a lock through spawnObject.
    */
   public static void dropGrid(GameState2 game, int[] grid, int width, int rows) {
      int row = 0;

      for (int layer = 0; row < rows - 1; layer--) {
         for (int col = 0; col < width; col++) {
            int value = grid[(rows - 2 - row) * width + col];
            if (value != 0) {
               spawnObject(game, col + 1, game.mapHeight - 2 - row, layer, -layer << 1, value, true);
               game.blockCount++;
            }
         }

         row++;
      }
   }

   /**
    * Marks the tiles the current piece would clear if dropped now. It drops each block into its
    * column and links it. It flood-fills from each landing cell, sets state 2 on groups of at
    * least game.minGroupSize tiles (state 3 is kept), and then removes the temporary blocks. It returns
    * early, marking nothing, when a block lies outside the playable columns or on a filled cell.
    */
   private static void markPreviewClears(GameState2 game) {
      for (int row = 0; row < game.mapHeight - 4; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row + 3);

         for (int col = 0; col < game.mapWidth - 2; col++) {
            Channel tile = game.board[index];
            // State 3 survives refreshes unless pieceMoved is set; state 2 is always cleared.
            if (game.pieceMoved || tile.state != 3) {
               tile.state = 0;
            }

            index++;
         }
      }

      int pieceX = game.pieces[0].slots[0].x;
      Position[] slots = game.pieces[0].slots;
      int count = SequenceTables.shiftRight4(game.pieces[0].type);
      byte[] offsets = BlockPatternSearch.getBlockOffsets(game.pieces[0], game.listState.dir);
      int baseX = slots[0].x;

      for (int slot = 0; slot < count; slot++) {
         int x = baseX + offsets[slot << 1];
         int y = slots[0].y + offsets[(slot << 1) + 1];
         // A block outside columns 1 to mapWidth-2 or overlapping a tile makes the position
         // invalid, so nothing is marked; the state resets above still apply.
         if (x < 1 || x > game.mapWidth - 2 || game.board[SequenceTables.scaleBy12Plus(x, y)].type != 0) {
            return;
         }
      }

      // order gives 1-based slot numbers. Dropping in this order lets a block land on one placed
      // earlier in the same column, because findLowestEmpty sees the temporary tile.
      byte[] order = BlockPatternSearch.getSubBlockOrder(game.pieces[0], game.listState.dir);
      int used = 0;
      int[] landing = new int[4];

      for (int slot = 0; slot < 4; slot++) {
         landing[slot] = 0;
      }

      for (int pass = 0; pass < 4; pass++) {
         int slot = order[pass] - 1;
         // Slots beyond count belong to no block and are skipped.
         if (slot + 1 <= count) {
            int x = pieceX + offsets[slot << 1];
            int row = findLowestEmpty(game, x);
            // A landing row above row 3 would lie off the visible field, so that block gets no
            // temporary tile and its landing entry stays 0.
            if (row >= 3) {
               if (pieceX == slots[0].x) {
                  game.shadowRows[slot] = row + 1;
               }

               landing[used] = SequenceTables.scaleBy12Plus(x, row);
               Channel tile = game.board[landing[used]];
               // The temporary tile takes the block's value as its type and the resting posX and
               // posY, then links to real neighbours so the flood fill sees the whole group.
               tile.type = slots[slot].value;
               tile.links = 0;
               tile.posX = x - 1 << 5 << 12;
               tile.posY = row - 3 << 5 << 12;
               linkTile(game, landing[used]);
            } else {
               if (pieceX == slots[0].x) {
                  game.shadowRows[slot] = 0;
               }

               landing[used] = 0;
            }

            used++;
         }
      }

      for (int slot = 0; slot < AppContext.courseState.visited.length; slot++) {
         AppContext.courseState.visited[slot] = 0;
      }

      ObjectStack stack = AppContext.courseState.groupStack;

      for (int slot = 0; slot < count; slot++) {
         if (landing[slot] != 0) {
            stack.clear();
            stack.push(game.board[landing[slot]]);
            AppContext.courseState.visited[game.board[landing[slot]].index] = 1;
            AppContext.courseState.groupSize = 1;

            for (int member = 0; member < AppContext.courseState.groupSize; member++) {
               Channel current = (Channel)stack.items[member];
               if ((current.links & 1) != 0) {
                  addToGroup(current, game.board[current.index + 12]);
               }

               if ((current.links & 2) != 0) {
                  addToGroup(current, game.board[current.index - 12]);
               }

               if ((current.links & 4) != 0) {
                  addToGroup(current, game.board[current.index + 1]);
               }

               if ((current.links & 8) != 0) {
                  addToGroup(current, game.board[current.index - 1]);
               }
            }

            // Groups that reach minGroupSize are marked state 2, and a cell already at 3 keeps its
            // 3.
            if (AppContext.courseState.groupSize >= game.minGroupSize) {
               for (int member = 0; member < AppContext.courseState.groupSize; member++) {
                  Channel current = (Channel)stack.items[member];
                  if (current.state != 3) {
                     current.state = 2;
                  }
               }
            }
         }
      }

      // Removes the temporary blocks; unlinkTile also drops the links they made to real
      // neighbours.
      for (int slot = 0; slot < count; slot++) {
         if (landing[slot] != 0) {
            Channel tile = game.board[landing[slot]];
            unlinkTile(game, landing[slot]);
            tile.type = 0;
            tile.links = 0;
            tile.state = 0;
         }
      }
   }

   /**
    * Adds neighbor to the current flood fill when it is unvisited and has the same full type as
    * tile, 128 flag included.
    */
   private static void addToGroup(Channel tile, Channel neighbor) {
      if (AppContext.courseState.visited[neighbor.index] == 0 && tile.type == neighbor.type) {
         AppContext.courseState.visited[neighbor.index] = 1;
         AppContext.courseState.groupStack.push(neighbor);
         AppContext.courseState.groupSize++;
      }
   }

   /**
    * Clears a type-6 tile next to a cleared group and leaves every other type alone. Without flags
    * bit 128 it enters state 6 with step 15; with bit 128 it keeps its state and uses 18. Each hit
    * takes a lock, lowers blockCount and adds to garbageCleared and clearedByType[5];
    * fallingGarbageCleared counts those whose pos is not 0.
    */
   private static void clearIfGarbage(GameState2 game, Channel tile) {
      int anim = 15;
      if ((game.flags & 128) != 0) {
         anim = 18;
      }

      switch (tile.type) {
         case 6:
            tile.type |= 128;
            if ((game.flags & 128) == 0) {
               tile.state = 6;
            }

            tile.step = anim;
            game.garbageCleared++;
            if (tile.pos != 0) {
               game.fallingGarbageCleared++;
            }

            tile.pos = 0;
            tile.counter = 0;
            incrementLock(game);
            game.blockCount--;
            game.clearedByType[5]++;
            break;
         default:
            break;
      }
   }

   /**
    * True when any cell of row 3 from spawnX across spawnWidth columns is filled; mode 0 checks
    * columns 3 and 4, or only column 3 with flags 4096.
    */
   public static boolean spawnBlocked(GameState2 game) {
      for (int col = 0; col < game.spawnWidth; col++) {
         if (game.board[SequenceTables.scaleBy12Plus(game.spawnX + col, 3)].type != 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * The rects counterpart of addToGroup. It does not compare types, because callers only follow
    * existing links, and rects links join equal types only.
    */
   private static void addRectToGroup(Rect rect) {
      if (AppContext.courseState.visited[rect.index] == 0) {
         AppContext.courseState.visited[rect.index] = 1;
         AppContext.courseState.groupStack.push(rect);
         AppContext.courseState.groupSize++;
      }
   }

   /**
    * Links a rects cell to equal-type neighbours on all four sides with the rects bits. It has no
    * type guard, and its callers pass colour cells only. The index+12 side is joined only below 12
    * * (height - 3), keeping links out of the rows copied from board rows 1 and 2; with height 16
    * that bound is 156.
    */
   private static void linkRect(GameState2 game, int index, int height) {
      Rect rect = game.rects[index];
      rect.links = 0;
      Rect below = game.rects[index + 12];
      if (rect.type == below.type && below.index < 12 * (height - 1 - 2)) {
         rect.links |= 2;
         below.links |= 1;
      }

      Rect above = game.rects[index - 12];
      if (rect.type == above.type) {
         rect.links |= 1;
         above.links |= 2;
      }

      Rect left = game.rects[index - 1];
      if (rect.type == left.type) {
         rect.links |= 8;
         left.links |= 4;
      }

      Rect right = game.rects[index + 1];
      if (rect.type == right.type) {
         rect.links |= 4;
         right.links |= 8;
      }
   }

   /**
    * Prepares rects for the flipped board. Each entry gets its own index; row 0 becomes the floor
    * and columns 0 and mapWidth-1 the sides. switchTarget 2 adds further type-7 cells. Existing cells
    * are not cleared first.
    */
   private static void initGrid(GameState2 game) {
      for (int index = 0; index < 264; index++) {
         game.rects[index].index = index;
      }

      for (int row = 1; row < game.mapHeight; row++) {
         game.rects[SequenceTables.scaleBy12Plus(0, row)].type = 7;
         game.rects[SequenceTables.scaleBy12Plus(game.mapWidth - 1, row)].type = 7;
      }

      for (int col = 0; col < game.mapWidth; col++) {
         game.rects[SequenceTables.scaleBy12Plus(col, 0)].type = 7;
      }

      // For switchTarget 2, set with mode 1 where mapWidth is 12, rows 9 to 11 become walls from
      // column 4 to 11, and rows 0 to 8 become walls in every column.
      if (game.switchTarget == 2) {
         for (int row = 9; row < game.mapWidth; row++) {
            int index = SequenceTables.scaleBy12Plus(4, row);

            for (int col = 4; col < game.mapWidth; col++) {
               game.rects[index].type = 7;
               index++;
            }
         }

         for (int row = 0; row < 9; row++) {
            int index = SequenceTables.scaleBy12Plus(0, row);

            for (int col = 0; col < game.mapWidth; col++) {
               game.rects[index].type = 7;
               index++;
            }
         }
      }
   }

   /**
    * Links a colour tile in board to same-type neighbours on all four sides and sets the matching
    * bit on each neighbour. Types above 5 and cells below index 36 (rows 0 to 2) get no links. The
    * upward link also needs the cell above at posY -6 or lower; a resting tile in row 2 has posY
    * -131072 and is never joined.
    */
   static void linkTile(GameState2 game, int index) {
      Channel tile = game.board[index];
      if (tile.type > 5) {
         return;
      }

      if (tile.index < 36) {
         return;
      }

      // links is cleared first, so bits on this side toward neighbours that no longer match are
      // dropped; the neighbours keep theirs.
      tile.links = 0;
      Channel above = game.board[index - 12];
      if (tile.type == above.type && above.posY >= -6) {
         tile.links |= 2;
         above.links |= 1;
      }

      Channel below = game.board[index + 12];
      if (tile.type == below.type) {
         tile.links |= 1;
         below.links |= 2;
      }

      Channel left = game.board[index - 1];
      if (tile.type == left.type) {
         tile.links |= 8;
         left.links |= 4;
      }

      Channel right = game.board[index + 1];
      if (tile.type == right.type) {
         tile.links |= 4;
         right.links |= 8;
      }
   }

   /**
    * Moves every non-wall tile down to the lowest free cell below it, scanning from the bottom row
    * up. targets[col] is the next landing index, and a wall or a tile resting on a filled cell
    * pins it to the cell above. A moved tile is copied to its target with flag 128, state 4, step
    * 1 and its old posY so it animates down from where it was, and the old cell is cleared.
    */
   public static void applyGravity(GameState2 game) {
      int[] targets = new int[10];
      int[] delays = new int[10];
      int bottom = SequenceTables.scaleBy12Plus(1, game.mapHeight - 2);

      for (int col = 0; col < game.mapWidth - 2; col++) {
         targets[col] = bottom++;
         delays[col] = 0;
      }

      for (int row = game.mapHeight - 2; row > 1; row--) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 0; col < game.mapWidth - 2; col++) {
            Channel tile = game.board[index];
            if (tile.type != 0) {
               if (tile.type == 7) {
                  targets[col] = index - 12;
               } else {
                  // A type-6 tile has pos reset to 0 whenever gravity scans over it, whether it
                  // moves or not.
                  if (tile.type == 6) {
                     tile.pos = 0;
                  }

                  // The check reads the live board, so once a tile leaves its cell the tile above
                  // sees an empty cell and follows it down.
                  if (game.board[index + 12].type != 0) {
                     targets[col] = index - 12;
                  } else {
                     Channel target = game.board[targets[col]];
                     int delay = delays[col];
                     target.type = tile.type | 128;
                     target.links = 0;
                     target.state = 4;
                     target.posX = tile.posX;
                     target.posY = tile.posY;
                     target.step = 1;
                     target.pos = tile.posY;
                     target.counter = game.gravity;
                     target.delay = delay;
                     target.accel = 0;
                     target.alpha = 256;
                     target.rotation = 0;
                     target.scaleX = 4096;
                     target.scaleY = 4096;
                     target.squash = 4096;
                     target.squashScale = 4096;
                     target.stretch = 4096;
                     target.wobblePhase = 0;
                     target.wobbleAmplitude = 0;
                     target.offset = 0;
                     clearTile(game, tile);
                     incrementLock(game);
                     // Tiles ending in rows 0 to 2 (index below 36) are not added, matching
                     // collectActiveTiles.
                     if (game.board[targets[col]].index >= 36) {
                        game.activeTiles[game.activeCount++] = game.board[targets[col]].index;
                     }

                     targets[col] -= 12;
                     // Without flags bit 128 each further tile in a column gets a delay one
                     // higher, so three tiles falling in one column get delays 0, 1 and 2.
                     if ((game.flags & 128) == 0) {
                        delays[col]++;
                     }
                  }
               }
            }

            index++;
         }
      }
   }

   /**
    * Starts a wobble on the run of tiles through (col, row). It runs downward through filled cells
    * to the bottom wall, and upward through non-wall tiles down to row 3. Amplitude starts at 256
    * and keeps 2457/4096 per step: 256, 153, 91, 54, 32, 19, 11, then stops below 8. That reaches
    * at most seven tiles each way, and an amplitude is only ever raised.
    */
   protected static void wobbleColumn(GameState2 game, int col, int row, int level) {
      Channel tile = game.board[SequenceTables.scaleBy12Plus(col, row)];
      if (tile.type != 0 && tile.type != 7) {
         int amplitude = 256;
         int index = SequenceTables.scaleBy12Plus(col, row);
         Channel[] tiles = game.board;

         for (int current = row; current < game.mapHeight - 1 && tiles[index].type != 0; current++) {
            if (tiles[index].wobbleAmplitude < amplitude) {
               tiles[index].wobbleAmplitude = amplitude;
            }

            if ((amplitude = amplitude * 2457 >> 12) < 8) {
               break;
            }

            index += 12;
         }

         amplitude = 256;
         index = SequenceTables.scaleBy12Plus(col, row) - 12;
         int current = row - 1;

         while (current > 2 && (tiles[index].type != 0 && tiles[index].type != 7)) {
            if (tiles[index].wobbleAmplitude < amplitude) {
               tiles[index].wobbleAmplitude = amplitude;
            }

            if ((amplitude = amplitude * 2457 >> 12) < 8) {
               break;
            }

            current--;
            index -= 12;
         }
      }
   }

   /**
    * Squashes the stack under tile: each cell below loses amount from squash, floored at 81, and
    * amount then shrinks to amount * 2785 >> 12 until it drops under 204. From 1024 the cells lose
    * 1024, 696, 473, 321 and 218, then it stops. Nothing happens for a tile in row mapHeight-2 or
    * lower.
    */
   static void squashBelow(GameState2 game, Channel tile, int amount) {
      if (tile.index >= 12 * (game.mapHeight - 2)) {
         return;
      }

      int index = tile.index + 12;
      int startRow = SequenceTables.divide12(tile.index);

      for (int row = startRow + 1; row < game.mapHeight - 1; row++) {
         Channel below = game.board[index];
         if (below.type == 0 || below.type == 7) {
            return;
         }

         below.squash = below.squash - amount;
         if (below.squash < 81) {
            below.squash = 81;
         }

         // Resting cells in states 0, 2 and 3 pass spread = amount * 1966 >> 12 sideways when it
         // is at least 204, which needs amount 426 or more. The recursion starts at the cell above
         // the linked neighbour so the neighbour itself is squashed; its link back to this cell is
         // cleared for the call so it does not spread straight back, then restored.
         if (below.state == 0 || below.state == 2 || below.state == 3) {
            int spread = amount * 1966 >> 12;
            if (spread >= 204) {
               if ((below.links & 8) != 0) {
                  Channel left = game.board[index - 1];
                  left.links &= -5;
                  squashBelow(game, game.board[index - 1 - 12], spread);
                  left.links |= 4;
               }

               if ((below.links & 4) != 0) {
                  Channel right = game.board[index + 1];
                  right.links &= -9;
                  squashBelow(game, game.board[index + 1 - 12], spread);
                  right.links |= 8;
               }
            }
         }

         amount = amount * 2785 >> 12;
         if (amount < 204) {
            return;
         }

         index += 12;
      }
   }

   /**
    * Returns the lowest empty row in col, scanning up from row mapHeight-2. After mapHeight-2
    * filled cells it returns 0 without checking row 0; state 11 places garbage only on rows 2 or
    * more and markPreviewClears only on rows 3 or more.
    */
   protected static int findLowestEmpty(GameState2 game, int col) {
      Channel[] tiles = game.board;
      int row = game.mapHeight - 2;
      int index = SequenceTables.scaleBy12Plus(col, row);

      for (int remaining = game.mapHeight - 2; remaining >= 1 && tiles[index].type != 0; row--) {
         index -= 12;
         remaining--;
      }

      return row;
   }

   /**
    * Starts a shake only on an idle column, capped at 255; a column already shaking is neither
    * restarted nor strengthened.
    */
   static void shakeColumn(GameState2 game, int col, int amplitude) {
      if (game.columnShakes[col].amplitude == 0) {
         game.columnShakes[col].amplitude = amplitude > 255 ? 255 : amplitude;
         game.columnShakes[col].phase = 0;
      }
   }

   /**
    * In mode 2 a landing shakes its playable column at 128 and each neighbour at 64, with sound
    * 13; other modes only play sound 9. col is the board column minus 1.
    */
   static void playLandingEffect(GameState2 game, Channel tile) {
      boolean shake = false;
      if (game.mode == 2) {
         shake = true;
      }

      if (shake) {
         int col = SequenceTables.modulo12(tile.index) - 1;
         shakeColumn(game, col, 128);
         if (col > 0) {
            shakeColumn(game, col - 1, 64);
         }

         if (col < game.mapWidth - 1) {
            shakeColumn(game, col + 1, 64);
         }

         AppContext.phrasePlayer.playSound(13);
      } else {
         AppContext.phrasePlayer.playSound(9);
      }
   }

   /**
    * Places a tile of the given type at (col, row), flagged 128 and in falling state 4 with step
    * 4, starting at posY startRow << 17, where 0 is row 3's resting height. Outside mode 2 it
    * falls with counter 65536, unless direct is false and it starts above its resting row: then it
    * begins 65536 lower with counter dropSpeed. Mode 2 uses dropSpeed for every tile. Each call
    * takes a lock.
    */
   protected static void spawnObject(GameState2 game, int col, int row, int startRow, int delay, int type, boolean direct) {
      int index = SequenceTables.scaleBy12Plus(col, row);
      Channel tile = game.board[index];
      tile.type = type;
      tile.links = 0;
      tile.state = 4;
      tile.type |= 128;
      tile.posX = col - 1 << 5 << 12;
      tile.posY = startRow << 5 << 12;
      tile.alpha = 256;
      tile.rotation = 0;
      tile.scaleX = 4096;
      tile.scaleY = 4096;
      tile.squash = 4096;
      tile.squashScale = 4096;
      tile.stretch = 4096;
      tile.wobblePhase = 0;
      tile.wobbleAmplitude = 0;
      tile.offset = 0;
      tile.step = 4;
      tile.pos = tile.posY;
      if (game.mode != 2) {
         tile.counter = 65536;
         if (!direct && tile.posY < row - 3 << 5 << 12) {
            tile.posY += 65536;
            tile.pos = tile.posY;
            tile.counter = game.dropSpeed;
         }
      } else {
         tile.counter = game.dropSpeed;
      }

      tile.delay = delay;
      tile.accel = game.dropAccel;
      incrementLock(game);
   }

   /**
    * A nonzero bounce places the tile at once with the hit animation and stores bounce in
    * pos. Otherwise the tile falls from startRow with speed 4096 and accel 3276. Both paths
    * take a lock.
    */
   static void spawnTile(GameState2 game, int col, int row, int startRow, int delay, int type, int bounce) {
      int index = SequenceTables.scaleBy12Plus(col, row);
      Channel tile = game.board[index];
      tile.type = type;
      tile.links = 0;
      if (bounce != 0) {
         tile.posX = col - 1 << 5 << 12;
         // A cell is 32 << 12 = 131072 in this fixed point, and col 1, row 3 maps to 0, 0.
         tile.posY = row - 3 << 5 << 12;
         tile.alpha = 256;
         tile.rotation = 0;
         tile.scaleX = 4096;
         tile.scaleY = 4096;
         tile.squash = 4096;
         tile.squashScale = 4096;
         tile.stretch = 4096;
         tile.wobblePhase = 0;
         tile.wobbleAmplitude = 0;
         tile.offset = 0;
         tile.state = 1;
         tile.type |= 128;
         tile.step = 6;
         tile.pos = bounce;
         playLandingEffect(game, tile);
         incrementLock(game);
      } else {
         tile.state = 4;
         tile.type |= 128;
         tile.posX = col - 1 << 5 << 12;
         tile.posY = startRow << 5 << 12;
         tile.step = 4;
         tile.pos = tile.posY;
         tile.counter = 4096;
         tile.delay = 0;
         tile.accel = 3276;
         tile.alpha = 256;
         tile.rotation = 0;
         tile.scaleX = 4096;
         tile.scaleY = 4096;
         tile.squash = 4096;
         tile.squashScale = 4096;
         tile.stretch = 4096;
         tile.wobblePhase = 0;
         tile.wobbleAmplitude = 0;
         tile.offset = 0;
         incrementLock(game);
      }
   }

   /**
    * Writes type and resting position into a cell inside the current size. Only types other than 0
    * and 7 also get links, state, transform and step reset, so writing 0 or 7 keeps the old links
    * and state.
    */
   protected static void setCellTile(GameState2 game, int col, int row, int type) {
      if (col < game.mapWidth && row < game.mapHeight) {
         Channel tile = game.board[SequenceTables.scaleBy12Plus(col, row)];
         tile.type = type;
         tile.posX = col - 1 << 5 << 12;
         tile.posY = row - 3 << 5 << 12;
         tile.pos = 0;
         if (type != 0 && type != 7) {
            tile.links = 0;
            tile.state = 0;
            tile.alpha = 256;
            tile.rotation = 0;
            tile.scaleX = 4096;
            tile.scaleY = 4096;
            tile.squash = 4096;
            tile.squashScale = 4096;
            tile.stretch = 4096;
            tile.wobblePhase = 0;
            tile.wobbleAmplitude = 0;
            tile.offset = 0;
            tile.step = 0;
         }
      }
   }

   /**
    * State 12 matches no case in updateState, so while it holds, each call only decays the shakes,
    * and tickFeverTime stops counting.
    */
   public static void holdTurn(GameState2 game) {
      game.turnState = 12;
   }

   /**
    * Starts anim 22 on every tile in rows 1 to mapHeight-2, with one lock each. Mode 1 uses state
    * 5 with pos 12 plus a draw below 4. Other modes use state 7 with values spread by column
    * around the centre column half, and accel points against the sign of pos.
    */
   public static void launchAllTiles(GameState2 game) {
      int half = (game.mapWidth - 2) / 2;
      if (game.mode == 1) {
         for (int row = 1; row < game.mapHeight - 1; row++) {
            int index = SequenceTables.scaleBy12Plus(1, row);

            for (int col = 0; col < game.mapWidth - 2; col++) {
               Channel tile = game.board[index];
               if (tile.type != 0 && tile.type != 7) {
                  tile.links = 0;
                  tile.step = 22;
                  tile.state = 5;
                  tile.pos = 12 + RandomUtil.nextRandomBelow(game, 4);
                  incrementLock(game);
               }

               index++;
            }
         }
      } else {
         for (int row = 1; row < game.mapHeight - 1; row++) {
            int index = SequenceTables.scaleBy12Plus(1, row);

            for (int col = 0; col < game.mapWidth - 2; col++) {
               Channel tile = game.board[index];
               if (tile.type != 0 && tile.type != 7) {
                  tile.links = 0;
                  tile.step = 22;
                  tile.state = 7;
                  // For mode 0 half is 3. Column 0 with a middle draw of 3 gives pos -28672, so
                  // accel stays positive; column 5 with the same draw gives 12288, and accel is
                  // negated.
                  tile.pos = (col - half << 1 << 12) - 4096 - (RandomUtil.nextRandomBelow(game, half << 1) - half << 12) / 3;
                  tile.counter = (-RandomUtil.nextRandomBelow(game, 40) << 12) / 10;
                  tile.delay = (RandomUtil.nextRandomBelow(game, 20) << 12) / 100;
                  tile.accel = 4096 + RandomUtil.nextRandomBelow(game, 4096);
                  if (tile.pos > 0) {
                     tile.accel = -tile.accel;
                  }

                  incrementLock(game);
               }

               index++;
            }
         }
      }
   }

   /**
    * Outlines cells that differ from the layout stored in targetCells: a filled cell counts when the
    * stored cell is empty or of another type. edges starts at 15 and drops the bit for each side
    * whose neighbour also changed (8 left, 4 right, 2 up, 1 down). Only the outline of each
    * changed region is drawn, at positions relative to the visible field.
    */
   public static void markChangedCells(GameState2 game) {
      int[] changed = new int[264];

      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            Channel tile = game.board[index];
            Channel cell = game.targetCells[index];
            // Cells empty on the board never count, so a tile missing from the layout is not
            // outlined.
            if (tile.type != 0) {
               if (cell.type == 0) {
                  changed[SequenceTables.scaleBy12Plus(col, row)] = 1;
               } else if (cell.type != (tile.type & 31)) {
                  changed[SequenceTables.scaleBy12Plus(col, row)] = 1;
               }
            }

            index++;
         }
      }

      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            if (changed[index] != 0) {
               int edges = 15;
               if (changed[index - 1] != 0) {
                  edges = 7;
               }

               if (changed[index + 1] != 0) {
                  edges &= -5;
               }

               if (changed[index - 12] != 0) {
                  edges &= -3;
               }

               if (changed[index + 12] != 0) {
                  edges &= -2;
               }

               AppContext.playHud.cellFrames.placeFrames(col - 1, row - 3, edges);
            }

            index++;
         }
      }
   }

   /**
    * Compares the board with the layout in targetCells. It returns 3 at once when a stored colour cell
    * holds another type. Otherwise it returns 2 when a tile sits where the layout is empty, 1 when
    * only stored colour cells are missing, and 0 on a match.
    */
   public static int compareLayouts(GameState2 game) {
      boolean extra = false;
      boolean missing = false;

      for (int row = 3; row < game.mapHeight - 1; row++) {
         int index = SequenceTables.scaleBy12Plus(1, row);

         for (int col = 1; col < game.mapWidth - 1; col++) {
            Channel tile = game.board[index];
            Channel cell = game.targetCells[index];
            if (cell.type == 0 && tile.type != 0) {
               extra = true;
            }

            // Only stored colour cells, types 1 to 5 after masking, are required; stored garbage
            // and walls are skipped by this check.
            if ((cell.type & 31) <= 5 && cell.type != 0) {
               if (tile.type != 0) {
                  if (cell.type != (tile.type & 31)) {
                     return 3;
                  }
               } else {
                  missing = true;
               }
            }

            index++;
         }
      }

      if (missing || extra) {
         return extra ? 2 : 1;
      } else {
         return 0;
      }
   }

   /**
    * Places a type-6 tile, flagged 128, in falling state 4. startY is in 32-per-cell units from
    * row 3, minus 16: layer 0 with offset 0 gives posY -65536, and layer -1 gives (-32 - 16) << 12
    * = -196608. Step 2 goes with variant 0 and step 3 with any other value, and flags bit 128
    * removes the stagger delay.
    */
   private static void spawnGarbage(GameState2 game, int col, int row, int startY, int delay, int variant) {
      int index = SequenceTables.scaleBy12Plus(col, row);
      Channel tile = game.board[index];
      tile.type = 6;
      tile.links = 0;
      tile.state = 4;
      tile.type |= 128;
      tile.posX = col - 1 << 5 << 12;
      tile.posY = startY - 16 << 12;
      tile.alpha = 256;
      tile.rotation = 0;
      tile.scaleX = 4096;
      tile.scaleY = 4096;
      tile.squash = 4096;
      tile.squashScale = 4096;
      tile.stretch = 4096;
      tile.wobblePhase = 0;
      tile.wobbleAmplitude = 0;
      tile.offset = 0;
      if (variant == 0) {
         tile.step = 2;
      } else {
         tile.step = 3;
      }

      tile.accel = 4096;
      tile.pos = tile.posY;
      tile.counter = 31456;
      tile.delay = delay;
      tile.strength = variant - 1;
      if ((game.flags & 128) != 0) {
         tile.delay = 0;
      }

      incrementLock(game);
   }
}
