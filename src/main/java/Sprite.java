/**
 * Draws animation frames stored in byte blocks as batched textured quads, nested frames and
 * rectangles, using a 4096-based fixed-point scale and an angle in degrees. A block holds the
 * position count in byte 0, the frame count in bytes 1-2, then one 3-byte record per frame at 3 +
 * frame × 3: a 2-byte offset to its draw records and a 1-byte record count. The static helpers
 * read only the first draw record of a frame to place other objects, while draw walks every record
 * and recurses into nested frames.
 */
public class Sprite extends AnimationTrack {
    /**
     * 4096 means unscaled: sizes and offsets are multiplied by it and shifted right by 12, so 2048
     * turns a 100-pixel width into 50.
     */
    int scaleX;
    int scaleY;
    public int angle;

    /**
     * Places target at the center of the frame's first draw record: x + width/2, y + height/2.
     */
    public static void layoutPoint(Widget target, byte[] data, int frame) {
        int offset = ByteReader.readUnsignedShort(data, 3 + frame * 3);
        target.setPosition(ByteReader.readShortSigned(data, offset + 4) + ByteReader.readShortSigned(data, offset + 8) / 2,
                ByteReader.readShortSigned(data, offset + 6) + ByteReader.readShortSigned(data, offset + 10) / 2);
    }

    /**
     * Copies position, scale and angle from the frame's first draw record, reading scale and angle
     * as unsigned.
     */
    public static void applyLayout(Sprite sprite, byte[] data, int frame) {
        int offset = ByteReader.readUnsignedShort(data, 3 + frame * 3);
        int px = ByteReader.readShortSigned(data, offset + 4);
        int py = ByteReader.readShortSigned(data, offset + 6);
        int sx = ByteReader.readUnsignedShort(data, offset + 8);
        int sy = ByteReader.readUnsignedShort(data, offset + 10);
        int angle = ByteReader.readUnsignedShort(data, offset + 12);
        sprite.setPosition(px, py);
        sprite.setScale(sx, sy);
        sprite.setAngle(angle);
    }

    public static void applyBounds(Bounds bounds, byte[] data, int frame) {
        int offset = ByteReader.readUnsignedShort(data, 3 + frame * 3);
        bounds.set(ByteReader.readShortSigned(data, offset + 4),
                ByteReader.readShortSigned(data, offset + 6),
                ByteReader.readShortSigned(data, offset + 8),
                ByteReader.readShortSigned(data, offset + 10));
    }

    public Sprite() {
        this.clearState();
    }

