/**
 * Variant of {@link SpriteGroup} that sets only position (no scale/angle).
 */
public final class PlainSpriteGroup extends RegionSprite {
    /**
     * Sub-widgets to position; emptied on construction and by reset.
     */
    private final NodePool list;

    public PlainSpriteGroup() {
        this.list = new NodePool(1);
        this.list.releaseAll();
    }

    public final void reset() {
        super.reset();
        this.list.releaseAll();
    }

    public final void add(Widget sub) {
        this.list.append(sub);
    }

    /**
     * Only positions and shows or hides the sub-widgets; nothing is drawn here. The frame record
     * is read from its start for each sub, so every sub gets the same point: the first draw
     * record's x and y plus this group's position. A frame with zero records hides them all.
     */
    public final void draw(DrawContext ctx, int offsetX, int offsetY) {
        this.list.sortByKey();
        this.list.resetCursor();

        Widget sub;
        while ((sub = (Widget) this.list.next()) != null) {
            ResourceBundle res = this.getData();
            byte[] data = res.dataBlocks[this.getIndex()];
            int recordOffset = 3 + this.getFrame() * 3;
            int subCount = data[recordOffset + 2] & 0xFF;
            int draw = ByteReader.readUnsignedShort(data, recordOffset);
            if (subCount > 0) {
                int px = ByteReader.readShortSigned(data, draw + 4);
                int py = ByteReader.readShortSigned(data, draw + 6);
                sub.setPosition(px + this.x, py + this.y);
                sub.visible = true;
            } else {
                sub.visible = false;
            }
        }

        // Clears the iteration cursor left by next.
        this.list.cursor = null;
    }
}
