/**
 * Holds thirteen sub-components, each built over its own cell of the channel group. sectionSizes
 * gives the size of each cell by index.
 */
public final class GameScene extends ChannelGroup {
   public SoundPlayer backgroundLayer;
   public ItemListState battleView;
   public BgmController sceneTimer;
   public MelodyPlayer inputHandler;
   public EffectLayer effectLayer;
   public EntityManager spriteLayer;
   public FrameSpriteSet hudLayer;
   public SequenceController cameraController;
   public MeterSprites tileGrid;
   public AudioChannelB cursorLayer;
   public ScreenData messageBox;
   public BgmPlayer gaugeBar;
   public StageBuffer resultPanel;
   /**
    * There must be 13 entries to match the count passed to super. Cell 8 has 16 entries and cell 0
    * has 6, which match the 16 sprites and 6 slots that reset() loops over.
    */
   private static final int[] sectionSizes = new int[]{6, 2, 5, 1, 1, 7, 2, 3, 16, 8, 2, 5, 1};

   public GameScene() {
      super(13, sectionSizes);
      this.backgroundLayer = new SoundPlayer(this.cells[5]);
      this.tileGrid = new MeterSprites(this.cells[11]);
      this.cursorLayer = new AudioChannelB(this.cells[12]);
      this.cameraController = new SequenceController(this.cells[10]);
      this.spriteLayer = new EntityManager(this.cells[8]);
      this.battleView = new ItemListState(this.cells[0]);
      this.sceneTimer = new BgmController(this.cells[1]);
      this.inputHandler = new MelodyPlayer(this.cells[2]);
      this.effectLayer = new EffectLayer(this.cells[6]);
      this.messageBox = new ScreenData(this.cells[3]);
      this.gaugeBar = new BgmPlayer(this.cells[7]);
      this.hudLayer = new FrameSpriteSet(this.cells[9]);
      this.resultPanel = new StageBuffer(this.cells[4]);
   }

   public final void reset() {
      // Everything is cleared first, then each component is reloaded from the register screen's
      // resource bundle.
      this.resetAll();
      ResourceBundle data = Globals.registerScreen.data;
      this.backgroundLayer.load(data);
      MeterSprites meters = this.tileGrid;
      meters.reset();

      for(int i = 0; i < 5; ++i) {
         meters.layers[i].reset();
         meters.layers[i].load(data);
      }

      AudioChannelB channel = this.cursorLayer;
      channel.player.reset();
      channel.player.printing = false;
      channel.player.loopFlag = false;
      channel.track.setData(data);
      channel.track.setKind(38);
      this.cameraController.load(data);
      EntityManager entities = this.spriteLayer;

      for(int i = 0; i < 16; ++i) {
         entities.sprites[i].load(data);
         // Every sprite starts in the free queue, and the active list is emptied afterwards.
         entities.freeQueue.addElement(entities.sprites[i]);
      }

      entities.activeList.reset();
      FrameSprite.invalidateState(entities.freeQueue, data.dataBlocks[83], 0);
      ItemListState items = this.battleView;
      items.bg.reset();
      items.dataSource.load(data);
      items.scrollBar.load(data);
      items.scrollCursor.load(data);

      // Slots start hidden. The slide in updateAll shows only those with a positive bonus timer.
      for(int i = 0; i < 6; ++i) {
         items.slots[i].setData(data);
         ((Widget)items.slots[i]).visible = false;
         items.bg.addElement(items.slots[i]);
      }

      byte[] layout = data.dataBlocks[357];
      Sprite.layoutData(items.layoutData, layout, 0);
      // No slide runs until slidePending is set again.
      items.slidePending = false;
      items.slideState = 0;
      this.sceneTimer.setup(data);
      MelodyPlayer melody = this.inputHandler;
      melody.player.reset();
      melody.tracks[0].load(data);
      melody.tracks[1].load(data);
      melody.tracks[2].load(data);
      melody.timer.load(data);
      melody.hiddenTimer.load(data);
      melody.data = data;
      melody.hasData = false;
      melody.playing = false;
      melody.sectionCount = 0;
      this.effectLayer.load(data);
      ScreenData screen = this.messageBox;
      screen.caption.reset();
      screen.chars.load(data);
      screen.data = data;
      this.hudLayer.load(data);
      BgmPlayer bgm = this.gaugeBar;
      bgm.player.reset();
      bgm.data = data;
      bgm.track.setData(data);
      ((Widget)bgm.track).visible = false;
      bgm.track.zOrder = 1;
      bgm.player.addElement(bgm.track);
      bgm.track2.setData(data);
      ((Widget)bgm.track2).visible = false;
      bgm.track2.zOrder = 1;
      bgm.player.addElement(bgm.track2);
      StageBuffer stage = this.resultPanel;
      stage.bg.reset();
      stage.dataSource.setData(data);
      ((Widget)stage.dataSource).visible = false;
      stage.dataSource.zOrder = 1;
      stage.bg.addElement(stage.dataSource);
      FrameSprite.applyLayout(stage.bg, data.dataBlocks[55], 0);
   }

