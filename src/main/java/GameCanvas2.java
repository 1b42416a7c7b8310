import javax.microedition.lcdui.Canvas;

public class GameCanvas2
        extends GameMidlet {
    public Canvas canvas2;

    public GameCanvas2() {
        this.owner = new EngineHolder(this);
        this.canvasHost = this;
    }

    /**
     * Returns a single-bit mask, or 0 for an unmapped key. canvas2 must be set before calling.
     */
    public final int mapKeyToMask(int key) {
        // Key codes '0'..'9' (48..57) become bits 0..9, checked before game actions so digit keys
        // never reach getGameAction.
        if (key >= 48 && key <= 57) {
            return 1 << key - 48;
        }
        // Game actions UP, DOWN, RIGHT, LEFT and FIRE take bits 12, 13, 15, 14 and 16.
        switch (this.canvas2.getGameAction(key)) {
            case 1: {
                return 4096;
            }
            case 6: {
                return 8192;
            }
            case 5: {
                return 32768;
            }
            case 2: {
                return 16384;
            }
            case 8: {
                return 65536;
            }
        }
        // '#' takes bit 10 and '*' takes bit 11.
        switch (key) {
            case 35: {
                return 1024;
            }
            case 42: {
                return 2048;
            }
        }
        return 0;
    }
}
