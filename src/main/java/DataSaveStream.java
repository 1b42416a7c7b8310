/*
 * DataOutputStream subtype used as the target of save writes such as SaveData2.write; close only
 * delegates to the superclass.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DataSaveStream extends DataOutputStream {
	public DataSaveStream(OutputStream os) {
		super(os);
	}

	public final void close() throws IOException {
		super.close();
	}
}
