public final class TrackTransition {
    /**
     * Indexed by courseState.mode and by the from and to arguments of transition, so all of them must
     * stay in 0..4.
     */
    private static final int[] lengths = {4, 5, 6, 6, 6};

    private RenderQueue system;
    private Sprite channel;

    public TrackTransition(RenderQueue system) {
        this.system = system;
        channel = new Sprite();
    }

    public final void assignBank(ResourceBundle bank) {
        channel.setData(bank);
        system.add(channel);
    }

    public final void resetLength() {
        channel.setIndex(lengths[GameGlobals.courseState.mode]);
        channel.setFrame(0);
        channel.active = false;
    }

    public final void transition(int from, int to) {
        // Equal lengths mean no animation. For example, 2 to 3 both give 6.
        if (lengths[from] == lengths[to]) return;
        boolean reverse;
        // Modes 4 and 0 wrap: 4 to 0 runs forward and 0 to 4 in reverse. Otherwise a move down
        // plays the target's sequence backwards from its last frame.
        if (from == 4 && to == 0) reverse = false;
        else if (to == 4 && from == 0) reverse = true;
        else reverse = (from > to);

        if (reverse) {
            channel.setIndex(lengths[to]);
            channel.setFrame(channel.getFrameCount() - 1);
        } else {
            channel.setIndex(lengths[from]);
            channel.setFrame(0);
        }
        channel.active = true;
        channel.setReverse(reverse);
    }
}
