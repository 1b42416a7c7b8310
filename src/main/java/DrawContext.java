/*
 * Draws 2D output through the Graphics held in slot 0 of a ChannelHolder and collects quads in a
 * CommandBuffer3D batch for 3D output. The text calls set the colour on each call and turn a
 * vertical-centre anchor into a top anchor. addQuad appends commands at a falling depth. flush
 * hands the batch and objects to the buffer, flushes the Graphics3D when quads were queued, then
 * resets depth, texture slots 0..6 and objects. bindGraphics3D must have run before a flush that
 * follows addQuad, because that flush calls batch.graphics.
 */
import com.jblend.graphics.j3d.Graphics3D;

import javax.microedition.lcdui.Graphics;

public final class DrawContext {
    public final ChannelHolder context;
    public final CommandBuffer3D batch;
    public Object[] objects;

    DrawContext(ChannelHolder ch) {
        this.context = ch;
        this.batch = new CommandBuffer3D();
    }

    public final void drawText(int color, String text, int x, int y, int anchor) {
        Graphics g = (Graphics) this.context.slots[0];
        if (ByteUtil.isVCenter(anchor)) {
            // VCENTER is swapped for TOP and y is raised by half the font height, so the text
            // stays centred; with a 16-pixel font and y 100, the text is drawn top-anchored at y
            // 92.
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= g.getFont().getHeight() / 2;
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public final void drawSubstring(int color, String text, int len, int x, int y, int anchor) {
        // slots[0] must hold a Graphics here; bindGraphics3D draws 3D batches through the same one.
        Graphics g = (Graphics) this.context.slots[0];
        if (ByteUtil.isVCenter(anchor)) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= g.getFont().getHeight() / 2;
        }
        g.setColor(color);
        // Only the first len characters of text are drawn, using the same anchor conversion as
        // drawText.
        g.drawSubstring(text, 0, len, x, y, anchor);
    }

    public final void fillRect(int color, int x, int y, int w, int h) {
        Graphics g = (Graphics) this.context.slots[0];
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public final void drawLine(int color, int x1, int y1, int x2, int y2) {
        Graphics g = (Graphics) this.context.slots[0];
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * Each quad adds 13 ints: one header, four corners of three values each, and the colour.
     */
    public final void addQuad(int color, int x, int y, int w, int h, int flags) {
        CommandBuffer3D b = this.batch;
        // Corners are written top-left, bottom-left, bottom-right, top-right, each with the current depth.
        b.commands[b.commandCount++] = 0x4000010 | flags | 0x400 | 0x10000;
        b.commands[b.commandCount++] = x;
        b.commands[b.commandCount++] = y;
        b.commands[b.commandCount++] = b.depth;
        b.commands[b.commandCount++] = x;
        b.commands[b.commandCount++] = y + h;
        b.commands[b.commandCount++] = b.depth;
        b.commands[b.commandCount++] = x + w;
        b.commands[b.commandCount++] = y + h;
        b.commands[b.commandCount++] = b.depth;
        b.commands[b.commandCount++] = x + w;
        b.commands[b.commandCount++] = y;
        b.commands[b.commandCount++] = b.depth;
        b.commands[b.commandCount++] = color;
        // drawCount goes up by one per quad, whatever flags are passed.
        b.drawCount++;
        // Each quad lowers the depth by 4. Starting from 512, the first quad is written at 512,
        // the second at 508 and the third at 504.
        b.depth -= 4;
    }

    public final void flush() {
        CommandBuffer3D b = this.batch;
        b.flush(this.objects);
        // A depth other than 512 means quads were queued since the last reset.
        if (b.depth != 512) {
            // The Graphics3D flush is tried up to five times, with garbage collection and a 10 ms
            // sleep after each RuntimeException. If all five tries fail, the batch is still reset
            // below.
            int i = 0;
            while (i < 5) {
                try {
                    b.graphics.flush();
                    break;
                } catch (RuntimeException re) {
                    System.gc();
                    ThreadUtil.sleep(10L);
                    ++i;
                }
            }
        }
        // Depth goes back to 512 even when the flush failed, because the check above uses 512 to
        // mean that no quads are queued.
        b.depth = 512;
        int i = 6;
        while (i >= 0) {
            b.textures[i] = null;
            --i;
        }
        // objects is cleared, so the next flush uses only the objects that were set after this
        // one.
        this.objects = null;
    }

    public final void bindGraphics3D() {
        // The Graphics3D wraps whatever Graphics is in slot 0 when this runs, so a later change to
        // slot 0 is not seen until this is called again.
        this.batch.graphics = Graphics3D.of((Graphics) this.context.slots[0]);
    }

    public final void setClip(int x, int y, int w, int h) {
        // The clip goes into the 3D batch as a rect; the 2D Graphics clip is not touched.
        this.batch.addRect(x, y, w, h);
    }

    public final void resetClip() {
        // Sets the clip back to the full 240 by 240 area starting at 0,0.
        this.batch.addRect(0, 0, 240, 240);
    }
}
