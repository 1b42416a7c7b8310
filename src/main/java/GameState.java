import java.io.IOException;

/**
 * read and write must keep the same order (data, inventory, settings), which differs from the
 * field order.
 */
public final class GameState implements Persistable {
    public HeaderData data = new HeaderData();
    public SaveData settings = new SaveData();
    public SaveData2 inventory = new SaveData2();

    public final void save() {
        // The serialized state must fit in 168 bytes. If the save fails, stage 1 is left
        // untouched.
        byte[] buf = new byte[168];
        if (Serializer.serializeTo(this, buf)) {
            AppContext.recordStores[1].saveRecord(0, buf);
        }
    }

    public final void read(ResourceDataInput dis) throws IOException {
        data.read(dis);
        inventory.read(dis);
        settings.read(dis);
    }

    public final void write(DataSaveStream dos) throws IOException {
        data.write(dos);
        inventory.write(dos);
        settings.write(dos);
    }
}
