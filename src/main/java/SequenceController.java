/**
 * Plays a fail or clear result on two sprites added to a RenderQueue. startFail shows one
 * animation with vibration and sound. startClear shows a clear animation, after which update swaps
 * in two layered animations and a timed series of sound 24. load must give both sprites their
 * bundle first, and update must run every tick to advance phases and stop vibration.
 */
public final class SequenceController {
   private RenderQueue host;
   private Sprite[] tracks;
   private int phase;
   /**
    * Gaps in ticks before each repeat of sound 24, so it plays 10, 18, 27 and 41 ticks into phase
    * 3; the final -1 leaves countdown below 0, where further decrements do not meet 0, so the
    * series stops.
    */
   private static final int[] soundGaps = new int[]{10, 8, 9, 14, -1};
   private int countdown;
   private int gapIndex;

   public SequenceController(RenderQueue host) {
      super();
      this.host = host;
      this.tracks = new Sprite[2];
      this.tracks[0] = new Sprite();
      this.tracks[1] = new Sprite();
   }

   public final void load(ResourceBundle bundle) {
      for(int index = 0; index < 2; ++index) {
         this.tracks[index].setData(bundle);
      }

      this.phase = 0;
   }

   /**
    * Phases: 0 idle, 1 after startFail, 2 after startClear, 3 once the clear animation ends.
    */
   public final void startFail() {
      this.phase = 1;
      this.tracks[0].reset();
      this.tracks[0].setIndex(115);
      this.host.add(this.tracks[0]);
      AppContext.vibrator.vibrate(60 * 1000);
      AppContext.phrasePlayer.playSe(21);
   }

   public final void startClear() {
      this.phase = 2;
      this.tracks[0].reset();
      this.tracks[0].setIndex(116);
      this.host.add(this.tracks[0]);
      AppContext.vibrator.vibrate(60 * 1000);
      AppContext.phrasePlayer.playSe(20);
      this.countdown = -1;
   }

   public final void update() {
      if (this.phase == 2) {
         if (this.tracks[0].isFinished()) {
            // The queue is reset before both tracks are re-added with zOrder 0 and 1.
            this.host.reset();
            this.tracks[0].reset();
            this.tracks[0].setIndex(117);
            this.tracks[0].zOrder = 0;
            this.host.add(this.tracks[0]);
            this.tracks[1].reset();
            this.tracks[1].setIndex(118);
            this.tracks[1].zOrder = 1;
            this.host.add(this.tracks[1]);
            AppContext.vibrator.stopVibration();
            this.gapIndex = 0;
            this.countdown = soundGaps[this.gapIndex++];
            this.phase = 3;
         }
      } else if (this.phase == 3) {
         --this.countdown;
         if (this.countdown == 0) {
            this.countdown = soundGaps[this.gapIndex++];
            AppContext.phrasePlayer.playSe(24);
         }

         // Phase 3 ends with track 1's animation, whatever is left in soundGaps.
         if (this.tracks[1].isFinished()) {
            this.phase = 0;
         }
      } else if (this.phase == 1 && this.tracks[0].isFinished()) {
         AppContext.vibrator.stopVibration();
      }

   }
}
