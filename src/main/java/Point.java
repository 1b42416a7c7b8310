/**
 * Mutable pair of integer x and y coordinates.
 */
public final class Point {
   public int x;
   public int y;
}
