/**
 * Static bridges from callers to the shared player state: one passes a grid to BufferOps, and two
 * report a condition as 1 or 0 rather than as a boolean.
 */
public final class LinkHelper {
    /**
     * Forwards a grid of width by rows cells to the board.
     */
    protected static void uploadGrid(final int[] grid, final int width, final int rows) {
        BufferOps.dropGrid(AppContext.playerState, grid, width, rows);
    }

    protected static int isSpawnBlocked() {
        if (BufferOps.spawnBlocked(AppContext.playerState)) {
            return 1;
        }
        return 0;
    }

    // フラグのビット 2 によって期待するコードが変わる
    protected static int isModeSet() {
        int matched;
        if ((AppContext.playerState.optionFlags & 2) != 0) {
            // With bit 2 set the code must be 12, otherwise 27; any other turnState yields 0.
            matched = AppContext.playerState.turnState == 12 ? 1 : 0;
        } else {
            matched = AppContext.playerState.turnState == 27 ? 1 : 0;
        }
        if (matched != 0) {
            return 1;
        }
        return 0;
    }
}