   public final void updateAll() {
      this.cameraController.update();
      this.sceneTimer.advanceWhenFinished();
      MelodyPlayer la;
      // Only an elapsed and finished timer advances the melody. Clearing the flag limits it to one
      // advance per elapse.
      if ((la = this.inputHandler).hasData || la.playing) {
         if (la.timer.hasTimeElapsed && la.timer.isFinished()) {
            la.advance();
            la.timer.hasTimeElapsed = false;
         }

         // While index 64 plays, the frame grows by one per update until it reaches sectionCount.
         if (la.playing && la.tracks[0].getIndex() == 64 && la.tracks[0].getFrame() < la.sectionCount) {
            la.tracks[0].setFrame(la.tracks[0].getFrame() + 1);
         }
      }

      this.effectLayer.resetAll();
      this.backgroundLayer.incrementScrollOffset();
      this.hudLayer.invalidate();
      ItemListState la2;
      if ((la2 = this.battleView).slidePending) {
         Bounds bounds = la2.layoutData;
         int centerX = bounds.left + la2.layoutData.width / 2 + 45;
         // With slideState 5: step -1, distance 1, x = centerX - 9, wid = 3. With slideState 1:
         // step -5, distance 5, x = centerX - 45, wid = 15.
         int step = la2.slideState - 1 - 5;
         int distance = step * (step < 0 ? -1 : 1);
         // slots spread out from the center and close in as the slide counts down
         int x = centerX - distance * 9;
         int wid = distance * 9 / 3;
         int y = la2.layoutData.top + la2.layoutData.height / 2;
         // State 5 sets up the slots, later states only move them, and state 0 ends the slide. The
         // decrement still runs on that last pass, so slideState finishes at -1.
         if (la2.slideState == 5) {
            for(int i9 = 0; i9 < 6; ++i9) {
               if (Globals.playerState.bonusTimers[0][i9] > 0) {
                  la2.slots[i9].reset();
                  la2.slots[i9].setKind(358);
                  la2.slots[i9].setPosition(x, y);
                  la2.slots[i9].setFrame(Globals.playerState.bonusTimers[0][i9] - 1);
                  ((Widget)la2.slots[i9]).active = false;
                  ((Widget)la2.slots[i9]).visible = true;
               } else {
                  ((Widget)la2.slots[i9]).visible = false;
               }

               x += wid;
            }
         } else if (la2.slideState > 0) {
            for(int anim = 0; anim < 6; ++anim) {
               la2.slots[anim].setPosition(x, y);
               x += wid;
            }
         } else {
            la2.slidePending = false;
         }

         --la2.slideState;
      }

      // This scene's own steps run before the children update, and the background position moves
      // after them.
      super.updateAll();
      this.backgroundLayer.nextPosition();
   }

   public final void drawAll(DrawContext g) {
      // State and clip are applied before the transform is set and the children draw. dispose runs
      // last.
      g.applyState3D();
      g.applyClip();
      g.transform3D = Globals.registerScreen.data.transform3D;
      super.drawAll(g);
      g.dispose();
   }
}
