public final class LinkHelper {
    /**
     * Forwards n samples starting at idx to the shared link.
     */
    protected static void uploadSamples(final int[] samples, final int idx, final int n) {
        BufferOps.dropGrid(AppContext.playerState, samples, idx, n);
    }

    /**
     * Returns 1 or 0 instead of a boolean, like isModeSet.
     */
    protected static int isReady() {
        if (BufferOps.spawnBlocked(AppContext.playerState)) {
            return 1;
        }
        return 0;
    }

    // フラグのビット 2 によって期待するコードが変わる
    protected static int isModeSet() {
        int matched;
        if ((AppContext.playerState.optionFlags & 2) != 0) {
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
