/*
 * Batches 2D drawing into an int command list for a JBlend Graphics3D and sends it with
 * drawCommandList. addTexturedQuad and addRect append commands and count draws; addTexturedQuad
 * flushes by itself when 512 draws are queued or when an eighth distinct texture is needed. flush
 * maps the batch's texture ids to Texture objects, sends the list, then empties the batch.
 * graphics must be set before anything is flushed, and the textureObjs array passed to the adds
 * should be the one passed to the flush that follows, since the slots hold only indices into it.
 */
import com.jblend.graphics.j3d.Effect3D;
import com.jblend.graphics.j3d.FigureLayout;
import com.jblend.graphics.j3d.Graphics3D;
import com.jblend.graphics.j3d.Texture;

public final class CommandBuffer3D {
    /**
     * Target of flush; the constructor leaves it null, and a flush with no textures calls it
     * without any guard.
     */
    Graphics3D graphics;
    /** Per-slot texture references. */
    final Texture[] textures;
    /**
     * Texture ids (indices into textureObjs) for slots 0 to textureCount-1; a draw command refers
     * to the slot number, not the id.
     */
    private final int[] textureIndex;
    /** Command list for batched drawing. */
    final int[] commands;
    /** Write position in command list. */
    int commandCount;
    /** Number of queued commands. */
    int drawCount;
    /** Number of distinct textures in current batch. */
    private int textureCount;
    /**
     * Starts at 512, drops by 4 with every draw and is written as each quad's third coordinate;
     * flush does not reset it.
     */
    int depth;

    private final FigureLayout layout;
    private final Effect3D effect;
    /**
     * Added to x and y only by addRect; textured quads ignore these offsets.
     */
    public int offsetX;
    public int offsetY;

    public CommandBuffer3D() {
        this.graphics = null;
        this.textures = new Texture[7];
        this.textureIndex = new int[7];
        // Sized for one full batch of quads: 1 header word + 512 draws × 13 words + 1 terminator =
        // 6658.
        this.commands = new int[6658];
        // Word 0 is a fixed header that no method overwrites, which is why commandCount restarts
        // at 1 after a flush.
        this.commands[0] = -33554431;
        this.commandCount = 1;
        this.drawCount = 0;
        this.textureCount = 0;
        this.depth = 512;
        this.layout = new FigureLayout(null, 4096, 4096, 0, 0);
        this.effect = new Effect3D(null, 0, true, null);
    }

