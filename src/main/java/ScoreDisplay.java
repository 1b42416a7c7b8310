/**
 * Draws a decimal number as a row of digit frames from its own sprite sequence, aligned to a
 * rectangle loaded from the bundle data block that boundsIndex selects. initSequence sets
 * boundsIndex to 5, nine digits and alignment flags 24, and takes the rectangle's width as the
 * digit spacing. draw reloads the rectangle on every call, shifts the position by the flags and
 * draws the units digit first.
 */
public final class ScoreDisplay extends RegionSprite {
   public int value;
   private int digitCount;
   private int alignFlags;
   private int digitSpacing;
   private Bounds bounds;
   private int boundsIndex;

   public ScoreDisplay() {
      super();
      this.bounds = new Bounds();
      this.reset();
   }

   /**
    * boundsIndex -1 makes draw use an all-zero rect until initSequence sets one.
    */
   public final void reset() {
      super.reset();
      this.value = 0;
      this.digitCount = 1;
      this.boundsIndex = -1;
   }

   public final void initSequence(int digitIndex, int unusedA, int unusedB) {
      super.setIndex(digitIndex);
      this.boundsIndex = 5;
      if (this.boundsIndex < 0) {
         ResourceBundle data = this.getData();
         int index = this.getIndex();
         byte[] block = data.dataBlocks[index];
         RegionSprite.loadRect(this.bounds, block, 0);
         this.digitSpacing = this.bounds.width;
      } else {
         ResourceBundle data = this.getData();
         int index = this.boundsIndex;
         byte[] block = data.dataBlocks[index];
         RegionSprite.loadRect(this.bounds, block, 0);
         this.digitSpacing = this.bounds.width;
      }

      this.digitCount = 9;
      // Flags 24 hold bits 8 and 16 but none of 32, 64 or 2, so draw centres x at left minus half
      // width and takes y as top plus half height.
      this.alignFlags = 24;
   }

   public final void draw(DrawContext ctx, int px, int py) {
      int drawX = px + (super.x + 120);
      int drawY = py + (super.y + 120);
      if (this.boundsIndex >= 0) {
         ResourceBundle data = this.getData();
         int index = this.boundsIndex;
         byte[] block = data.dataBlocks[index];
         RegionSprite.loadRect(this.bounds, block, 0);
      } else {
         this.bounds.left = 0;
         this.bounds.top = 0;
         this.bounds.width = 0;
         this.bounds.height = 0;
      }

      if ((this.alignFlags & 32) != 0) {
         drawY += this.bounds.top - (this.bounds.height >> 1);
      } else if ((this.alignFlags & 66) != 0) {
         drawY += this.bounds.top;
      } else {
         drawY += this.bounds.top + (this.bounds.height >> 1);
      }

      if ((this.alignFlags & 8) != 0) {
         drawX += this.bounds.left - (this.bounds.width >> 1);
      } else if ((this.alignFlags & 4) != 0) {
         // Bit 4 places the units digit digitCount - 1 spacings right of left plus half width, so
         // with 9 digits and spacing 8 it sits 64 further right and a ninth digit would land on
         // that point.
         drawX = drawX + (this.bounds.left + (this.bounds.width >> 1)) + this.digitSpacing * (this.digitCount - 1);
      } else if ((this.alignFlags & 1) != 0) {
         drawX = drawX + this.bounds.left + (this.digitSpacing * (this.digitCount - 2) >> 1);
      }

      // Digits are drawn right to left; at least one digit is always drawn.
      int remaining = this.value;
      // value 407 draws 7, 0 and 4 at drawX, drawX - spacing and drawX - 2 * spacing, then stops
      // as remaining is 0; digits above digitCount are not drawn.
      for(int digit = 0; digit < this.digitCount && (remaining > 0 || digit == 0); digit++) {
         int figure = remaining % 10;
         this.drawFrame(ctx, drawX - digit * this.digitSpacing, drawY, this.getIndex(), 0, figure);
         remaining /= 10;
      }

   }

   public final void update() {
   }
}
