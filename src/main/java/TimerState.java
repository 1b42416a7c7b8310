/**
 * Holds a timer value with elapsed and frame counters. start records the value, zeroes both
 * counters and sets active.
 */
public final class TimerState {
    public int value;
    public int elapsed;
    public int frame;
    public boolean active;

    TimerState() {
    }

    public final void start(int val) {
        value = val;
        elapsed = 0;
        frame = 0;
        active = true;
    }
}
