/**
 * Draws a 240 by 240 tint quad whose strength moves by alphaStep on each update and is scaled by
 * alpha when drawn. A caller picks a color, calls resetPosition to set the size, then sets
 * alphaStep to fade in or out. clearState also zeroes the size, so after construction or reset the
 * quad has no area until resetPosition runs.
 */
public final class FadeEffect extends Widget {
   private int red;
   private int green;
   private int blue;
   public int alpha;
   public int alphaStep;
   private int screenWidth;
   private int screenHeight;

   public FadeEffect() {
      this.clearState();
   }

   public final void setWhite() {
      // setWhite turns the color white. clearState makes it black.
      this.red = 255;
      this.green = 255;
      this.blue = 255;
   }

   public final void resetPosition() {
      this.setPosition(0, 0);
      this.screenWidth = 240;
      this.screenHeight = 240;
   }

   public final void reset() {
      this.clearState();
      super.reset();
   }

   private void clearState() {
      this.red = 0;
      this.green = 0;
      this.blue = 0;
      this.alpha = 0;
      this.alphaStep = 0;
      this.screenWidth = 0;
      this.screenHeight = 0;
   }

   public final void update() {
      // alpha is clamped to 0 to 255, so a step of 20 from 250 stops at 255 and a step of -20 from
      // 10 stops at 0.
      this.alpha += this.alphaStep;
      if (this.alpha < 0) {
         this.alpha = 0;
      } else if (this.alpha > 255) {
         this.alpha = 255;
      }

   }

   public final void draw(DrawContext g, int scrollX, int scrollY) {
      if (this.alpha != 0) {
         // Each channel is scaled by alpha/255 before packing as 0xRRGGBB; white at alpha 128
         // gives 255*128/255 = 128 per channel.
         int solidColor = this.red * this.alpha / 255 << 16 | this.green * this.alpha / 255 << 8 | this.blue * this.alpha / 255;
         g.addQuad(solidColor, scrollX + this.x, scrollY + this.y, this.screenWidth, this.screenHeight, 96);
      }
   }
}
