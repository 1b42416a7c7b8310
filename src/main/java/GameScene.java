/**
 * Holds thirteen sub-components, each built over its own cell of the channel group. sectionSizes
 * gives the size of each cell by index.
 */
public final class GameScene extends ChannelGroup {
   public SoundPlayer chainText;
   public ItemListState topStatus;
   public BgmController questionPanel;
   public MelodyPlayer gaugePanel;
   public ActionController counterEffect;
   public EntityManager arrows;
   public FrameSpriteSet cellFrames;
   public SequenceController resultBanner;
   public MeterSprites playMenu;
   public AudioChannelB transition;
   public ScreenData clearEffect;
   public BgmPlayer bonusPopup;
   public StageBuffer garbageFallEffect;
   /**
    * There must be 13 entries to match the count passed to super. Cell 8 has 16 entries and cell 0
    * has 6, which match the 16 sprites and 6 slots that reset() loops over.
    */
   private static final int[] sectionSizes = new int[]{6, 2, 5, 1, 1, 7, 2, 3, 16, 8, 2, 5, 1};

   public GameScene() {
      super(13, sectionSizes);
      this.chainText = new SoundPlayer(this.cells[5]);
      this.playMenu = new MeterSprites(this.cells[11]);
      this.transition = new AudioChannelB(this.cells[12]);
      this.resultBanner = new SequenceController(this.cells[10]);
      this.arrows = new EntityManager(this.cells[8]);
      this.topStatus = new ItemListState(this.cells[0]);
      this.questionPanel = new BgmController(this.cells[1]);
      this.gaugePanel = new MelodyPlayer(this.cells[2]);
      this.counterEffect = new ActionController(this.cells[6]);
      this.clearEffect = new ScreenData(this.cells[3]);
      this.bonusPopup = new BgmPlayer(this.cells[7]);
      this.cellFrames = new FrameSpriteSet(this.cells[9]);
      this.garbageFallEffect = new StageBuffer(this.cells[4]);
   }

   public final void init() {
      // Everything is cleared first, then each component is reloaded from the play resources'
      // resource bundle.
      this.resetAll();
      ResourceBundle data = AppContext.playResources.resources;
      this.chainText.load(data);
      MeterSprites meters = this.playMenu;
      meters.reset();

      for(int i = 0; i < 5; ++i) {
         meters.sprites[i].reset();
         meters.sprites[i].setData(data);
      }

      AudioChannelB channel = this.transition;
      channel.queue.reset();
      channel.queue.visible = false;
      channel.queue.active = false;
      channel.sequence.setData(data);
      channel.sequence.setIndex(38);
      this.resultBanner.load(data);
      EntityManager entities = this.arrows;

      for(int i = 0; i < 16; ++i) {
         entities.units[i].setData(data);
         // Every sprite starts in the free queue, and the active list is emptied afterwards.
         entities.host.add(entities.units[i]);
      }

      entities.unitBuffer.release();
      FrameSprite.setPosition(entities.host, data.dataBlocks[83], 0);
      ItemListState items = this.topStatus;
      items.queue.reset();
      items.primary.setData(data);
      items.counter.setData(data);
      items.secondary.setData(data);

      // Slots start hidden. The slide in updateAll shows only those with a positive bonus timer.
      for(int i = 0; i < 6; ++i) {
         items.slots[i].setData(data);
         items.slots[i].visible = false;
         items.queue.add(items.slots[i]);
      }

      byte[] layout = data.dataBlocks[357];
      Sprite.applyBounds(items.layoutData, layout, 0);
      // No slide runs until slidePending is set again.
      items.slidePending = false;
      items.slideState = 0;
      this.questionPanel.setup(data);
      MelodyPlayer melody = this.gaugePanel;
      melody.queue.reset();
      melody.lines[0].setData(data);
      melody.lines[1].setData(data);
      melody.lines[2].setData(data);
      melody.timer.setData(data);
      melody.markerChannel.setData(data);
      melody.bank = data;
      melody.ready = false;
      melody.playing = false;
      melody.sectionCount = 0;
      this.counterEffect.load(data);
      ScreenData screen = this.clearEffect;
      screen.queue.reset();
      screen.sprite.setData(data);
      screen.bundle = data;
      this.cellFrames.load(data);
      BgmPlayer bgm = this.bonusPopup;
      bgm.queue.reset();
      bgm.data = data;
      bgm.primaryChannel.setData(data);
      bgm.primaryChannel.visible = false;
      bgm.primaryChannel.zOrder = 1;
      bgm.queue.add(bgm.primaryChannel);
      bgm.secondaryChannel.setData(data);
      bgm.secondaryChannel.visible = false;
      bgm.secondaryChannel.zOrder = 1;
      bgm.queue.add(bgm.secondaryChannel);
      StageBuffer stage = this.garbageFallEffect;
      stage.queue.reset();
      stage.sprite.setData(data);
      stage.sprite.visible = false;
      stage.sprite.zOrder = 1;
      stage.queue.add(stage.sprite);
      FrameSprite.setCenterPosition(stage.queue, data.dataBlocks[55], 0);
   }

