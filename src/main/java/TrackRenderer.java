/**
 * Mode 0 draws nothing because every public apply and update method returns immediately.
 */
public final class TrackRenderer {
    private static final int[] palette;

    static {
        // Indexed by mode - 1, so only modes 1 to 4 are valid.
        int[] arr = new int[4];
        arr[0] = 12772591;
        arr[1] = 15451775;
        arr[2] = 10218612;
        arr[3] = 8443135;
        palette = arr;
    }

    // スクロール演出ごとのスロット別フレーム数（-1 は非表示）、Y 方向のずれ、表示項目のずれ
    static final int[] stepsA = {21, 20, 21, -1, -1, -1};
    static final int[] stepsB = {20, 21, 20, -1, -1, -1};
    static final int[] offsetsA = {0, 1, 2, -1, -1, -1};
    static final int[] rangesA = {0, 26, 52, -1, -1, -1};
    /**
     * The apply methods pass these positionally as steps, ranges and offsets. The offsetsB to E
     * arrays therefore act as frame counts, and the indexes arrays act as pitch offsets.
     */
    static final int[] offsetsB = {22, 23, 23, 24, -1, -1};
    static final int[] indexesA = {0, 1, 2, 3, -1, -1};
    static final int[] rangesB = {0, 0, 26, 52, -1, -1};
    static final int[] offsetsC = {26, 26, 27, 25, -1, -1};
    static final int[] indexesB = {0, 1, 2, -1, -1, -1};
    static final int[] rangesC = {26, 52, 52, 0, -1, -1};
    static final int[] offsetsD = {22, 22, 22, 24, 24, 24};
    /**
     * The negative entries show rows above offset. For example, offset 0 gives -3, which
     * setUpperPitch wraps.
     */
    static final int[] indexesC = {0, 1, 2, -3, -2, -1};
    static final int[] rangesD = {0, 26, 52, 0, 26, 52};
    static final int[] offsetsE = {27, 27, 27, 25, 25, 25};
    static final int[] indexesD = {0, 1, 2, 3, 4, 5};
    static final int[] rangesE = {0, 26, 52, 0, 26, 52};

    private RenderQueue writer;
    private OutlinedText[] upperAus;
    private PlainSpriteGroup[] upperEnvs;
    private OutlinedText[] lowerAus;
    private PlainSpriteGroup[] lowerEnvs;
    private ResourceBundle bank;
    private int mode;

    public TrackRenderer(RenderQueue writer) {
        this.writer = writer;
        this.upperAus = new OutlinedText[6];
        this.lowerAus = new OutlinedText[6];
        this.upperEnvs = new PlainSpriteGroup[6];
        this.lowerEnvs = new PlainSpriteGroup[6];
        // All six slots are allocated here. setMode only re-initialises the slots a mode uses.
        for (short index = (short) 0; index < 6; ++index) {
            this.upperAus[index] = new OutlinedText();
            this.lowerAus[index] = new OutlinedText();
            this.upperEnvs[index] = new PlainSpriteGroup();
            this.lowerEnvs[index] = new PlainSpriteGroup();
        }
    }

    /**
     * Must be called before any apply method, because applyStep reads dataBlocks 18 and 28.
     */
    public final void setBank(ResourceBundle bank) {
        short common = (short) 6;
        for (short s = 0; s < common; s++) {
            this.upperEnvs[s].setData(bank);
            this.lowerEnvs[s].setData(bank);
        }
        this.bank = bank;
    }

