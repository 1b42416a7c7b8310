public final class TrackTransition {
    /**
     * Indexed by courseState.mode and by the from and to arguments of transition, so all of them must
     * stay in 0..4.
     */
    private static final int[] backgrounds = {4, 5, 6, 6, 6};

    private RenderQueue queue;
    private Sprite sprite;

    public TrackTransition(RenderQueue queue) {
        this.queue = queue;
        sprite = new Sprite();
    }

    public final void assignBank(ResourceBundle bank) {
        sprite.setData(bank);
        queue.add(sprite);
    }

    public final void resetBackground() {
        sprite.setIndex(backgrounds[AppContext.courseState.mode]);
        sprite.setFrame(0);
        sprite.active = false;
    }

    public final void transition(int from, int to) {
        // Equal backgrounds mean no animation. For example, 2 to 3 both give 6.
        if (backgrounds[from] == backgrounds[to]) return;
        boolean reverse;
        // Modes 4 and 0 wrap: 4 to 0 runs forward and 0 to 4 in reverse. Otherwise a move down
        // plays the target's sequence backwards from its last frame.
        if (from == 4 && to == 0) reverse = false;
        else if (to == 4 && from == 0) reverse = true;
        else reverse = (from > to);

        if (reverse) {
            sprite.setIndex(backgrounds[to]);
            sprite.setFrame(sprite.getFrameCount() - 1);
        } else {
            sprite.setIndex(backgrounds[from]);
            sprite.setFrame(0);
        }
        sprite.active = true;
        sprite.setReverse(reverse);
    }
}
