/**
 * Advances one slot by one tick of the behaviour chosen by slot.step, and each handler may set
 * slot.step to pick the next tick's handler. Steps 1 to 4 let the slot fall with growing speed
 * towards its column's landing height in game.landingY. On arrival they choose a landing step by
 * game.mode and bit 128 of game.flags. Steps 5 to 7 finish the landing, and later steps run timed
 * scale, detune, flight and flag effects, reusing pos, counter, delay and accel as per-step timers
 * or speeds. Most finishing paths call BufferOps.releaseLock and then linkTile or clearTile.
 */
public final class PlayerStateUpdater {
   /**
    * Step 26 reads one entry per tick with pos pre-incremented, and steps 1 to 4 enter it with pos
    * 0, so entry 0 is skipped.
    */
   private static final int[] stepCodes = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 0, 0, 0, 1, 1, 1, 0, 0, 0, 255};

   /**
    * Steps 0, 11, 17, 20 and 21 do nothing, so such a slot stays put until its step is changed
    * elsewhere.
    */
   public static void runState(int step, GameState2 game, Channel slot) {
      switch(step) {
      case 0:
         return;
      case 1: {
         // Slots of one column share one landing height.
         int limit = game.landingY[SequenceTables.modulo12(slot.index)];
         // delay holds the fall back for that many ticks before any movement.
         if (slot.delay != 0) {
            --slot.delay;
         } else {
            // counter is the fall speed, growing by accel and capped at 65536; with accel 16384
            // from 0, pos gains 16384, 32768, 49152 and then 65536 per tick.
            slot.counter += slot.accel;
            if (slot.counter >= 65536) {
               slot.counter = 65536;
            }

            slot.pos += slot.counter;
            // On reaching the limit, posY snaps to it. mode 1 leads to step 26, bit 128 of flags
            // clear leads to step 5, and set leads to step 7.
            if (slot.pos >= limit) {
               BufferOps.playLandingEffect(game, slot);
               AppContext.phrasePlayer.playSound(9);
               slot.posY = limit;
               slot.state = 1;
               if (game.mode != 1) {
                  if ((game.flags & 128) == 0) {
                     slot.state = 0;
                     // The mask -129 clears bit 128 of type; steps 6, 7 and 26 flip the same bit
                     // with xor instead.
                     slot.type &= -129;
                     BufferOps.linkTile(game, slot.index);
                     BufferOps.squashBelow(game, slot, 4096);
                     slot.step = 5;
                  } else {
                     // The next slot in this column meets a limit 131072 lower.
                     game.landingY[SequenceTables.modulo12(slot.index)] -= 131072;
                     slot.step = 7;
                  }
               } else {
                  slot.step = 26;
                  slot.pos = 0;
                  slot.counter = 0;
               }

               // pos is zeroed in every landing branch, so step 5 and step 26, which count with
               // pos, start from 0.
               slot.pos = 0;
            } else {
               slot.posY = slot.pos;
            }
         }

         return;
      }
      case 2: {
         int limit = game.landingY[SequenceTables.modulo12(slot.index)];
         if (slot.delay != 0) {
            --slot.delay;
            return;
         } else {
            slot.counter += slot.accel;
            if (slot.counter >= 65536) {
               slot.counter = 65536;
            }

            slot.pos += slot.counter;
            // Landing here plays neither the landing effect nor sound 9, and neither links the
            // tile nor lowers the column's landing height.
            if (slot.pos >= limit) {
               slot.posY = limit;
               slot.state = 1;
               slot.pos = 0;
               if (game.mode != 1) {
                  if ((game.flags & 128) == 0) {
                     slot.step = 5;
                     BufferOps.squashBelow(game, slot, 4096);
                  } else {
                     slot.step = 7;
                  }

                  // Unlike step 1, this step keeps state 1 and bit 128 and zeroes accel.
                  slot.accel = 0;
               } else {
                  slot.step = 26;
                  slot.pos = 0;
                  slot.counter = 0;
               }

               return;
            }

            slot.posY = slot.pos;
            return;
         }
      }
      case 3: {
         int limit = game.landingY[SequenceTables.modulo12(slot.index)];
         if (slot.delay != 0) {
            --slot.delay;
            return;
         }

         slot.counter += slot.accel;
         if (slot.counter >= 65536) {
            slot.counter = 65536;
         }

         slot.pos += slot.counter;
         if (slot.pos >= limit) {
            // Bit 4096 of strength picks sound 13 over 12; the bit is then stripped and the rest
            // capped, so 4096 + 300 plays 13 and leaves strength 256.
            if ((slot.strength & 4096) != 0) {
               AppContext.phrasePlayer.playSound(13);
            } else {
               AppContext.phrasePlayer.playSound(12);
            }

            slot.strength &= 4095;
            if (slot.strength > 256) {
               slot.strength = 256;
            }

            if (game.mode != 1) {
               if ((game.flags & 128) != 0) {
                  // With flag 128 set, only one column, index modulo 12 minus 1, shakes, and the
                  // slot waits in step 7.
                  BufferOps.shakeColumn(game, SequenceTables.modulo12(slot.index) - 1, slot.strength);
                  slot.step = 7;
               } else {
                  if (game.subShake.amplitude == 0) {
                     StageBuffer fallEffect = AppContext.playHud.garbageFallEffect;
                     fallEffect.sprite.visible = true;
                     fallEffect.sprite.setIndex(78);
                     // Strength 256 gives amplitude 2048 and 128 gives 1024. This is set only while
                     // the sub shake is still.
                     game.subShake.amplitude = 2048 * slot.strength >> 8;
                     game.subShake.phase = 0;
                  }

                  slot.step = 5;
                  BufferOps.squashBelow(game, slot, 4096);
               }
            } else {
               // Strength is applied to the columns only if it exceeds column 0's shake
               // level.
               if (game.columnShakes[0].amplitude < slot.strength) {
                  for(int index = 0; index < game.mapWidth; ++index) {
                     BufferOps.shakeColumn(game, index, slot.strength);
                  }
               }

               slot.step = 26;
               slot.pos = 0;
               slot.counter = 0;
            }

            // Every landing in step 3 leaves the slot resting at limit in state 1 with pos and
            // accel zeroed.
            slot.posY = limit;
            slot.state = 1;
            slot.pos = 0;
            slot.accel = 0;
            return;
         }

         slot.posY = slot.pos;
         return;
      }
      case 4: {
         int limit = game.landingY[SequenceTables.modulo12(slot.index)];
         if (slot.delay != 0) {
            --slot.delay;
            return;
         }

         slot.counter += slot.accel;
         if (slot.counter >= 65536) {
            slot.counter = 65536;
         }

         slot.pos += slot.counter;
         // Step 4 lands as step 1 does, but with flag 128 it goes to step 6 and neither plays
         // sound 9 nor lowers the column's landing height.
         if (slot.pos >= limit) {
            BufferOps.playLandingEffect(game, slot);
            slot.posY = limit;
            slot.state = 1;
            slot.pos = 0;
            if (game.mode != 1) {
               if ((game.flags & 128) == 0) {
                  slot.state = 0;
                  slot.type &= -129;
                  BufferOps.linkTile(game, slot.index);
                  BufferOps.squashBelow(game, slot, 4096);
                  slot.step = 5;
               } else {
                  slot.step = 6;
               }
            } else {
               slot.step = 26;
               slot.pos = 0;
               slot.counter = 0;
            }

            return;
         }

         slot.posY = slot.pos;
         return;
      }
      case 5:
         // pos counts ticks. Ticks 1-7 lower stretch by 256 (floor 2048), ticks 8-15 raise it by 409
         // (cap 5324), and later ticks lower it by 307. From 4096 it ends on exactly 4096 at tick
         // 19.
         ++slot.pos;
         if (slot.pos < 8) {
            slot.stretch -= 256;
            if (slot.stretch < 2048) {
               slot.stretch = 2048;
            }
         } else if (slot.pos < 16) {
            slot.stretch += 409;
            if (slot.stretch > 5324) {
               slot.stretch = 5324;
            }
         } else {
            slot.stretch -= 307;
            if (slot.stretch <= 4096) {
               slot.stretch = 4096;
               BufferOps.releaseLock(game);
               slot.state = 0;
               slot.type &= -129;
               slot.step = 0;
               slot.pos = 0;
               slot.counter = 0;
               BufferOps.linkTile(game, slot.index);
            }
         }

         return;
      case 6:
         // Waits until the slot's sprite animation has finished, then returns the slot to step 0.
         if (queryFlag(slot) == 255) {
            BufferOps.releaseLock(game);
            slot.state = 0;
            // Bit 128 of type is flipped here, not cleared as in steps 1, 4 and 5.
            slot.type ^= 128;
            slot.step = 0;
            slot.pos = 0;
            slot.counter = 0;
            BufferOps.linkTile(game, slot.index);
         }

         return;
      case 7:
         // Same as step 6; step 4 leads to step 6, while steps 1, 2 and 3 lead here when flag 128
         // is set.
         if (queryFlag(slot) == 255) {
            BufferOps.releaseLock(game);
            slot.state = 0;
            slot.type ^= 128;
            slot.step = 0;
            slot.pos = 0;
            slot.counter = 0;
            BufferOps.linkTile(game, slot.index);
         }

         return;
      case 8:
         // counter rises by 2, so step 8 lasts 6 ticks before the scale resets to 4096 for step 9.
         slot.counter += 2;
         if (slot.counter >= 12) {
            slot.scaleX = 4096;
            slot.scaleY = 4096;
            slot.counter = 0;
            slot.state = 6;
            slot.step = 9;
         }

         return;
      case 9:
         // Two ticks raise the scale 4096 to 5120. Step 10 then lowers it by 768 per tick, down to
         // 2048.
         slot.scaleX += 512;
         if (slot.scaleX >= 5120) {
            slot.scaleX = 5120;
         }

         slot.scaleY = slot.scaleX;
         slot.counter += 2;
         if (slot.counter >= 4) {
            slot.counter = 0;
            slot.step = 10;
         }

         return;
      case 10:
         slot.scaleX += -768;
         if (slot.scaleX <= 2048) {
            slot.scaleX = 2048;
         }

         slot.scaleY = slot.scaleX;
         slot.counter += 2;
         // Step 10 ends once counter reaches delay + 8. For delay 0 that takes 4 ticks, which
         // brings the scale from 5120 to exactly 2048; delay 1 needs 5 ticks, with the scale held
         // at the 2048 floor.
         if (slot.counter >= slot.delay + 8) {
            AppContext.gameScreen.attachChannel(slot);
            BufferOps.releaseLock(game);
            BufferOps.clearTile(game, slot);
         }

         return;
      case 11:
         return;
      case 12:
         ++slot.counter;
         // State 5 begins at tick 3; at tick 15 counter restarts and step 13 waits 4 + delay more
         // ticks before attaching the channel.
         if (slot.counter >= 3) {
            slot.state = 5;
            if (slot.counter >= 15) {
               slot.counter = 0;
               slot.state = 6;
               slot.step = 13;
            }
         }

         return;
      case 13:
         ++slot.counter;
         if (slot.counter >= 4 + slot.delay) {
            AppContext.gameScreen.attachChannel(slot);
            slot.counter = 0;
            slot.step = 14;
         }

         return;
      case 14:
         ++slot.counter;
         // Three ticks after the channel is attached, the lock is released and the tile cleared.
         if (slot.counter >= 3) {
            BufferOps.releaseLock(game);
            BufferOps.clearTile(game, slot);
         }

         return;
      case 15:
         ++slot.counter;
         if (slot.counter >= 8) {
            slot.counter = 0;
            slot.state = 6;
            slot.step = 16;
         }

         return;
      case 16:
         // detune drops by 6 per tick and returns to 0 at tick 10, once it has reached -60.
         slot.detune += -6;
         ++slot.counter;
         if (slot.counter < 10) {
            return;
         }

         slot.detune = 0;
         BufferOps.releaseLock(game);
         BufferOps.clearTile(game, slot);
         return;
      case 17:
         return;
      case 18:
         ++slot.counter;
         // Like step 12, but state 5 begins at tick 6, and step 19 then drops detune by 10 per
         // tick for 12 ticks.
         if (slot.counter >= 6) {
            slot.state = 5;
            if (slot.counter >= 15) {
               slot.counter = 0;
               slot.state = 6;
               slot.step = 19;
            }
         }

         return;
      case 19:
         slot.detune -= 10;
         ++slot.counter;
         if (slot.counter < 12) {
            return;
         }

         slot.detune = 0;
         BufferOps.releaseLock(game);
         BufferOps.clearTile(game, slot);
         return;
      case 20:
         return;
      case 21:
         return;
      case 22:
         // pos and counter serve as x and y speed here. Adding 4096 each tick pulls y speed up
         // steadily, and delay is the scale gain.
         slot.posX += slot.pos;
         slot.posY += slot.counter;
         slot.counter += 4096;
         slot.scaleX += slot.delay;
         if (slot.scaleX >= 6144) {
            slot.scaleX = 6144;
         }

         slot.scaleY = slot.scaleX;
         slot.rotation += slot.accel;
         // The slot is removed once posX leaves -196608..983040 or posY leaves -196608..1769472,
         // either bound counting as outside; scale meanwhile stops at 6144.
         if (slot.posX <= -196608 || 983040 <= slot.posX || slot.posY <= -196608 || 1769472 <= slot.posY) {
            BufferOps.releaseLock(game);
            BufferOps.clearTile(game, slot);
         }

         return;
      case 23:
         slot.state = 5;
         ++slot.counter;
         if (slot.counter < 6) {
            return;
         }

         slot.counter = 0;
         slot.state = 6;
         slot.step = 24;
         return;
      case 24:
         ++slot.counter;
         // counter is incremented before the test, so a delay of 0 or 1 still waits one tick.
         if (slot.counter >= slot.delay) {
            slot.counter = 0;
            slot.accel = 0;
            slot.step = 25;
         }

         return;
      case 25:
         // accel takes flags[0] to flags[5], alternating 0 and 1, then the slot is cleared on the
         // sixth tick.
         slot.accel = SequenceTables.flags[slot.counter];
         ++slot.counter;
         if (slot.counter < 6) {
            return;
         }

         BufferOps.releaseLock(game);
         BufferOps.clearTile(game, slot);
         return;
      case 26:
         int code = stepCodes[++slot.pos];
         if (code == 255) {
            BufferOps.releaseLock(game);
            slot.state = 0;
            slot.type ^= 128;
            slot.step = 0;
            slot.pos = 0;
            // Only slots at index 36 and above are relinked.
            if (slot.index >= 36) {
               BufferOps.linkTile(game, slot.index);
            }

            return;
         }

         // Starting from index 1, counter runs 0,0,1,1,1,2,2,2,0,0,0,1,1,1,0,0,0 before the 255
         // entry ends the step.
         slot.counter = code;
      }

   }

   /**
    * Returns 255 while gameScreen reports the slot's index as a note that is on, else 0; steps 6
    * and 7 wait for 255.
    */
   private static int queryFlag(Channel channel) {
      if (AppContext.gameScreen.isNoteOn(channel.index)) {
         return 255;
      } else {
         return 0;
      }
   }
}
