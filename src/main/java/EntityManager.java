/**
 * Creates sixteen sprites once and hands the array to a SpritePool, keeping the render queue in
 * host.
 */
public final class EntityManager {
    public RenderQueue host;
    public Sprite[] units;
    public SpritePool unitBuffer;
    
    public EntityManager(RenderQueue host) {
        this.host = host;
        units = new Sprite[16];

        for (int i = 0; i < 16; i++)  units[i] = new Sprite();

        unitBuffer = new SpritePool(units);
    }

}