    public final void setMode(final int mode) {
        this.mode = mode;
        this.writer.reset();
        this.writer.setOrigin(-120, -120);
        if (this.mode == 0) {
            return;
        }
        // Mode 4 adds two upper slots. Mode 3 adds upper slots 0 to 4 and lower slots 0 to 3,
        // because the break comes after upper slot 4 has been added.
        int visibleCount = 6;
        if (this.mode == 4) {
            visibleCount = 2;
        }
        for (short index = 0; index < visibleCount; ++index) {
            this.upperAus[index].reset();
            this.upperAus[index].visible = false;
            this.upperAus[index].outlined = true;
            this.upperAus[index].zOrder = 1;
            this.upperAus[index].fontId = 20;
            this.writer.add(this.upperAus[index]);
            this.upperEnvs[index].reset();
            this.upperEnvs[index].visible = false;
            this.upperEnvs[index].zOrder = 0;
            this.upperEnvs[index].add(this.upperAus[index]);
            this.writer.add(this.upperEnvs[index]);
            if (this.mode != 3) {
                continue;
            } else if (index > 3) {
                break;
            }
            this.lowerAus[index].reset();
            this.lowerAus[index].visible = false;
            this.lowerAus[index].outlined = true;
            this.lowerAus[index].zOrder = 1;
            this.lowerAus[index].fontId = 24;
            this.writer.add(this.lowerAus[index]);
            this.lowerEnvs[index].reset();
            this.lowerEnvs[index].visible = false;
            this.lowerEnvs[index].zOrder = 0;
            this.lowerEnvs[index].add(this.lowerAus[index]);
            this.writer.add(this.lowerEnvs[index]);
        }
    }

    /**
     * The focused row keeps the full colour and other rows are halved. In modes 2 and 4, a flagged
     * focused row is quartered while paused.
     */
    private int pickColor(int position, final int focus) {
        int color = palette[this.mode - 1];
        if (position != focus) {
            color = dimColor(color);
        } else if (AppContext.isPaused && ((this.mode == 2 && Tables.lockedRows2[position]) || (this.mode == 4 && Tables.lockedRows4[position]))) {
            color = dimColor(dimColor(color));
        }
        return color;
    }

    /**
     * Halves each 8-bit channel. For example, 0x80FF40 becomes 0x407F20.
     */
    private static int dimColor(final int color) {
        int r = ((color >> 16) & 0xFF) / 2;
        int g = ((color >> 8) & 0xFF) / 2;
        int b = (color & 0xFF) / 2;
        return 0 | (r << 16) | (g << 8) | b;
    }

    /**
     * The modulus is 7, 10, 2 or 3 depending on mode. It wraps only once, so the pitch must be
     * within one modulus of the range.
     */
    private void setUpperPitch(OutlinedText au, int pitch) {
        int limit;
        if (this.mode == 1) {
            limit = 7;
        } else if (this.mode == 2) {
            limit = 10;
        } else if (this.mode == 4) {
            limit = 2;
        } else {
            limit = 3;
        }
        if (pitch < 0) {
            pitch += limit;
        } else if (pitch >= limit) {
            pitch -= limit;
        }
        au.text = AppContext.eventScreen.lookup(this.mode - 1, pitch);
    }

    /**
     * Adds the StageTables weight to the stored value. There is no case for mode 4, because lower
     * rows exist only in mode 3.
     */
    private void setLowerPitch(OutlinedText au, int pitch) {
        int limit;
        if (this.mode == 1) {
            limit = 7;
        } else if (this.mode == 2) {
            limit = 10;
        } else {
            limit = 3;
        }
        if (pitch < 0) {
            pitch += limit;
        } else if (pitch >= limit) {
            pitch -= limit;
        }
        au.text = AppContext.eventScreen.lookup(
            this.mode - 1,
            StageTables.optionTextBase[pitch] + AppContext.accountInfo.data.valueAt(pitch));
    }

