/**
 * Keeps active scenes on a three-slot ObjectStack, taken from the scenes array by index. pushScene
 * calls onEnter before pushing, so a scene is set up before peek returns it. The constructor
 * pushes scene 0 at once, so that entry must be ready.
 */
public final class SceneStack {
    private final ObjectStack stack = new ObjectStack(3);
    public final SceneListener listener = new SceneListener(this);
    public Scene[] scenes;

    public SceneStack(Scene[] gameScreens) {
        scenes = gameScreens;
        pushScene(0);
    }

    public final void notifyChanged(int mode, int index) {
        listener.set(mode, index);
    }

    public final Scene peek() {
        return (Scene) stack.items[stack.top - 1];
    }

    public final void pushScene(int index) {
        scenes[index].onEnter();
        stack.push(scenes[index]);
    }

    /**
     * Pops the top scene and calls its onExit.
     */
    public final void popScene() {
        ((Scene) stack.pop()).onExit();
    }
}
