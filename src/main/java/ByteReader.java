/**
 * Static helpers that read big-endian integers at an offset in a byte array: a signed or unsigned
 * 16-bit value, and an unsigned 24-bit value. For example, bytes FF 10 read as -240 signed and
 * 65296 unsigned.
 */
public final class ByteReader {

    public static int readShortSigned(byte[] bytes, int off) {
        return (bytes[off] << 8) + (bytes[off + 1] & 255);
    }

    public static int readUnsignedShort(byte[] bytes, int off) {
        return ((bytes[off] & 255) << 8) + (bytes[off + 1] & 255);
    }

    public static int readUnsigned24(byte[] bytes, int off) {
        return ((bytes[off] & 255) << 16) + ((bytes[off + 1] & 255) << 8) + (bytes[off + 2] & 255);
    }

    private ByteReader() {}
}
