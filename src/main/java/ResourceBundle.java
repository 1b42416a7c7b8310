/**
 * Allocates three arrays sized by the constructor: sprite byte arrays, data byte blocks and object
 * slots, each with its count kept beside it. Each create method builds a new TileLayer,
 * ResourceByteLoader or ObjectTable bound to this bundle. The ObjectTable writes its changes back
 * into slots.
 */
public final class ResourceBundle {
    final int spriteCount;
    public final byte[][] sprites;
    public final int dataCount;
    public final byte[][] dataBlocks;
    final int slotCount;
    public final Object[] slots;

    public ResourceBundle(int nSprites, int nData, int nObjects) {
        this.spriteCount = nSprites;
        this.sprites = new byte[this.spriteCount][];
        this.dataCount = nData;
        this.dataBlocks = new byte[this.dataCount][];
        this.slotCount = nObjects;
        this.slots = new Object[this.slotCount];
    }

    public final TileLayer createTileLayer() {
        return new TileLayer(this);
    }

    public final ResourceByteLoader createByteLoader() {
        return new ResourceByteLoader(this);
    }

    public final ObjectTable createObjectTable() {
        return new ObjectTable(this);
    }
}
