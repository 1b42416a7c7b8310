/**
 * Gathers static helpers for index arithmetic on 12-wide rows, plus constant tables read by other
 * classes.
 */
public final class SequenceTables {
   private static int[] baseOffsets;

   static {
      baseOffsets = new int[]{0, 7};
   }

   private SequenceTables() {
   }

   public static final int lookupAdd(int idx, int value) {
      // idx 0 adds 0 and idx 1 adds 7, which indexOffset undoes: lookupAdd(1, 3) is 10 and
      // indexOffset(10) is 3.
      return baseOffsets[idx] + value;
   }

   public static final int indexOffset(int idx) {
      return idx - 7;
   }

   /**
    * Computes row * 12 + column, since 16r - 4r = 12r; row 3, column 5 gives 41. For column
    * 0..11, divide12 and modulo12 recover row and column.
    */
   public static final int scaleBy12Plus(int column, int row) {
      return (row << 4) - (row << 2) + column;
   }

   public static final int modulo12(int value) {
      // Java's % keeps the dividend's sign, so negative values give -11..0.
      return value % 12;
   }

   public static final int divide12(int value) {
      return value / 12;
   }

   public static final int shiftRight4(int value) {
      // With lowNibble this splits a value into 16s and units: 90 gives 5 and 10.
      return value >> 4;
   }

   public static final int lowNibble(int value) {
      return value & 15;
   }

   public static final int[] cycleLengths = new int[]{192, 192, 128, 128, 96, 96, 64, 64, 48, 48, 32, 32, 24, 16, 16, 16, 12, 8, 8, 8, 6, 6, 4, 4, 3, 3, 2};
   public static final byte[] flags = new byte[]{0, 1, 0, 1, 0, 1};
   public static final int[] durations = new int[]{1440, 720, 360, 180, 30, 6, 1};
}
