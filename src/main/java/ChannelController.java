/**
 * Turns input from source into cursor positions on two channels, plus a state code that tick()
 * returns on each call. In state 0 a confirm leads to state 2, which becomes 65539 on the next
 * tick. A move enters state 1 if limit is positive, and state 1 ignores input until limit ticks
 * pass. source must be set and the channels configured before ticking, since input never moves a
 * channel whose range is 0.
 */
public final class ChannelController {
    private int count = 2;

    private int[] lastPositions;

    // 現在の入力ソース。
    public StateQuery source;

    public int[] positions;

    public int state;

    public int limit;

    private int[] ranges;
    private boolean[] wraps;
    /**
     * Counts ticks since the last setState; tick() increments it before any state check, so the
     * first check after a change sees 1.
     */
    private int ticks;

    public ChannelController() {
        this.positions = new int[this.count];
        this.lastPositions = new int[this.count];
        this.ranges = new int[this.count];
        this.wraps = new boolean[this.count];
    }

    public final void reset() {
        this.setState(0);
        for (int index = 0; index < this.count; ++index) {
            this.configure(index, 0, false);
        }
        this.limit = 0;
    }

    /**
     * Allows positions 0 to range - 1 on this channel, wrapping at the ends when wraps is true and
     * clamping otherwise, and restarts the position at 0.
     */
    public final void configure(int channel, final int range, final boolean wraps) {
        this.positions[channel] = 0;
        this.lastPositions[channel] = -1;
        this.ranges[channel] = range;
        this.wraps[channel] = wraps;
    }

    public final int tick() {
        ++this.ticks;
        for (int index = this.count - 1; index >= 0; --index) {
            this.lastPositions[index] = this.positions[index];
        }
        switch (this.state) {
            case 0: {
                boolean selectPressed = false;
                if (this.source.isConfirmPressed()) {
                    selectPressed = this.source.acceptConfirm();
                }
                if (selectPressed) {
                    this.setState(2);
                    break;
                }
                // Channels are tried in index order and the loop stops at the first one that
                // moves, so at most one channel changes per tick.
                for (int channel = 0; channel < this.count; ++channel) {
                    if (this.ranges[channel] > 0) {
                        int candidate = this.positions[channel] + this.source.direction(channel);
                        // With range 5 at position 0, a direction of -1 gives -1, which becomes 4
                        // when wrapping or 0 when clamped; at the top end, 5 becomes 0 or 4.
                        if (candidate < 0) {
                            candidate = (this.wraps[channel] ? (candidate + this.ranges[channel]) : 0);
                        }
                        if (candidate >= this.ranges[channel]) {
                            candidate = (this.wraps[channel] ? (candidate - this.ranges[channel]) : (this.ranges[channel] - 1));
                        }
                        boolean moved = false;
                        // Only a real change calls acceptMove and changes state, so pushing
                        // against a clamped end leaves the state at 0.
                        if (this.positions[channel] != candidate) {
                            this.source.acceptMove();
                            this.positions[channel] = candidate;
                            moved = true;
                        }
                        if (moved) {
                            this.setState((this.limit > 0) ? 1 : 0);
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                if (this.ticks >= this.limit) {
                    this.setState(0);
                    break;
                }
                break;
            }
            case 2: {
                // ticks is at least 1 here, so state 2 turns into 65539 on the tick after the
                // confirm was accepted.
                if (this.ticks >= 0) {
                    this.setState(65539);
                    break;
                }
                break;
            }
            case 4: {
                if (this.ticks >= 0) {
                    this.setState(65541);
                    break;
                }
                break;
            }
        }
        return this.state;
    }

    public final void setPosition(final int channel, final int value) {
        this.positions[channel] = value;
        this.lastPositions[channel] = -1;
    }

    public final void setState(final int state) {
        this.state = state;
        this.ticks = 0;
    }
}
