/**
 * Game-play screen built as a channel group of 13 cells, each cell handed to exactly one component
 * at construction. init resets the group and reloads every component from the play resource
 * bundle. updateAll advances each component's own state and runs the top-status slot slide, then
 * lets the group update its children. drawAll prepares the draw context and has the group draw.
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
    * Cell sizes in cell order; cell 0 holds 6 entries for the six top-status slots and cell 8
    * holds 16 for the sixteen arrow units that init adds.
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
      MeterSprites menu = this.playMenu;
      menu.reset();

      for(int i = 0; i < 5; ++i) {
         menu.sprites[i].reset();
         menu.sprites[i].setData(data);
      }

      AudioChannelB transition = this.transition;
      transition.queue.reset();
      // The transition queue starts hidden and inactive, and only its sequence is bound to the
      // bundle.
      transition.queue.visible = false;
      transition.queue.active = false;
      transition.sequence.setData(data);
      transition.sequence.setIndex(38);
      this.resultBanner.load(data);
      EntityManager arrows = this.arrows;

      // Each arrow unit is bound and added to the host before the unit buffer is released and the
      // host is positioned from a layout block.
      for(int i = 0; i < 16; ++i) {
         arrows.units[i].setData(data);
         arrows.host.add(arrows.units[i]);
      }

      arrows.unitBuffer.release();
      FrameSprite.setPosition(arrows.host, data.dataBlocks[83], 0);
      ItemListState topStatus = this.topStatus;
      topStatus.queue.reset();
      topStatus.primary.setData(data);
      topStatus.counter.setData(data);
      topStatus.secondary.setData(data);

      // Slots start hidden; updateAll shows those with a positive slotTable entry when the slide
      // reaches state 5.
      for(int i = 0; i < 6; ++i) {
         topStatus.slots[i].setData(data);
         topStatus.slots[i].visible = false;
         topStatus.queue.add(topStatus.slots[i]);
      }

      byte[] layout = data.dataBlocks[357];
      // layoutData gets the bounds read from the layout block, and updateAll centers the slide on
      // them.
      Sprite.applyBounds(topStatus.layoutData, layout, 0);
      topStatus.slidePending = false;
      topStatus.slideState = 0;
      this.questionPanel.setup(data);
      MelodyPlayer gauge = this.gaugePanel;
      gauge.queue.reset();
      gauge.lines[0].setData(data);
      gauge.lines[1].setData(data);
      gauge.lines[2].setData(data);
      gauge.timer.setData(data);
      gauge.markerChannel.setData(data);
      gauge.bank = data;
      // With both flags cleared, updateAll skips the gauge timer and section stepping until
      // something sets ready or playing.
      gauge.ready = false;
      gauge.playing = false;
      gauge.sectionCount = 0;
      this.counterEffect.load(data);
      ScreenData clearEffect = this.clearEffect;
      clearEffect.queue.reset();
      clearEffect.sprite.setData(data);
      clearEffect.bundle = data;
      this.cellFrames.load(data);
      BgmPlayer popup = this.bonusPopup;
      popup.queue.reset();
      popup.data = data;
      popup.primaryChannel.setData(data);
      popup.primaryChannel.visible = false;
      popup.primaryChannel.zOrder = 1;
      popup.queue.add(popup.primaryChannel);
      popup.secondaryChannel.setData(data);
      popup.secondaryChannel.visible = false;
      popup.secondaryChannel.zOrder = 1;
      popup.queue.add(popup.secondaryChannel);
      StageBuffer fallEffect = this.garbageFallEffect;
      fallEffect.queue.reset();
      fallEffect.sprite.setData(data);
      fallEffect.sprite.visible = false;
      fallEffect.sprite.zOrder = 1;
      fallEffect.queue.add(fallEffect.sprite);
      FrameSprite.setCenterPosition(fallEffect.queue, data.dataBlocks[55], 0);
   }

   public final void updateAll() {
      this.resultBanner.update();
      this.questionPanel.advanceWhenFinished();
      MelodyPlayer gauge;
      // Only an elapsed and finished timer advances the gauge. Clearing the flag limits it to one
      // advance per elapse.
      if ((gauge = this.gaugePanel).ready || gauge.playing) {
         if (gauge.timer.animating && gauge.timer.isFinished()) {
            gauge.refresh();
            gauge.timer.animating = false;
         }

         if (gauge.playing && gauge.lines[0].getIndex() == 64 && gauge.lines[0].getFrame() < gauge.sectionCount) {
            gauge.lines[0].setFrame(gauge.lines[0].getFrame() + 1);
         }
      }

      this.counterEffect.resetAll();
      this.chainText.resetChannelsWhenFinished();
      this.cellFrames.checkFrames();
      ItemListState topStatus;
      // slideState counts down by one per update while slidePending is set: state 5 lays out the
      // slots, states 1 to 4 only move them, and 0 or below ends the slide.
      if ((topStatus = this.topStatus).slidePending) {
         Bounds bounds = topStatus.layoutData;
         int centerX = bounds.left + topStatus.layoutData.width / 2 + 45;
         // step is slideState minus 6, so distance is 1 at state 5 and 5 at state 1. At state 5
         // the first slot sits at centerX minus 9 with 3 pixels between slots; at state 1 it sits
         // at centerX minus 45 with 15 between.
         int step = topStatus.slideState - 1 - 5;
         int distance = step * (step < 0 ? -1 : 1);
         // slots spread out from the center and close in as the slide counts down
         int x = centerX - distance * 9;
         int wid = distance * 9 / 3;
         int y = topStatus.layoutData.top + topStatus.layoutData.height / 2;
         if (topStatus.slideState == 5) {
            for(int i = 0; i < 6; ++i) {
               // A slot shows only with a positive entry, using that value minus 1 as its frame,
               // so entry 3 shows frame 2. x advances for hidden slots too, so each slot keeps its
               // column.
               if (AppContext.playerState.slotTable[0][i] > 0) {
                  topStatus.slots[i].reset();
                  topStatus.slots[i].setIndex(358);
                  topStatus.slots[i].setPosition(x, y);
                  topStatus.slots[i].setFrame(AppContext.playerState.slotTable[0][i] - 1);
                  topStatus.slots[i].active = false;
                  topStatus.slots[i].visible = true;
               } else {
                  topStatus.slots[i].visible = false;
               }

               x += wid;
            }
         } else if (topStatus.slideState > 0) {
            for(int i = 0; i < 6; ++i) {
               topStatus.slots[i].setPosition(x, y);
               x += wid;
            }
         } else {
            topStatus.slidePending = false;
         }

         // The decrement also runs on the update that clears the flag.
         --topStatus.slideState;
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
