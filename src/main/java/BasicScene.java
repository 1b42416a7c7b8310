/**
 * A scene that does nothing (indices 1 and 9).
 */
public final class BasicScene implements Scene {
    public void update(boolean resumed) {
    }

    public void draw(boolean locked) {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
