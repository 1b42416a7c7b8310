/*
 * Requests are recorded under the object's lock and applied only when flush runs, which also
 * detects the end of a started set. state is 0 while no set is started and 1 after flush starts
 * track 0, and queued phrases only take over once that play ends. Muting stops everything and
 * makes flush skip starting sets; one-shot and audio requests are still loaded and consumed but
 * not played.
 */
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.AudioPhraseTrack;
import com.jblend.media.smaf.phrase.Phrase;
import com.jblend.media.smaf.phrase.PhrasePlayer;
import com.jblend.media.smaf.phrase.PhraseTrack;

/**
 * Wraps the JBlend PhrasePlayer. Tracks 0 to 2 play a phrase set led by track 0, track 3 plays
 * one-shots, and a separate audio track plays AudioPhrase. Most calls only record a request, and
 * flush() applies it.
 */
public final class SoundPlayer2 {
   private static int DEFAULT_VOLUME = 100;
   public static int TRACK_COUNT = 4;
   public static int PHRASE_SLOTS = 3;
   private static int EFFECT_SLOTS = 1;
   /**
    * The one-shot track sits right after the three set tracks, index 3 of the 4.
    */
   private static int ONE_SHOT_TRACK = PHRASE_SLOTS;
   private PhrasePlayer player;
   private PhraseTrack[] tracks;
   private AudioPhraseTrack audioTrack;
   private int[] volumes;
   /**
    * Entry 0 decides whether the current set is kept when its play ends or on mute; entry 1 is
    * copied into entry 0 when queued phrases take over.
    */
   private boolean[] loopFlags;
   private Phrase[] currentPhrases;
   /**
    * Phrases that replace currentPhrases in flush once the started set stops playing with
    * loopFlags[0] clear.
    */
   private Phrase[] queuedPhrases;
   private Phrase[] oneShotPhrases;
   private AudioPhrase audioPhrase;
   private int state;
   private boolean muted;
   /**
    * Phrase that prepare places on empty tracks and that stops put back; while null, stopped
    * tracks are left empty.
    */
   private Phrase defaultPhrase;

   public SoundPlayer2() {
      this.player = PhrasePlayer.getPlayer();
      this.loopFlags = new boolean[3];
      this.currentPhrases = new Phrase[PHRASE_SLOTS];
      this.queuedPhrases = new Phrase[PHRASE_SLOTS];
      this.oneShotPhrases = new Phrase[EFFECT_SLOTS];
      this.tracks = new PhraseTrack[TRACK_COUNT];
      this.volumes = new int[TRACK_COUNT];

      // All four tracks come from the single player and start at volume 100.
      for(int i = 0; i < TRACK_COUNT; ++i) {
         this.tracks[i] = this.player.getTrack();
         this.volumes[i] = DEFAULT_VOLUME;
      }

      this.audioTrack = this.player.getAudioTrack();
   }

   public final void playPhrases(Phrase[] phrases, boolean loop) {
      this.setPhrases(phrases, null, loop);
   }

   private synchronized void setPhrases(Phrase[] phrases, Phrase[] nextPhrases, boolean loop) {
      if (phrases == null) {
         this.clear();
      } else {
         int i;
         // Scans from slot 2 down and stops at the first slot that differs from the request or has
         // a queued phrase. i ends at -1 only when the request matches what is set, so repeating
         // the same call neither stops nor restarts a playing set.
         for(i = PHRASE_SLOTS - 1; i >= 0 && this.currentPhrases[i] == phrases[i] && this.queuedPhrases[i] == null; --i) {
         }

         if (i >= 0) {
            // Stopping puts state back to 0, so the next flush() starts the new set.
            if (this.state != 0) {
               this.clear();
            }

            // Exactly three entries are copied, so phrases needs at least three; if the first
            // entry is null, flush never starts the set.
            System.arraycopy(phrases, 0, this.currentPhrases, 0, PHRASE_SLOTS);
            this.loopFlags[0] = loop;
            this.loopFlags[1] = loop;
         }
      }
   }

   public final synchronized void clear() {
      this.stopTracks(true);
   }

   /**
    * Playing tracks get the default phrase back. With clearPhrases false the requested set is kept
    * so flush() can restart it. A throwing track leaves state unchanged.
    */
   private synchronized void stopTracks(boolean clearPhrases) {
      try {
         int i;
         PhraseTrack t;
         for(i = 0; i < PHRASE_SLOTS; ++i) {
            t = this.tracks[i];
            // Only tracks holding a phrase are stopped, and each is detached from track 0 before
            // its phrase is removed.
            if (t.getPhrase() != null) {
               t.stop();
               t.setSubjectTo(null);
               t.removePhrase();
               if (this.defaultPhrase != null) {
                  t.setPhrase(this.defaultPhrase);
               }
            }
         }

         if (clearPhrases) {
            for(i = PHRASE_SLOTS - 1; i >= 0; --i) {
               this.currentPhrases[i] = null;
               this.queuedPhrases[i] = null;
            }
         }

         this.state = 0;
      } catch (Throwable e) {
      }

   }

   public final synchronized void playOneShot(Phrase phrase) {
      this.stopFxTrack(0);
      this.oneShotPhrases[0] = phrase;
   }

   private synchronized void stopFxTrack(int index) {
      PhraseTrack track = this.tracks[ONE_SHOT_TRACK];

      try {
         Phrase current;
         // A track that is empty or holds only the default phrase counts as stopped and is left
         // alone.
         if ((current = track.getPhrase()) == null || current == this.defaultPhrase) {
            return;
         }

         track.stop();
         track.removePhrase();
         if (this.defaultPhrase == null) {
            return;
         }

         track.setPhrase(this.defaultPhrase);
      } catch (Throwable e) {
      }

   }

