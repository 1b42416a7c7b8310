/*
 * Reads typed values from a wrapped stream as a DataInputStream; close just delegates to the
 * superclass.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceDataInput extends DataInputStream {
   public ResourceDataInput(InputStream stream) {
      super(stream);
   }

   public final void close() throws IOException {
      super.close();
   }
}