    public final void setScale(int sx, int sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    public final void setAngle(int angle) {
        // Values from -360 upward map into 0..359, so -90 becomes 270; below -360 the result stays
        // negative, so -400 gives -40.
        this.angle = (angle + 360) % 360;
    }

    private void clearState() {
        this.angle = 0;
        this.scaleX = 4096;
        this.scaleY = 4096;
    }

    public final int readPositionCount(byte[] data) {
        return data[0] & 0xFF;
    }

    public final int readFrameCount(byte[] data) {
        return ByteReader.readUnsignedShort(data, 1);
    }

    public void reset() {
        super.reset();
        this.clearState();
    }

    public void draw(DrawContext ctx, int offsetX, int offsetY) {
        // Each sprite is drawn 120 pixels right of and below its position plus the offset.
        int drawX = offsetX + (this.x + 120);
        int drawY = offsetY + (this.y + 120);
        // A RuntimeException, such as an index past the data, ends this sprite's drawing silently;
        // quads already added stay in the batch.
        try {
            this.drawFrame(ctx, drawX, drawY, this.scaleX, this.scaleY,
                    this.getIndex(), this.getPosition(), this.getFrame());
        } catch (RuntimeException e) {
            // ignore
        }
    }

    protected final void drawFrame(DrawContext ctx, int offsetX, int offsetY,
            int scaleX, int scaleY, int resourceIndex, int position, int frameIndex) {
        ResourceBundle res = this.getData();
        byte[] data = res.dataBlocks[resourceIndex];
        // Frame indices wrap over the block's frame count, so callers may pass a running counter.
        frameIndex %= ByteReader.readUnsignedShort(data, 1);
        int recordOffset = 3 + frameIndex * 3;
        int recordCount = data[recordOffset + 2] & 0xFF;
        int draw = ByteReader.readUnsignedShort(data, recordOffset);

        for (int i = 0; i < recordCount; ++i) {
            int type = ByteReader.readShortSigned(data, draw);
            // A non-negative first short starts a 15-byte region record: region index, x, y,
            // width, height, angle, then a flag byte whose low two bits are the flip and whose
            // upper bits are the blend.
            if (type >= 0) {
                byte[] regions = res.sprites[type];
                // Region rows are 5 bytes, passed on as texture index, source x, source y,
                // source width and source height.
                int dataOffset = ByteReader.readUnsignedShort(data, draw + 2) * 5;
                int flip = data[draw + 14] & 0x03;
                int blend = data[draw + 14] & 0xFC;
                int px = (ByteReader.readShortSigned(data, draw + 4) * scaleX >> 12) + offsetX;
                int py = (ByteReader.readShortSigned(data, draw + 6) * scaleY >> 12) + offsetY;
                int w = ByteReader.readUnsignedShort(data, draw + 8) * scaleX >> 12;
                int h = ByteReader.readUnsignedShort(data, draw + 10) * scaleY >> 12;
                // After adding the sprite's angle, degrees become 4096 per turn, so 90 becomes
                // 1024.
                int angle = (((ByteReader.readShortSigned(data, draw + 12) + this.angle + 360) % 360) << 12) / 360;
                Object[] slots = res.slots;
                // The region's texture index is offset by getState(), so the state selects among
                // consecutive textures.
                int slot = (regions[dataOffset] & 0xFF) + this.getState();
                int srcX = regions[dataOffset + 1] & 0xFF;
                int srcY = regions[dataOffset + 2] & 0xFF;
                int srcW = regions[dataOffset + 3] & 0xFF;
                int srcH = regions[dataOffset + 4] & 0xFF;
                // Only blend values 32, 64 and 96 pass through; any other value draws unblended.
                int blendBits;
                switch (blend) {
                    case 32: blendBits = 32; break;
                    case 64: blendBits = 64; break;
                    case 96: blendBits = 96; break;
                    default: blendBits = 0; break;
                }
                // Quads are placed by their center, hence half the scaled size is added.
                ctx.batch.addTexturedQuad(slots, slot, srcX, srcY, srcW, srcH,
                        px + (w >> 1), py + (h >> 1), w, h, angle, flip, blendBits);
                draw += 15;
                continue;
            }
            // A negative first short starts a variable record whose second short picks its kind
            // and size.
            draw += 2;
            int effectIndex = ByteReader.readShortSigned(data, draw);
            draw += 2;
            // A non-negative value names another block, drawn at the scaled offset with its own
            // stored scale rather than one multiplied by this sprite's, at frame position × frame
            // count + frameIndex.
            if (effectIndex >= 0) {
                int dx = ByteReader.readShortSigned(data, draw) * scaleX >> 12;
                int dy = ByteReader.readShortSigned(data, draw + 2) * scaleY >> 12;
                int childScaleX = ByteReader.readUnsignedShort(data, draw + 4);
                int childScaleY = ByteReader.readUnsignedShort(data, draw + 6);
                this.drawFrame(ctx, offsetX + dx, offsetY + dy, childScaleX, childScaleY, effectIndex, 0,
                        position * ByteReader.readUnsignedShort(data, 1) + frameIndex);
                draw += 8;
                continue;
            }
            // Values -127 to -1 add a rectangle with a 24-bit value and one more byte passed to
            // addQuad; -255 to -128 and -511 to -256 are skipped over by 10 and 4 bytes.
            if (effectIndex > -128) {
                int rectX = ByteReader.readShortSigned(data, draw) * scaleX >> 12;
                int rectY = ByteReader.readShortSigned(data, draw + 2) * scaleY >> 12;
                int w = ByteReader.readUnsignedShort(data, draw + 4) * scaleX >> 12;
                int h = ByteReader.readUnsignedShort(data, draw + 6) * scaleY >> 12;
                ctx.addQuad(ByteReader.readUnsigned24(data, draw + 8), offsetX + rectX, offsetY + rectY, w, h,
                        data[draw + 11] & 0xFF);
                draw += 12;
                continue;
            }
            if (effectIndex > -256) { draw += 10; continue; }
            if (effectIndex > -512) { draw += 4; continue; }
        }
    }
}
