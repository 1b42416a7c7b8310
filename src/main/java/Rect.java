public final class Rect {
    /**
     * One cell of the flipped board copy that the drop is dry-run on: own index, tile type, link
     * bits and the board index the tile came from.
     */
    public int index;
    public int type;
    public int links;
    public int sourceIndex;
}