    /**
     * Adds a textured quad draw command to the batch.
     *
     * @param textureObjs texture array
     * @param textureId   index of the texture in textureObjs
     * @param x, y        texture source corner
     * @param w, h        texture source size
     * @param su, sv      destination center
     * @param sw, sh      destination size
     * @param angle       rotation angle (0 = no rotation)
     * @param flip        flip flags (bit 1 horizontal, bit 0 vertical)
     * @param blendMode   blend bits OR'd into the draw command
     */
    public final void addTexturedQuad(Object[] textureObjs, int textureId, int x, int y, int w, int h,
            int su, int sv, int sw, int sh, int angle, int flip, int blendMode) {
        // Flushing first keeps a full batch from overflowing commands; each recursive call below
        // makes this check again for itself.
        if (this.drawCount >= 512) {
            this.flush(textureObjs);
        }
        // unrotated quads drawn at texture size are split into power-of-two pieces
        if (angle == 0 && w == sw && h == sh) {
            // With no blending the pieces may overlap: for w=100, the recursive call draws the
            // last 64 source columns centered 18 right of su, and this call keeps the first 64
            // centered 18 left, together covering su-50..su+50 with 28 columns drawn twice.
            if (blendMode == 0) {
                // (w & -w) isolates the lowest set bit, which equals w only for a power of two;
                // the loop clears low bits until only the highest remains, so w=100 becomes 64.
                if ((w & -w) != w) {
                    do { w &= w - 1; } while ((w & -w) != w);
                    int restW = sw - w;
                    // A horizontal flip mirrors the destination, so the piece taken from the right
                    // of the source is placed on the left.
                    if ((flip & 2) == 0) {
                        this.addTexturedQuad(textureObjs, textureId, x + restW, y, w, h, su + (restW >> 1), sv, w, sh, angle, flip, blendMode);
                        su -= restW >> 1;
                    } else {
                        this.addTexturedQuad(textureObjs, textureId, x + restW, y, w, h, su - (restW >> 1), sv, w, sh, angle, flip, blendMode);
                        su += restW >> 1;
                    }
                    sw = w;
                }
                // The vertical split runs on the already narrowed piece; the width remainder went
                // to the recursive call, which splits its own height.
                if ((h & -h) != h) {
                    do { h &= h - 1; } while ((h & -h) != h);
                    int restH = sh - h;
                    if ((flip & 1) == 0) {
                        this.addTexturedQuad(textureObjs, textureId, x, y + restH, w, h, su, sv + (restH >> 1), w, h, angle, flip, blendMode);
                        sv -= restH >> 1;
                    } else {
                        this.addTexturedQuad(textureObjs, textureId, x, y + restH, w, h, su, sv - (restH >> 1), w, h, angle, flip, blendMode);
                        sv += restH - (restH >> 1);
                    }
                    sh = h;
                }
            } else {
                // With blending, overlap would blend pixels twice, so the pieces are disjoint: for
                // w=100 the recursive call draws source columns 64..99 (width 36) centered at
                // su+32, spanning su+14..su+50, and this call keeps 0..63 at su-18; the 36-wide
                // rest is split again into 32 and 4.
                if ((w & -w) != w) {
                    do { w &= w - 1; } while ((w & -w) != w);
                    int restW = sw - w;
                    if ((flip & 2) == 0) {
                        this.addTexturedQuad(textureObjs, textureId, x + w, y, restW, h, su + (w >> 1), sv, restW, sh, angle, flip, blendMode);
                        su -= restW >> 1;
                    } else {
                        this.addTexturedQuad(textureObjs, textureId, x + w, y, restW, h, su - (w >> 1), sv, restW, sh, angle, flip, blendMode);
                        su += restW >> 1;
                    }
                    sw = w;
                }
                if ((h & -h) != h) {
                    do { h &= h - 1; } while ((h & -h) != h);
                    int restH = sh - h;
                    if ((flip & 1) == 0) {
                        this.addTexturedQuad(textureObjs, textureId, x, y + h, w, restH, su, sv + (h >> 1), w, restH, angle, flip, blendMode);
                        sv -= restH >> 1;
                    } else {
                        this.addTexturedQuad(textureObjs, textureId, x, y + h, w, restH, su, sv - (h >> 1), w, restH, angle, flip, blendMode);
                        sv += restH - (restH >> 1);
                    }
                    sh = h;
                }
            }
        }
        // The recursive pieces may have filled the batch, so the limit is checked again before
        // this quad is written.
        if (this.drawCount >= 512) {
            this.flush(textureObjs);
        }
        // A flip is encoded as a negative size: the source rectangle is written from x+w back to
        // x, so its corners come out swapped.
        if ((flip & 2) != 0) {
            x += w;
            w = -w;
        }
        if ((flip & 1) != 0) {
            y += h;
            h = -h;
        }

        int textureSlot = -1;
        // Linear search over at most 7 slots for a texture already used in this batch.
        for (int i = 0; i < this.textureCount; ++i) {
            if (this.textureIndex[i] == textureId) {
                textureSlot = i;
                break;
            }
        }
        if (textureSlot == -1) {
            // A new texture with all slots taken starts a new batch.
            if (this.textureCount == 7) {
                this.flush(textureObjs);
            }
            textureSlot = this.textureCount;
            this.textureIndex[this.textureCount++] = textureId;
        }
        // Each quad takes 13 words: slot word, command word with blendMode OR'd in, center su/sv,
        // depth, size sw/sh, angle, the two source corners and a trailing 3.
        this.commands[this.commandCount++] = 0x86000000 | textureSlot;
        this.commands[this.commandCount++] = 0x5003019 | blendMode | 0x10000;
        this.commands[this.commandCount++] = su;
        this.commands[this.commandCount++] = sv;
        this.commands[this.commandCount++] = this.depth;
        this.commands[this.commandCount++] = sw;
        this.commands[this.commandCount++] = sh;
        this.commands[this.commandCount++] = angle;
        this.commands[this.commandCount++] = x;
        this.commands[this.commandCount++] = y;
        this.commands[this.commandCount++] = x + w;
        this.commands[this.commandCount++] = y + h;
        this.commands[this.commandCount++] = 3;
        ++this.drawCount;
        this.depth -= 4;
    }

    /**
     * Does nothing for an empty batch. Otherwise writes the terminator after the last command,
     * resolves each slot to textureObjs[id], pads the unused slots with slot 0's texture so all
     * seven entries are set, and sends the list; on this path a NullPointerException from
     * drawCommandList is swallowed. With null textureObjs or no textures used, the list goes out
     * with no texture. The counters reset afterwards; depth and the header word stay.
     */
    final void flush(Object[] textureObjs) {
        if (this.drawCount == 0) {
            return;
        }
        this.commands[this.commandCount] = Integer.MIN_VALUE;
        if (textureObjs != null && this.textureCount != 0) {
            for (int i = 0; i < this.textureCount; ++i) {
                this.textures[i] = (Texture) textureObjs[this.textureIndex[i]];
            }
            for (int i = this.textureCount; i < 7; ++i) {
                this.textures[i] = this.textures[0];
            }
            try {
                this.graphics.drawCommandList(this.textures, 0, 0, this.layout, this.effect, this.commands);
            } catch (NullPointerException e) {
                // ignore
            }
        } else {
            this.graphics.drawCommandList((Texture) null, 0, 0, this.layout, this.effect, this.commands);
        }
        this.commandCount = 1;
        this.drawCount = 0;
        this.textureCount = 0;
    }

    /**
     * Appends a 5-word rectangle command with offsetX and offsetY applied; unlike addTexturedQuad
     * it neither checks the 512-draw limit nor flushes, and it lowers depth by 4 as well.
     */
    public final void addRect(int x, int y, int w, int h) {
        final int start = this.commandCount;
        try {
            x += this.offsetX;
            y += this.offsetY;
            this.commands[this.commandCount++] = -2080374784;
            this.commands[this.commandCount++] = x;
            this.commands[this.commandCount++] = y;
            this.commands[this.commandCount++] = x + w;
            this.commands[this.commandCount++] = y + h;
            ++this.drawCount;
            this.depth -= 4;
        } catch (Throwable e) {
            // A rect that does not fit is dropped whole, so the batch stays as it was.
            this.commandCount = start;
        }
    }
}
