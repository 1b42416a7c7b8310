public final class RandomUtil {
    public static int nextSlot() {
        // Linear congruential step. Int overflow wraps modulo 2^32, which the formula relies on.
        int nextSeed = AppContext.courseState.seed * 1103515245 + 12345;
        AppContext.courseState.seed = nextSeed;
        // Uses bits 16..31 of the new seed, giving 0..15.
        return (nextSeed >> 16 & 0xFFFF) % 16;
    }

    public static int nextRandomBelow(GameState2 state, int bound) {
        // The seed lives in state.randomSeed and advances even when bound is 0.
        int nextSeed = state.randomSeed * 1103515245 + 12345;
        state.randomSeed = nextSeed;
        // Bound 0 returns 0 instead of dividing by zero.
        if (bound == 0) {
            return 0;
        }
        return (nextSeed >> 16 & 0xFFFF) % bound;
    }
}