   public final void updateAll() {
      this.resultBanner.update();
      this.questionPanel.advanceWhenFinished();
      MelodyPlayer melody;
      // Only an elapsed and finished timer advances the gauge. Clearing the flag limits it to one
      // advance per elapse.
      if ((melody = this.gaugePanel).ready || melody.playing) {
         if (melody.timer.animating && melody.timer.isFinished()) {
            melody.refresh();
            melody.timer.animating = false;
         }

         // While index 64 plays, the frame grows by one per update until it reaches sectionCount.
         if (melody.playing && melody.lines[0].getIndex() == 64 && melody.lines[0].getFrame() < melody.sectionCount) {
            melody.lines[0].setFrame(melody.lines[0].getFrame() + 1);
         }
      }

      this.counterEffect.resetAll();
      this.chainText.resetChannelsWhenFinished();
      this.cellFrames.checkFrames();
      ItemListState items;
      if ((items = this.topStatus).slidePending) {
         Bounds bounds = items.layoutData;
         int centerX = bounds.left + items.layoutData.width / 2 + 45;
         // With slideState 5: step -1, distance 1, x = centerX - 9, wid = 3. With slideState 1:
         // step -5, distance 5, x = centerX - 45, wid = 15.
         int step = items.slideState - 1 - 5;
         int distance = step * (step < 0 ? -1 : 1);
         // slots spread out from the center and close in as the slide counts down
         int x = centerX - distance * 9;
         int wid = distance * 9 / 3;
         int y = items.layoutData.top + items.layoutData.height / 2;
         // State 5 sets up the slots, later states only move them, and state 0 ends the slide. The
         // decrement still runs on that last pass, so slideState finishes at -1.
         if (items.slideState == 5) {
            for(int i = 0; i < 6; ++i) {
               if (AppContext.playerState.slotTable[0][i] > 0) {
                  items.slots[i].reset();
                  items.slots[i].setIndex(358);
                  items.slots[i].setPosition(x, y);
                  items.slots[i].setFrame(AppContext.playerState.slotTable[0][i] - 1);
                  items.slots[i].active = false;
                  items.slots[i].visible = true;
               } else {
                  items.slots[i].visible = false;
               }

               x += wid;
            }
         } else if (items.slideState > 0) {
            for(int i = 0; i < 6; ++i) {
               items.slots[i].setPosition(x, y);
               x += wid;
            }
         } else {
            items.slidePending = false;
         }

         --items.slideState;
      }

      // This scene's own steps run before the children update, and the chain text loop step runs
      // after them.
      super.updateAll();
      this.chainText.loopStep();
   }

   public final void drawAll(DrawContext g) {
      // State and clip are applied before the objects are set and the children draw. flush runs
      // last.
      g.bindGraphics3D();
      g.resetClip();
      g.objects = AppContext.playResources.resources.slots;
      super.drawAll(g);
      g.flush();
   }
}
