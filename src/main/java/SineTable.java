/**
 * sine reads a 16-entry table that peaks at 4096 at index 4 and at -4096 at index 12, with 0 at
 * indexes 0 and 8. sine does no wrapping, so its angle must be 0..15. cosine reads 4 steps ahead
 * modulo 16; for example, cosine(14) reads index 2. toPixels drops the low 12 bits, multiplies by
 * the cell size and shifts right by 5, so 65536 with cell size 15 gives 16*15>>5 = 7. Cell size
 * and origin are 15, 9 and 8 unless both flag 0x100000 and boardSwitched hold. In that case mode 2
 * gives 30, 18 and 20, and other modes give 10, 0 and 8.
 */
public final class SineTable {
    private static final int[] SINE_TABLE = new int[16];

    static {
        SINE_TABLE[1] = 1567;
        SINE_TABLE[2] = 2896;
        SINE_TABLE[3] = 3784;
        SINE_TABLE[4] = 4096;
        SINE_TABLE[5] = 3784;
        SINE_TABLE[6] = 2896;
        SINE_TABLE[7] = 1567;
        SINE_TABLE[9] = -1567;
        SINE_TABLE[10] = -2896;
        SINE_TABLE[11] = -3784;
        SINE_TABLE[12] = -4096;
        SINE_TABLE[13] = -3784;
        SINE_TABLE[14] = -2896;
        SINE_TABLE[15] = -1567;
    }

    public static final int sine(int angle) {
        return SINE_TABLE[angle];
    }

    public static final int cosine(int angle) {
        return SINE_TABLE[(angle + 4) % 16];
    }

    public static final int toPixels(int base, GameState2 state) {
        int cellSize = getCellSize(state);
        return (base >> 12) * cellSize >> 5;
    }

    public static final int getCellSize(GameState2 state) {
        // The other sizes apply only when flag bit 0x100000 is set and boardSwitched is true.
        if ((state.flags & 0x100000) == 0 || !state.boardSwitched) {
            return 15;
        }
        return state.mode == 2 ? 30 : 10;
    }

    public static final int getOriginX(GameState2 state) {
        if ((state.flags & 0x100000) == 0 || !state.boardSwitched) {
            return 9;
        }
        return state.mode == 2 ? 18 : 0;
    }

    public static final int getOriginY(GameState2 state) {
        if ((state.flags & 0x100000) == 0 || !state.boardSwitched) {
            return 8;
        }
        return state.mode == 2 ? 20 : 8;
    }
}
