/*
 * Contract for objects that write their state to a DataSaveStream and read it back in the same
 * layout.
 */
import java.io.IOException;

public interface Persistable {
    public void write(DataSaveStream out) throws IOException;

    public void read(ResourceDataInput in) throws IOException;
}
