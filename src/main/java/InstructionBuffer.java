/**
 * Sprite that draws number as a row of digit frames from right to left, placed by frame bounds
 * that can step through a record over time. configure sets the digit sprite, reads the record
 * header and digit width, and fixes two digits with alignment 24. draw re-reads the bounds for the
 * current offset and aligns the row. advance and tick move offset through the record and count
 * passes in cursor.
 */
public final class InstructionBuffer extends Sprite {
    public int number;
    private int digitCount;
    private int alignment;
    private int digitWidth;
    public int limit;
    private int recordLength;
    public int cursor;
    public boolean animating;
    private Bounds metrics;
    private int recordIndex;
    private int offset;

    public InstructionBuffer() {
        metrics = new Bounds();
        reset();
    }

    public final void reset() {
        super.reset();
        number = 0;
        // Before configure runs, draw shows a single digit with zero bounds, because recordIndex
        // is -1.
        this.digitCount = 1;
        this.recordIndex = -1;
        this.offset = 0;
        this.limit = 0;
        this.recordLength = 0;
        this.cursor = 0;
        this.animating = false;
    }

    public final void configure(int digitIndex, int recordIndex, int extra) {
        super.setIndex(digitIndex);
        this.recordIndex = recordIndex;
        ResourceBundle bundle = this.getData();
        // A negative index means no record, so its header reads as zeros.
        byte[] data = this.recordIndex < 0 ? new byte[3] : bundle.dataBlocks[this.recordIndex];

        // Header layout: byte 0 is the record length, and bytes 1 and 2 are read as the limit on
        // offset.
        this.recordLength = data[0] & 255;
        this.limit = ByteReader.readUnsignedShort(data, 1);
        this.cursor = 0;
        this.offset = 0;
        // Without a record, the digit width comes from the digit sprite's own block at offset 0.
        if (this.recordIndex < 0) {
            int index = this.getIndex();
            byte[] block = bundle.dataBlocks[index];
            Sprite.applyBounds(this.metrics, block, 0);
            this.digitWidth = this.metrics.width;
        } else {
            int recIndex = this.recordIndex;
            byte[] block = bundle.dataBlocks[recIndex];
            Sprite.applyBounds(this.metrics, block, this.offset);
            this.digitWidth = this.metrics.width;
        }

        // Alignment 24 sets bits 8 and 16. draw therefore takes the bit-8 horizontal branch and
        // the default vertical branch, which places the row at the bounds top plus half the
        // height.
        this.digitCount = 2;
        alignment = 24;
    }

    public final void draw(DrawContext context, int baseX, int baseY) {
        // Both coordinates carry a fixed offset of 120.
        int left = baseX + (this.x + 120);
        int top = baseY + (this.y + 120);
        if (this.recordIndex >= 0) {
            ResourceBundle bundle = this.getData();
            int index = this.recordIndex;
            byte[] data = bundle.dataBlocks[index];
            Sprite.applyBounds(this.metrics, data, this.offset);
        } else {
            this.metrics.left = 0;
            this.metrics.top = 0;
            this.metrics.width = 0;
            this.metrics.height = 0;
        }

        int rowY;
        // Vertical placement: bit 32 raises the row by half the bounds height, bits 2 or 64 use
        // the bounds top, and otherwise the row is lowered by half the height.
        if ((this.alignment & 32) != 0) {
            rowY = top + (this.metrics.top - (this.metrics.height >> 1));
        } else if ((this.alignment & 66) != 0) {
            rowY = top + this.metrics.top;
        } else {
            rowY = top + (this.metrics.top + (this.metrics.height >> 1));
        }

        // Horizontal example for bit 4, with digitCount 2, digitWidth 10 and bounds left 0 width
        // 20: the rightmost digit sits 10 + 10 = 20 past the base.
        if ((this.alignment & 8) != 0) {
            left += this.metrics.left + this.metrics.width - (this.metrics.width >> 1);
        } else if ((this.alignment & 4) != 0) {
            left = left + (this.metrics.left + (this.metrics.width >> 1)) + this.digitWidth * (this.digitCount - 1);
        } else if ((this.alignment & 1) != 0) {
            left = left + this.metrics.left + (this.digitWidth * (this.digitCount - 2) >> 1);
        }

        int value = this.number;

        // Digits are drawn right to left, at least one even for zero
        for (int index = 0; index < this.digitCount && (value > 0 || index == 0); value /= 10) {
            int digit = value % 10;

            // A failure while drawing one digit is swallowed, and the loop moves on to the next
            // digit.
            try {
                this.drawFrame(context,
                        left - index * this.digitWidth,
                        rowY, 4096, 4096,
                        this.getIndex(), 0, digit);
            } catch (Throwable ignored) {
            }

            ++index;
        }

    }

    public final void advance(int delta) {
        // A delta below limit becomes the offset. A delta at or past limit resets offset and
        // counts a pass in cursor. Once cursor reaches a nonzero recordLength, it stays there with
        // offset held at limit - 1.
        if (delta >= this.limit) {
            this.offset = 0;
            int next = this.cursor + 1;
            this.cursor = next;
            if (this.recordLength != 0 && this.cursor >= this.recordLength) {
                this.cursor = this.recordLength;
                this.offset = this.limit - 1;
            }
        } else {
            this.offset = delta;
        }

    }

    public final void tick() {
        // With limit 4, ticks give offsets 1, 2 and 3, then the fourth tick wraps to 0 and cursor
        // rises by one.
        if (this.animating) {
            this.advance(this.offset + 1);
        }

    }
}
