/**
 * Composite sprite that lays out multiple sub-sprites from a compound frame
 * definition. Each sub-sprite's transform is computed from the parent.
 */
public final class SpriteGroup extends Sprite {
    /**
     * Child sprites whose transforms come from this group's frame; emptied on construction and by
     * reset.
     */
    private final NodePool list;

    public SpriteGroup() {
        this.list = new NodePool(1);
        this.list.releaseAll();
    }

    /**
     * initialCapacity is passed straight to the NodePool.
     */
    public SpriteGroup(int initialCapacity) {
        this.list = new NodePool(initialCapacity);
        this.list.releaseAll();
    }

    public final void reset() {
        super.reset();
        this.list.releaseAll();
    }

    public final void add(Sprite sprite) {
        this.list.append(sprite);
    }

    public final int size() {
        return this.list.size;
    }

    /**
     * Sets each child's transform but draws nothing itself. Every child reads the same first draw
     * record: its x and y scaled by this group's scale and added to the group's position, its
     * width and height scaled the same way and used as the child's scale, and its angle plus the
     * group's angle. A frame with no records hides every child.
     */
    public final void draw(DrawContext ctx, int offsetX, int offsetY) {
        this.list.sortByKey();
        this.list.resetCursor();

        Sprite sub;
        while ((sub = (Sprite) this.list.next()) != null) {
            ResourceBundle res = this.getData();
            byte[] data = res.dataBlocks[this.getIndex()];
            int recordOffset = 3 + this.getFrame() * 3;
            int subCount = data[recordOffset + 2] & 0xFF;
            int draw = ByteReader.readUnsignedShort(data, recordOffset);
            if (subCount > 0) {
                int px = (ByteReader.readShortSigned(data, draw + 4) * super.scaleX) >> 12;
                int py = (ByteReader.readShortSigned(data, draw + 6) * super.scaleY) >> 12;
                int w = (ByteReader.readUnsignedShort(data, draw + 8) * super.scaleX) >> 12;
                int h = (ByteReader.readUnsignedShort(data, draw + 10) * super.scaleY) >> 12;
                // The sum is reduced mod 360 here and normalized again by setAngle.
                int angle = (ByteReader.readUnsignedShort(data, draw + 12) + super.angle) % 360;
                sub.setPosition(px + this.x, py + this.y);
                sub.setScale(w, h);
                sub.setAngle(angle);
                sub.visible = true;
            } else {
                sub.visible = false;
            }
        }

        // Clears the cursor left by the iteration.
        this.list.cursor = null;
    }
}
