import java.io.IOException;

/**
 * read and write must keep the same order (header, inventory, settings), which differs from the
 * field order.
 */
public final class GameState implements Persistable {
    public HeaderData header = new HeaderData();
    public SaveData settings = new SaveData();
    public SaveData2 inventory = new SaveData2();

    public final void flush() {
        // The serialized state must fit in 168 bytes. If the save fails, stage 1 is left
        // untouched.
        byte[] buf = new byte[168];
        if (Serializer.save(this, buf)) {
            AppContext.stages[1].write(0, buf);
        }
    }

    public final void read(ResourceDataInput dis) throws IOException {
        header.read(dis);
        inventory.read(dis);
        settings.read(dis);
    }

    public final void write(DataSaveStream dos) throws IOException {
        header.write(dos);
        inventory.write(dos);
        settings.write(dos);
    }
}
