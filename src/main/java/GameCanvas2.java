/*
 * Maps key codes to input bit masks. Digit keys give bits 0..9; the up, down, left, right and fire
 * game actions give bits 12, 13, 14, 15 and 16; pound and star give bits 10 and 11; any other key
 * gives 0.
 */
import javax.microedition.lcdui.Canvas;

public class GameCanvas2
        extends GameMidlet {
    public Canvas canvas2;

    public GameCanvas2() {
        this.owner = new EngineHolder(this);
        this.canvasHost = this;
    }

    public final int mapKeyToMask(int key) {
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // Digits are tested before game actions, so a digit always gives its own bit; for
            // example, KEY_NUM3 gives 1 << 3 = 8.
            return 1 << key - Canvas.KEY_NUM0;
        }
        // canvas2 must be set before this runs. Pound and star are tested only after this lookup,
        // so a device that maps them to a game action returns that action's bit instead.
        switch (this.canvas2.getGameAction(key)) {
            case Canvas.UP: {
                return 4096;
            }
            case Canvas.DOWN: {
                return 8192;
            }
            case Canvas.RIGHT: {
                return 32768;
            }
            case Canvas.LEFT: {
                return 16384;
            }
            case Canvas.FIRE: {
                return 65536;
            }
        }
        switch (key) {
            case Canvas.KEY_POUND: {
                return 1024;
            }
            case Canvas.KEY_STAR: {
                return 2048;
            }
        }
        return 0;
    }
}
