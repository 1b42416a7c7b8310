/**
 * Types markup text onto up to 16 outlined lines, one character per update or a whole run when an
 * advance is requested. Those lines are drawn at points read from the current animation frame.
 * update walks the text with textPos, handles angle-bracket tags for color, page clear, key wait,
 * pause and inserted time, and starts a new line below on each newline. Typing is blocked while
 * keyWaiting is set until clearKeyWait, while waitFrames counts down, and once waiting marks the
 * end of the text.
 */
public final class TextScroller extends AnimationTrack {
   private static final String NEWLINE = String.valueOf('\n');
   /**
    * One row of three colors per scheme; index 0 is the default line color, and color tags pick
    * the others by number.
    */
   private static int[][] nameColors;
   private String text;
   private int textPos;
   private boolean keyWaiting;
   private boolean advanceRequested;
   private OutlinedText[] lines;
   private int lineIndex;
   private boolean waiting;
   private int waitFrames;
   private final NodePool glyphList = new NodePool(20);
   private RegionSprite[] effects;
   private SpritePool effectPool;
   private int colorScheme;

   public TextScroller() {
      this.lines = new OutlinedText[16];

      for(int i = 0; i < this.lines.length; ++i) {
         this.lines[i] = new OutlinedText();
      }

      this.effects = new RegionSprite[4];

      for(int i = 0; i < 4; ++i) {
         this.effects[i] = new RegionSprite();
      }

      this.effectPool = new SpritePool(this.effects);
      this.colorScheme = 0;
      this.resetText();
   }

   private void resetText() {
      this.text = null;
      this.keyWaiting = false;
      this.advanceRequested = false;
      this.waiting = false;
      this.textPos = 0;
      this.waitFrames = 0;
      this.lineIndex = 0;
      this.glyphList.releaseAll();
      this.effectPool.release();

      int i;
      for(i = 0; i < this.lines.length; ++i) {
         this.lines[i].reset();
      }

      this.lines[0].color = nameColors[this.colorScheme][0];
      this.lines[0].text = "";
      this.glyphList.append(this.lines[0]);
   }

   public final void setText(String newText) {
      this.resetText();
      // resetText clears text, so the new text is stored after it; setText(null) leaves the
      // scroller idle because update and draw skip null text.
      this.text = newText;
   }

   public final void setColorScheme(int scheme) {
      this.colorScheme = scheme;
   }

   public final boolean isKeyWaiting() {
      return this.keyWaiting;
   }

   public final void clearKeyWait() {
      this.keyWaiting = false;
   }

   public final void requestAdvance() {
      this.advanceRequested = true;
   }

   public final boolean isWaiting() {
      return this.waiting;
   }

   /**
    * The frame count is at bytes 1 and 2, and the position count is at byte 0.
    */
   public final int readFrameCount(byte[] data) {
      return ByteReader.readUnsignedShort(data, 1);
   }

   public final int readPositionCount(byte[] data) {
      return data[0] & 255;
   }

   public final void reset() {
      super.reset();
      this.resetText();
   }

   public final void draw(DrawContext g, int scrollX, int scrollY) {
      if (this.text != null) {
         int x = scrollX + (this.x + 120);
         int y = scrollY + (this.y + 120);

         try {
            int index = this.getIndex();
            int frame = this.getFrame();
            byte[] data = this.getData().dataBlocks[index];
            // Frame records start at byte 3 and take three bytes each: a two-byte offset to the
            // part list and a one-byte part count. The frame wraps by the frame total, so frame 5
            // of 4 reads record 1 at byte 6.
            int frameEntry = 3 + frame % ByteReader.readUnsignedShort(data, 1) * 3;
            int partCount = data[frameEntry + 2] & 255;
            int offset = ByteReader.readUnsignedShort(data, frameEntry);

            for(int i = 0; i < partCount; ++i) {
               // Parts are skipped by size: a non-negative first short means 13 bytes, a
               // non-negative kind 12, kinds -1 to -255 15, and kinds -256 to -511 8. Only those
               // last two kinds draw the glyphs at their stored x and y.
               if (ByteReader.readShortSigned(data, offset) >= 0) {
                  offset += 13;
               } else {
                  offset += 2;
                  int kind = ByteReader.readShortSigned(data, offset);
                  offset += 2;
                  if (kind >= 0) {
                     offset += 8;
                  } else if (kind > -256) {
                     this.renderGlyphs(g, x + ByteReader.readShortSigned(data, offset), y + ByteReader.readShortSigned(data, offset + 2));
                     offset += 11;
                  } else if (kind > -512) {
                     this.renderGlyphs(g, x + ByteReader.readShortSigned(data, offset), y + ByteReader.readShortSigned(data, offset + 2));
                     offset += 4;
                  }
               }
            }
         } catch (RuntimeException e) {
         }

      }
   }

   private void renderGlyphs(DrawContext g, int scrollX, int scrollY) {
      this.glyphList.sortByKey();
      this.glyphList.resetCursor();

      for(Widget t = null; (t = (Widget)this.glyphList.next()) != null; ) {
         if (t.visible) {
            t.draw(g, scrollX, scrollY);
         }
      }

      this.glyphList.cursor = null;
   }

