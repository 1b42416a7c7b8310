/**
 * The scene request of the current frame: mode 1 replace, 2 push, 3 pop, 0 none.
 */
public final class SceneListener {
    public int mode;
    public int index;

    public SceneListener(SceneStack owner) {
    }

    public final void set(int mode, int index) {
        this.mode = mode;
        this.index = index;
    }
}