   public final synchronized boolean isOneShotPlaying() {
      return this.tracks[ONE_SHOT_TRACK].getState() == PhraseTrack.PLAYING;
   }

   public final synchronized void playAudio(AudioPhrase phrase) {
      this.stopAudio();
      this.audioPhrase = phrase;
   }

   private synchronized void stopAudio() {
      try {
         if (this.audioTrack.getPhrase() == null) {
            return;
         }

         this.audioTrack.stop();
         this.audioTrack.removePhrase();
      } catch (Throwable e) {
      }

   }

   public final synchronized boolean isAudioPlaying() {
      return this.audioTrack.getState() == AudioPhraseTrack.PLAYING;
   }

   public final synchronized void setMuted(boolean mute) {
      if (this.muted != mute) {
         if (mute) {
            // When loopFlags[0] is set, the set is kept for later. Otherwise it is dropped.
            this.stopTracks(!this.loopFlags[0]);
            this.stopFxTrack(0);
            this.stopAudio();
         }

         this.muted = mute;
      }
   }

   public final synchronized boolean isMuted() {
      return this.muted;
   }

   public final void setTrackVolume(int trackIndex, int volume) {
      this.volumes[trackIndex] = volume;
      this.tracks[trackIndex].setVolume(volume);
   }

   public final void setAudioVolume(int volume) {
      this.audioTrack.setVolume(volume);
   }

   public final void prepare(Phrase phrase) {
      try {
         this.defaultPhrase = phrase;

         // Only empty tracks get the phrase, so tracks that already hold a set or a one-shot keep
         // it.
         for(int i = TRACK_COUNT - 1; i >= 0; --i) {
            if (this.tracks[i].getPhrase() == null) {
               this.tracks[i].setPhrase(phrase);
            }
         }
      } catch (Throwable e) {
      }

   }

   public final synchronized void flush() {
      int i;
      // Once the started set's lead track leaves state 3, queued phrases replace the current ones
      // unless loopFlags[0] is set.
      if (this.state == 1 && this.tracks[0].getState() != PhraseTrack.PLAYING) {
         if (!this.loopFlags[0]) {
            // With loopFlags[0] clear, the queued set and its loop flag become current and the
            // start block below can launch them in this same call; with it set, the same set is
            // started again. An empty queue leaves currentPhrases null, so nothing restarts.
            this.loopFlags[0] = this.loopFlags[1];

            for(i = PHRASE_SLOTS - 1; i >= 0; --i) {
               this.currentPhrases[i] = this.queuedPhrases[i];
               this.queuedPhrases[i] = null;
            }
         }

         this.state = 0;
      }

      // A finished one-shot is put back to the default phrase so the track reads as idle.
      if (this.tracks[ONE_SHOT_TRACK].getState() != PhraseTrack.PLAYING) {
         this.stopFxTrack(0);
      }

      PhraseTrack t;
      if (this.state == 0 && this.currentPhrases[0] != null && !this.muted) {
         try {
            // Stopping without clearing keeps currentPhrases, then tracks 0 to 2 are emptied
            // before loading.
            this.stopTracks(false);

            for(i = PHRASE_SLOTS - 1; i >= 0; --i) {
               if ((t = this.tracks[i]).getPhrase() != null) {
                  t.removePhrase();
               }
            }

            // Tracks 1 and 2 are loaded first and track 0 last, then each loaded track is made
            // subject to track 0 so that playing track 0 drives the whole set.
            for(i = PHRASE_SLOTS - 1; i > 0; --i) {
               t = this.tracks[i];
               if (this.currentPhrases[i] != null) {
                  t.setPhrase(this.currentPhrases[i]);
               }
            }

            t = this.tracks[0];
            t.setPhrase(this.currentPhrases[0]);

            for(i = PHRASE_SLOTS - 1; i > 0; --i) {
               t = this.tracks[i];
               if (this.currentPhrases[i] != null) {
                  t.setSubjectTo(this.tracks[0]);
               }
            }

            // A throw anywhere in this block leaves state 0, so the next flush tries again.
            this.tracks[0].play(1);
            this.state = 1;
         } catch (Throwable e) {
         }
      }

      // TRACK_COUNT - ONE_SHOT_TRACK - 1 is 0, so only one-shot slot 0 is checked.
      for(i = TRACK_COUNT - ONE_SHOT_TRACK - 1; i >= 0; --i) {
         if (this.oneShotPhrases[i] != null) {
            t = this.tracks[ONE_SHOT_TRACK + i];

            try {
               if (t.getPhrase() != null) {
                  t.stop();
                  t.removePhrase();
               }

               t.setPhrase(this.oneShotPhrases[i]);
               if (!this.muted) {
                  t.play();
               }

               // The request is consumed even when muted, so a muted one-shot is loaded but not
               // played later.
               this.oneShotPhrases[i] = null;
            } catch (Throwable e) {
            }
         }
      }

      if (this.audioPhrase != null) {
         this.stopAudio();

         try {
            this.audioTrack.setPhrase(this.audioPhrase);
            if (!this.muted) {
               this.audioTrack.play();
            }

            // The request is cleared only after setPhrase succeeds. If it throws, the next flush
            // retries.
            this.audioPhrase = null;
         } catch (Throwable e) {
         }
      }

   }
}
