/*
 * Holds an owner class, an optional open stream and a list of byte chunks that starts empty; close
 * shuts the stream, ignores errors and nulls it, so repeated calls do nothing.
 */
import java.io.InputStream;

public final class ResourceLoader
{
    public Class owner;
    public InputStream stream;
    public byte[][] chunks;

    public ResourceLoader(Class owner)
    {
        this.owner = owner;
        this.chunks = new byte[0][];
    }

    public final void close()
    {
        if (this.stream == null)
        {
            return;
        }

        try
        {
            this.stream.close();
        }
        catch (Throwable t)
        {
        }
        this.stream = null;
    }
}
