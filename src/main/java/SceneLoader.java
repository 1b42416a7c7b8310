/**
 * State 0 waits for the command player to finish loading. State 1 shows the connection dialog until it
 * closes.
 */
public final class SceneLoader implements Scene {
   private int state;
   private final SlotTable spriteBuffer = new SlotTable(1);
   private final CommandBuffer tileBuffer = new CommandBuffer(14);

   public final void onEnter() {
      this.tileBuffer.clear();
      this.tileBuffer.addCommand(4096, 9);
      this.tileBuffer.addCommand(12544, 1);
      this.tileBuffer.addCommand(8192, 0);
      AppContext.commandPlayer.enqueue(this.tileBuffer, this.spriteBuffer);
      AppContext.commandPlayer.startLoading();
      this.state = 0;
   }

   public final void update(boolean resumed) {
      if (this.state == 0) {
         if (AppContext.commandPlayer.isLoading()) {
            return;
         }

         // The command player loaded into slot 0 of spriteBuffer.
         AppContext.connectionDialog.show(this.spriteBuffer.slots[0]);
         this.state = 1;
      } else if (AppContext.connectionDialog.isClosed()) {
         // The dialog result is stored before the scene stack changes state.
         AppContext.isPaused = AppContext.connectionDialog.getResult();
         AppContext.sceneStack.notifyChanged(1, 2);
      }

   }

   public final void onExit() {
      this.spriteBuffer.clearAll();
   }

   public final void onPause() {
   }

   public final void onResume() {
   }

   public final void draw(boolean enabled) {
      if (this.state == 0) {
         // While loading, the 240 by 240 screen is covered.
         AppContext.drawContexts[0].fillRect(0, 0, 0, 240, 240);
      } else {
         AppContext.connectionDialog.render();
      }

   }
}