    /**
     * Updates 6 slots in modes 1 and 2, 3 in mode 3 and 2 in mode 4. A negative step hides the
     * slot.
     */
    private void applyStep(int offset, final int target, final boolean anchor,
                           final int[] steps, final int[] ranges, final int[] offsets) {
        int visibleCount = 6;
        if (this.mode == 3) {
            visibleCount = 3;
        } else if (this.mode == 4) {
            visibleCount = 2;
        }
        byte[] envTop = this.bank.dataBlocks[18];
        byte[] envBottom = this.bank.dataBlocks[28];
        for (short i = (short) 0; i < visibleCount; ++i) {
            if (steps[i] < 0) {
                this.upperAus[i].visible = false;
                this.upperEnvs[i].visible = false;
                this.lowerAus[i].visible = false;
                this.lowerEnvs[i].visible = false;
            } else {
                this.upperAus[i].visible = true;
                this.setUpperPitch(this.upperAus[i], offset + offsets[i]);
                // The colour follows the slot index, while the text follows offsets[i].
                this.upperAus[i].color = this.pickColor(offset + i, target);
                this.upperEnvs[i].visible = true;
                this.upperEnvs[i].setIndex(steps[i]);
                this.upperEnvs[i].setReverse(anchor);
                // Anchored envelopes start on their last frame. For example, 21 steps starts on
                // frame 20.
                if (anchor) {
                    this.upperEnvs[i].setFrame(this.upperEnvs[i].getFrameCount() - 1);
                }
                if (this.mode == 3) {
                    RegionSprite.loadPosition(this.upperEnvs[i], envTop, 1);
                } else {
                    RegionSprite.loadPosition(this.upperEnvs[i], envTop, 0);
                }
                RegionSprite.loadRelativePosition(this.upperEnvs[i], envBottom, 0);
                // ranges stack the slots vertically, for example at 0, 26 and 52.
                this.upperEnvs[i].y += ranges[i];
                if (this.mode == 3) {
                    this.lowerAus[i].visible = true;
                    this.setLowerPitch(this.lowerAus[i], offset + i);
                    this.lowerAus[i].color = this.pickColor(offset + i, target);
                    this.lowerEnvs[i].visible = true;
                    this.lowerEnvs[i].setIndex(steps[i]);
                    this.lowerEnvs[i].setReverse(anchor);
                    if (anchor) {
                        this.lowerEnvs[i].setFrame(this.lowerEnvs[i].getFrameCount() - 1);
                    }
                    RegionSprite.loadPosition(this.lowerEnvs[i], envTop, 2);
                    RegionSprite.loadRelativePosition(this.lowerEnvs[i], envBottom, 0);
                    this.lowerEnvs[i].y += ranges[i];
                }
            }
        }
    }

    public final void applyUpper(final int offset, final int target, final boolean fromMax) {
        if (this.mode == 0) {
            return;
        }
        if (fromMax) {
            this.applyStep(offset, target, fromMax, stepsA, rangesA, offsetsA);
        } else {
            this.applyStep(offset, target, fromMax, stepsB, rangesA, offsetsA);
        }
    }

    /**
     * atZero uses negative pitch offsets, which SequenceRunner uses when wrapping back to row 0.
     */
    public final void applyLower(final int offset, final int target, final boolean atZero) {
        if (this.mode == 0) {
            return;
        }
        if (atZero) {
            this.applyStep(offset, target, false, offsetsD, rangesD, indexesC);
        } else {
            this.applyStep(offset, target, false, offsetsE, rangesE, indexesD);
        }
    }

    public final void applyMiddle(final int offset, final int target, final boolean fromZero) {
        if (this.mode == 0) {
            return;
        }
        if (fromZero) {
            this.applyStep(offset, target, false, offsetsB, rangesB, indexesA);
        } else {
            this.applyStep(offset, target, false, offsetsC, rangesC, indexesB);
        }
    }

    /**
     * Refreshes only the text and colour of slots 0 to 2, whatever the mode. Visibility and
     * animation are left as they are.
     */
    public final void updateStep(final int offset, final int target) {
        if (this.mode == 0) {
            return;
        }
        int i = 0;
        do {
            this.setUpperPitch(this.upperAus[i], offset + i);
            this.upperAus[i].color = this.pickColor(offset + i, target);
            if (this.mode == 3) {
                this.setLowerPitch(this.lowerAus[i], offset + i);
                this.lowerAus[i].color = this.pickColor(offset + i, target);
            }
            ++i;
        } while (i < 3);
    }

}
