/*
 * Collects key and soft-command input on a MIDP GameCanvas for the game loop to poll. The owner's
 * canvasHost maps key codes to bit masks. pressedKeys tracks held keys, while pressedEdge latches
 * each press until takePressed reads it, so a tap released between polls is still seen once.
 * Commands set bits that takeCommands returns and clears, and all access to these bits is
 * synchronized on the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameKeyCanvas extends GameCanvas implements CommandListener {
   private GameMidlet owner;
   private int pressedKeys = 0;
   private int pressedEdge = 0;
   private int commandBits = 0;

   GameKeyCanvas(GameMidlet owner) {
      super(false);
      this.owner = owner;
      this.setCommandListener(this);
   }

   final synchronized int takePressed() {
      int keys = this.pressedKeys | this.pressedEdge;
      this.pressedEdge = 0;
      return keys;
   }

   final synchronized void clearKeys() {
      this.pressedKeys = 0;
      this.pressedEdge = 0;
   }

   final synchronized int takeCommands() {
      int cmd = this.commandBits;
      this.clearCommands();
      return cmd;
   }

   final synchronized void clearCommands() {
      this.commandBits = 0;
   }

   protected final synchronized void keyPressed(int keyCode) {
      int mask = this.owner.canvasHost.mapKeyToMask(keyCode);
      this.pressedKeys |= mask;
      this.pressedEdge |= mask;
   }

   protected final synchronized void keyReleased(int keyCode) {
      int mask = this.owner.canvasHost.mapKeyToMask(keyCode);
      // Release clears only the held bit; a latched press stays for the next takePressed.
      this.pressedKeys &= ~mask;
   }

   protected final Graphics getGraphics() {
      return super.getGraphics();
   }

   public final synchronized void commandAction(Command command, Displayable displayable) {
      // Each command sets the bit given by its priority.
      this.commandBits |= 1 << command.getPriority();
   }
}
