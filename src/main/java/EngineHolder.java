/**
 * Holds the GameMidlet reference passed to its constructor.
 */
public final class EngineHolder {
    public GameMidlet engine;

    public EngineHolder(GameMidlet engine) {
        this.engine = engine;
    }
}
