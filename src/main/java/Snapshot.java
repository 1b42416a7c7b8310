/**
 * Holds a type and four Position objects created in the constructor. copy writes src's type and
 * each slot's value into dst's existing Positions instead of replacing the Position objects.
 */
public final class Snapshot {
    public int type;
    public Position[] slots = new Position[4];

    public static void copy(Snapshot dst, Snapshot src) {
        dst.type = src.type;
        int i = 0;
        while (i < 4) {
            dst.slots[i].value = src.slots[i].value;
            ++i;
        }
    }

    public Snapshot() {
        int i = 0;
        while (i < 4) {
            this.slots[i] = new Position();
            ++i;
        }
    }
}
