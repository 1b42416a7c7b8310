/*
 * Animation track that draws one frame of a layout from its bundle's data blocks. Each frame entry
 * lists records that are image regions, nested layouts, lines or filled rectangles. draw adds the
 * widget position and, when centered, a 120-pixel shift, then drawFrame walks the records,
 * recursing for nested layouts. The static helpers read a layout rectangle or position into a
 * Bounds or widget without drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 按帧布局绘制图像区域、线条与填充矩形的动画轨道。
public class RegionSprite extends AnimationTrack {
	boolean centered = true;

	/**
	 * frame is unused here; the signed 16-bit values at offsets 4, 6, 8 and 10 of entry 0's record
	 * go to bounds.set in that order.
	 */
	public static void loadRect(Bounds bounds, byte[] rec, int frame) {
		final int recordOffset = ByteReader.readUnsignedShort(rec, 3);
		bounds.set(
			ByteReader.readShortSigned(rec, recordOffset + 4),
			ByteReader.readShortSigned(rec, recordOffset + 6),
			ByteReader.readShortSigned(rec, recordOffset + 8),
			ByteReader.readShortSigned(rec, recordOffset + 10)
		);
	}

	/**
	 * frame selects the layout entry at 3 + frame*3, so frame 2 reads byte 9. Unlike
	 * loadRect, this does not always read entry 0.
	 */
	public static void loadPosition(Widget widget, byte[] rec, int frame) {
		final int recordOffset = ByteReader.readUnsignedShort(rec, 3 + frame * 3);
		widget.setPosition(
			ByteReader.readShortSigned(rec, recordOffset + 4) + 120,
			ByteReader.readShortSigned(rec, recordOffset + 6) + 120
		);
	}

	/**
	 * Adds the layout offset and 120 to the current position, so repeated calls keep moving the
	 * widget: from 10,10 with offset 5,-3 it moves to 135,127.
	 */
	public static void loadRelativePosition(Widget widget, byte[] rec, int frame) {
		final int x = widget.x;
		final int y = widget.y;
		final int offset = ByteReader.readUnsignedShort(rec, 3 + frame * 3);
		widget.setPosition(
			x + ByteReader.readShortSigned(rec, offset + 4) + 120,
			y + ByteReader.readShortSigned(rec, offset + 6) + 120
		);
	}

	public void reset() {
		super.reset();
		this.centered = true;
	}

	// 首字节为条目数。
	public final int readPositionCount(byte[] rec) {
		return rec[0] & 255;
	}

	// 偏移 1 处的 16 位值，即帧数。
	public final int readFrameCount(byte[] rec) {
		return ByteReader.readUnsignedShort(rec, 1);
	}

	public void draw(DrawContext context, int offsetX, int offsetY) {
		offsetX += this.x;
		offsetY += this.y;
		if (this.centered) {
			offsetX += 120;
			offsetY += 120;
		}

		// A RuntimeException from bad data stops the frame quietly; records already drawn stay on
		// screen.
		try {
			this.drawFrame(context, offsetX, offsetY, this.getIndex(), this.getPosition(), this.getFrame());
		} catch (RuntimeException ex) {
		}
	}

	protected final void drawFrame(final DrawContext context, final int originX, final int originY, final int entryIndex, final int position, final int frame) {
		final ResourceBundle bundle = this.getData();
		
		final byte[] data = bundle.dataBlocks[entryIndex];
		// The frame wraps by the 16-bit frame count at byte 1; each entry holds a record offset
		// and a record count.
		final int layoutIndex = frame % ByteReader.readUnsignedShort(data, 1);
		final int record = 3 + layoutIndex * 3;
		final int rectCount = data[record + 2] & 255;
		int rectStart = ByteReader.readUnsignedShort(data, record);
		int rectIndex = 0;
		while (rectIndex < rectCount) {
			final int table;
			// A non-negative first value indexes bundle.sprites; a negative one is a marker
			// followed by a 16-bit command.
			if ((table = ByteReader.readShortSigned(data, rectStart)) >= 0) {
				// 图像区域：13 字节
				final byte[] regions = bundle.sprites[table];
				// Region rows are five bytes: image base, x, y, width, height; the base plus
				// getState picks the image slot.
				final int row = ByteReader.readUnsignedShort(data, rectStart + 2) * 5;
				final byte transform = data[rectStart + 12];
				final int offsetX = ByteReader.readShortSigned(data, rectStart + 4);
				final int offsetY = ByteReader.readShortSigned(data, rectStart + 6);
				final int imageIndex = (regions[row] & 255) + this.getState();
				final Object image = bundle.slots[imageIndex];
				final int regionX = regions[row + 1] & 255;
				final int regionY = regions[row + 2] & 255;
				final int regionWidth = regions[row + 3] & 255;
				final int regionHeight = regions[row + 4] & 255;
				// A null image skips drawing, but the record still advances 13 bytes.
				final Graphics g = (Graphics) context.context.slots[0];
				if (image != null) {
					try {
						// Errors are swallowed so one bad region does not stop the remaining entries.
						g.drawRegion((Image) image, regionX, regionY, regionWidth, regionHeight, transform, originX + offsetX, originY + offsetY, Graphics.TOP | Graphics.LEFT);
					} catch (Throwable throwable) {
					}
				}
				rectStart += 13;
			} else {
				rectStart += 2;
				final int command = ByteReader.readShortSigned(data, rectStart);
				rectStart += 2;
				if (command >= 0) {
					// 嵌套条目：以矩形中心为原点递归绘制
					final int left = ByteReader.readShortSigned(data, rectStart);
					final int top = ByteReader.readShortSigned(data, rectStart + 2);
					final int width = ByteReader.readUnsignedShort(data, rectStart + 4);
					final int height = ByteReader.readUnsignedShort(data, rectStart + 6);
					final int centerX = left + width / 2;
					final int centerY = top + height / 2;
					// The child frame is position times this block's frame count plus the layout
					// index: position 2, 4 frames and index 1 give 9, which the child wraps by its
					// own count.
					this.drawFrame(context, originX + centerX, originY + centerY, command, 0, position * ByteReader.readUnsignedShort(data, 1) + layoutIndex);
					rectStart += 8;
				} else if (command > -256) {
					final int left = ByteReader.readShortSigned(data, rectStart);
					final int top = ByteReader.readShortSigned(data, rectStart + 2);
					final int width = ByteReader.readUnsignedShort(data, rectStart + 4);
					final int height = ByteReader.readUnsignedShort(data, rectStart + 6);
					// Adds an opaque alpha byte to the 24-bit color at offset 8.
					final int color = -16777216 + ByteReader.readUnsigned24(data, rectStart + 8);
					// -5 draws from top-left to bottom-right, -4 from top-right to bottom-left;
					// every other command from -1 to -255 fills the rectangle.
					switch (command) {
						case -5: {
							context.drawLine(color, originX + left, originY + top, originX + left + width, originY + top + height);
							break;
						}
						case -4: {
							context.drawLine(color, originX + left + width, originY + top, originX + left, originY + top + height);
							break;
						}
						default: {
							context.fillRect(color, originX + left, originY + top, width, height);
							break;
						}
					}
					// Eight bytes of rectangle plus three of color.
					rectStart += 11;
				} else if (command > -512) {
					// Commands from -256 to -511 skip seven more bytes; lower ones skip nothing
					// past the four-byte header.
					rectStart += 7;
				}
			}
			++rectIndex;
		}
	}
}