   public final void update() {
      // The request is consumed even when typing is blocked, so an advance asked for during a key
      // wait has no effect.
      boolean advanceOnce = this.advanceRequested;
      this.advanceRequested = false;
      if (this.text == null) {
         return;
      }

      if (this.keyWaiting) {
         return;
      }

      // An advance skips the countdown without clearing it, so the remaining wait frames resume
      // afterwards.
      if (this.waitFrames > 0 && !advanceOnce) {
         --this.waitFrames;
         return;
      }

      if (this.waiting) {
         return;
      }

      // Without an advance, one step runs per update; with one, steps repeat until a key wait or
      // the end of the text returns.
      do {
         if (this.text.length() <= this.textPos) {
            this.waiting = true;
            return;
         }

         OutlinedText line;
         if (this.text.startsWith("<", this.textPos)) {
            ++this.textPos;
            if (this.text.startsWith("c", this.textPos)) {
               // A color tag starts a new segment on the same row right after the previous text,
               // one zOrder higher. <cd> takes the default color, and <c 1> takes
               // nameColors[scheme][1], with the number read between the first space and the first
               // '>'.
               OutlinedText lastLine = this.lines[this.lineIndex++];
               (line = this.lines[this.lineIndex]).reset();
               line.text = "";
               int overlapX = AppContext.graphicsHost.textWidth(lastLine.text);
               line.setPosition(lastLine.x + overlapX, lastLine.y);
               line.zOrder = lastLine.zOrder + 1;
               if (this.text.startsWith("cd", this.textPos)) {
                  line.color = nameColors[this.colorScheme][0];
               } else {
                  try {
                     String paramStr = this.text.substring(this.text.indexOf(" ", this.textPos) + 1, this.text.indexOf(">", this.textPos));
                     int colorIdx = Integer.parseInt(paramStr);
                     line.color = nameColors[this.colorScheme][colorIdx];
                  } catch (NumberFormatException e) {
                     line.color = nameColors[this.colorScheme][0];
                  }
               }

               this.glyphList.append(line);
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else if (this.text.startsWith("p", this.textPos)) {
               this.glyphList.releaseAll();
               this.lineIndex = 0;
               this.lines[this.lineIndex].reset();
               this.lines[this.lineIndex].text = "";
               this.lines[this.lineIndex].color = nameColors[this.colorScheme][0];
               this.glyphList.append(this.lines[this.lineIndex]);
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
               this.textPos += NEWLINE.length();
            } else if (this.text.startsWith("k", this.textPos)) {
               // Processing stops here until clearKeyWait, which also ends an advance.
               this.keyWaiting = true;
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
               AppContext.messageLayer.setMarkerVisible(true);
               return;
            } else if (this.text.startsWith("nt", this.textPos)) {
               // The nt, speed, se and voice tags, and unknown tags in the last branch, are
               // skipped up to their '>' with no effect.
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else if (this.text.startsWith("speed", this.textPos)) {
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else if (this.text.startsWith("wait", this.textPos)) {
               try {
                  String paramStr = this.text.substring(this.text.indexOf(" ", this.textPos) + 1, this.text.indexOf(">", this.textPos));
                  this.waitFrames = Integer.parseInt(paramStr);
                  // The value is halved, so <wait 7> blocks the next 3 updates; an unparsable
                  // number leaves waitFrames unchanged.
                  this.waitFrames /= 2;
               } catch (NumberFormatException e) {
               }

               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else if (this.text.startsWith("se", this.textPos)) {
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else if (this.text.startsWith("voice", this.textPos)) {
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else if (this.text.startsWith("time", this.textPos)) {
               OutlinedText current = this.lines[this.lineIndex];
               // The formatted course time is appended whole instead of being typed, so it appears
               // at once.
               current.text = new StringBuffer(String.valueOf(current.text)).append(SaveData.formatTime(AppContext.courseState.timeMs)).toString();
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            } else {
               this.textPos = this.text.indexOf(">", this.textPos) + 1;
            }
         } else if (this.text.startsWith(NEWLINE, this.textPos)) {
            // A newline starts the next line at x 0, one font height below the previous line, in
            // the same color.
            OutlinedText prev = this.lines[this.lineIndex++];
            (line = this.lines[this.lineIndex]).reset();
            line.text = "";
            line.setPosition(0, prev.y + AppContext.graphicsHost.fontHeight());
            ++line.zOrder;
            line.color = prev.color;
            line.visible = true;
            this.glyphList.append(line);
            this.textPos += NEWLINE.length();
         } else {
            String appendStr = this.text.substring(this.textPos, this.textPos + 1);
            // Either marker character becomes a full-width space with an effect sprite over it,
            // frame 4 for one and frame 2 for the other.
            if (this.text.startsWith("\u03a9", this.textPos)) {
               appendStr = "\u3000";
               this.spawnEffect(4);
            } else if (this.text.startsWith("\u0398", this.textPos)) {
               appendStr = "\u3000";
               this.spawnEffect(2);
            }

            line = this.lines[this.lineIndex];
            line.text = new StringBuffer(String.valueOf(line.text)).append(appendStr).toString();
            ++this.textPos;
         }
      } while(advanceOnce);
   }

   // places an effect sprite centered on the full-width space about to be appended
   private void spawnEffect(int frame) {
      RegionSprite effect;
      (effect = (RegionSprite)this.effectPool.acquire(true)).setData(this.getData());
      effect.setIndex(8);
      OutlinedText line = this.lines[this.lineIndex];
      effect.x = line.x + AppContext.graphicsHost.textWidth(line.text) + AppContext.graphicsHost.textWidth("\u3000") / 2;
      effect.y = line.y + AppContext.graphicsHost.fontHeight() / 2;
      effect.setFrame(frame);
      effect.active = false;
      effect.zOrder = 63;
      effect.centered = false;
      this.glyphList.append(effect);
   }

   static {
      nameColors = new int[][]{{16777215, 16777215, 16777215}, new int[3], {12244968, 16774224, 16777215}, {16747008, 12244968, 16777215}};
   }
}
