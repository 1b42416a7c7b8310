// 动画轨道：绘制时只处理帧布局中带负标记的裁剪命令。
public final class FrameSprite extends AnimationTrack {
	public static void setCenterPosition(RenderQueue queue, byte[] rec, int frame) {
		// Reads the offset of layout entry 0 whatever frame is, and sets the origin to that
		// rectangle's center: x 10 and width 30 give 25.
		final int recordOffset = ByteReader.readUnsignedShort(rec, 3);
		queue.setOrigin(
			ByteReader.readShortSigned(rec, recordOffset + 4) + ByteReader.readShortSigned(rec, recordOffset + 8) / 2,
			ByteReader.readShortSigned(rec, recordOffset + 6) + ByteReader.readShortSigned(rec, recordOffset + 10) / 2
		);
	}
	
	/**
	 * Like setCenterPosition, but the origin is the rectangle's top-left corner.
	 */
	public static void setPosition(RenderQueue queue, byte[] rec, int frame) {
		final int recordOffset = ByteReader.readUnsignedShort(rec, 3);
		queue.setOrigin(
			ByteReader.readShortSigned(rec, recordOffset + 4),
			ByteReader.readShortSigned(rec, recordOffset + 6)
		);
	}

	// 首字节为条目数。
	public final int readPositionCount(byte[] rec) {
		return rec[0] & 255;
	}

	// 偏移 1 处的 16 位值，即帧数。
	public final int readFrameCount(byte[] rec) {
		return ByteReader.readUnsignedShort(rec, 1);
	}

	public final void draw(DrawContext context, int offsetX, int offsetY) {
		// The origin gets the same 120-pixel shift that RegionSprite.draw adds when centered.
		final int originX = offsetX + (x + 120);
		final int originY = offsetY + (y + 120);
		// Any RuntimeException, such as an index past the data, quietly ends drawing for this
		// frame.
		try {
			final int index = getIndex();
			final int frame = getFrame();
			final byte[] data = getData().dataBlocks[index];
			// Entries are three bytes from byte 3, a 16-bit record offset then a record count;
			// frame wraps by the frame count, so frame 7 of 3 uses the entry at byte 6.
			final int record = 3 + frame % ByteReader.readUnsignedShort(data, 1) * 3;
			final int count = data[record + 2] & 255;
			int start = ByteReader.readUnsignedShort(data, record);
			for (int i = 0; i < count; i++) {
				// A non-negative first value marks a 15-byte record, which is skipped without
				// drawing.
				final int command = ByteReader.readShortSigned(data, start);
				if (command < 0) {
					start += 2;
					final int kind = ByteReader.readShortSigned(data, start);
					start += 2;
					// Kinds -1 to -127 carry a clip rectangle; other entries are skipped by their 3D sizes.
					if (kind >= 0) start += 8; else if (kind > -128) {
						// 各值只取低 20 位（带符号）
						context.setClip(originX + ((ByteReader.readShortSigned(data, start) << 12) >> 12), originY + ((ByteReader.readShortSigned(data, start + 2) << 12) >> 12), (ByteReader.readUnsignedShort(data, start + 4) << 12) >> 12, (ByteReader.readUnsignedShort(data, start + 6) << 12) >> 12);
						start += 12;
					} else start += kind > -256 ? 10 : kind > -512 ? 4 : 0;
				} else start += 15;
			}
		} catch (RuntimeException e) {
		}
	}
}
