/*
 * Static helpers for bit flags packed into byte arrays and for reading and writing integers at
 * byte offsets. Bits are numbered from the low bit of each byte, so index 10 is bit 2 of byte 1.
 */
import javax.microedition.lcdui.Graphics;

public final class ByteUtil {
	
	public static boolean isVCenter(int flags) {
		if ((flags & Graphics.VCENTER) != 0)  return true;
		return false;
	}

	public static boolean readFlag(byte[] bytes, int index) {
		if ((bytes[index / 8] & 1 << (index & 7)) != 0)  return true;
		return false;
	}

	public static void setBit(byte[] bytes, int index) {
		bytes[index / 8] |= 1 << (index & 7);
	}

	public static void clearBit(byte[] bytes, int index) {
		bytes[index / 8] &= ~(1 << (index & 7));
	}

	// Little-endian 32-bit read
	public static int readInt(byte[] bytes, int index) {
		// Masking each byte with 0xFF stops a negative byte from sign-extending into the higher
		// bits.
		return (bytes[index + 3] & 0xFF) << 24 | 
				(bytes[index + 2] & 0xFF) << 16 |
				(bytes[index + 1] & 0xFF) <<  8 | 
				bytes[index]      & 0xFF;
	}
	
	// Little-endian 32-bit write
	public static void writeInt(byte[] bytes, int offset, int value) {
		bytes[offset]	  = (byte)(value);
		int v8			  = value >> 8;
		bytes[offset + 1] = (byte)v8;
		int v16			  = v8 >> 8;
		bytes[offset + 2] = (byte)v16;
		bytes[offset + 3] = (byte)(v16 >> 8);
	}

	// Big-endian 16-bit read
	public static int readShort(byte[] bytes, int index) {
		// Unlike readInt, the first byte here is the high one.
		return (bytes[index] & 0xFF) << 8 | bytes[index + 1] & 0xFF;
	}
	
	private ByteUtil() {}

}
