import java.io.IOException;

/**
 * read and write must keep the same order (settings, progress, ranking), which differs from the
 * field order.
 */
public final class GameState implements Persistable {
    public HeaderData settings = new HeaderData();
    public SaveData ranking = new SaveData();
    public SaveData2 progress = new SaveData2();

    public final void save() {
        // The serialized state must fit in 168 bytes. If the save fails, stage 1 is left
        // untouched.
        byte[] buf = new byte[168];
        if (Serializer.serializeTo(this, buf)) {
            AppContext.recordStores[1].saveRecord(0, buf);
        }
    }

    public final void read(ResourceDataInput dis) throws IOException {
        settings.read(dis);
        progress.read(dis);
        ranking.read(dis);
    }

    public final void write(DataSaveStream dos) throws IOException {
        settings.write(dos);
        progress.write(dos);
        ranking.write(dos);
    }
}
