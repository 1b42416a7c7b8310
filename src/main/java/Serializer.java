/*
 * Converts Persistable objects to and from byte arrays through data streams. Each direction
 * returns false on any failure instead of throwing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class Serializer {

	// Writes the target into bytes and zero-fills the rest of the array
	public static boolean serializeTo(Persistable target, byte[] bytes) {
		ByteArrayOutputStream byteStream = null;
		DataSaveStream dataOut = null;
		try {
			try {
				byteStream = new ByteArrayOutputStream();
				dataOut = new DataSaveStream(byteStream);
				target.write(dataOut);
				byte[] written;
				// If the output is longer than bytes, arraycopy throws, and the method returns
				// false.
				System.arraycopy(written = byteStream.toByteArray(),
						0, bytes, 0, written.length);
				int length = written.length;
				
				// Zero-fills the rest of the array: 10 written bytes in a 16-byte array leave
				// bytes 10 to 15 as zero.
				while (length < bytes.length) {
					bytes[length] = 0;
					length++;
				}
				
			} catch (Throwable failure) {
				// Both streams are closed before the failure is rethrown, so a failed write
				// releases them as well.
				if (dataOut != null)
					dataOut.close();
				if (byteStream != null)
					byteStream.close();
				throw failure;
			}
			dataOut.close();
			byteStream.close();
			return true;
		} catch (Throwable ignore) {
			return false;
		}
	}
	
	private Serializer() {}

	public static boolean deserializeFrom(Persistable persistable, byte[] data) {
		ByteArrayInputStream byteIn = null;
		ResourceDataInput dataIn = null;

		try {
			try {
				byteIn = new ByteArrayInputStream(data);
				dataIn = new ResourceDataInput(byteIn);
				// Extra bytes left after the read are not checked.
				persistable.read(dataIn);

			} catch (Throwable failure) {
				if (dataIn != null)
					dataIn.close();
				if (byteIn != null)
					byteIn.close();
				throw failure;
			}
			dataIn.close();
			byteIn.close();
			return true;
		} catch (Throwable ignore) {
			return false;
		}
	}

}
