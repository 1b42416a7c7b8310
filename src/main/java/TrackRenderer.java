/**
 * Lays out and labels the scrolling rows of a menu on a render queue. setMode builds text labels
 * paired with sprite rows, and the apply methods pick static step tables that set each slot's
 * frame sequence, visibility, text and vertical shift. Upper labels show a mode-specific string
 * per row; lower labels exist only in mode 3 and show the row's stored setting. setBank must be
 * called before any apply method, since applyStep reads position data from the bank, and each
 * apply and update method returns at once in mode 0.
 */
public final class TrackRenderer {
    /**
     * One base colour per mode, indexed by mode minus 1, so modes 1 to 4 use entries 0 to 3.
     */
    private static final int[] palette;

    static {
        int[] arr = new int[4];
        arr[0] = 12772591;
        arr[1] = 15451775;
        arr[2] = 10218612;
        arr[3] = 8443135;
        palette = arr;
    }

    // スクロール演出ごとのスロット別フレーム数（-1 は非表示）、Y 方向のずれ、表示項目のずれ
    static final int[] stepsA = {21, 20, 21, -1, -1, -1};
    /**
     * applyUpper uses stepsA when rows are anchored at their last frame and stepsB otherwise; both
     * share rangesA and offsetsA.
     */
    static final int[] stepsB = {20, 21, 20, -1, -1, -1};
    static final int[] offsetsA = {0, 1, 2, -1, -1, -1};
    /**
     * The shifts step by 26, so the three visible slots sit 0, 26 and 52 below the loaded
     * position.
     */
    static final int[] rangesA = {0, 26, 52, -1, -1, -1};
    static final int[] stepsC = {22, 23, 23, 24, -1, -1};
    static final int[] offsetsB = {0, 1, 2, 3, -1, -1};
    static final int[] rangesB = {0, 0, 26, 52, -1, -1};
    static final int[] stepsD = {26, 26, 27, 25, -1, -1};
    static final int[] offsetsC = {0, 1, 2, -1, -1, -1};
    static final int[] rangesC = {26, 52, 52, 0, -1, -1};
    static final int[] stepsE = {22, 22, 22, 24, 24, 24};
    /**
     * The negative entries show rows above offset. For example, offset 0 gives -3, which
     * setUpperText wraps.
     */
    static final int[] offsetsD = {0, 1, 2, -3, -2, -1};
    /**
     * Slots 3 to 5 repeat the heights of slots 0 to 2 with other step entries, so each height
     * holds two slots.
     */
    static final int[] rangesD = {0, 26, 52, 0, 26, 52};
    static final int[] stepsF = {27, 27, 27, 25, 25, 25};
    static final int[] offsetsE = {0, 1, 2, 3, 4, 5};
    static final int[] rangesE = {0, 26, 52, 0, 26, 52};

    /**
     * Supplied by the caller; setMode clears it and refills it with this renderer's labels and
     * rows.
     */
    private RenderQueue queue;
    private OutlinedText[] upperLabels;
    private PlainSpriteGroup[] upperRows;
    private OutlinedText[] lowerLabels;
    private PlainSpriteGroup[] lowerRows;
    private ResourceBundle bank;
    private int mode;

    public TrackRenderer(RenderQueue queue) {
        this.queue = queue;
        this.upperLabels = new OutlinedText[6];
        this.lowerLabels = new OutlinedText[6];
        this.upperRows = new PlainSpriteGroup[6];
        this.lowerRows = new PlainSpriteGroup[6];
        // Six slots of each kind are created once and reused by every setMode call.
        for (short index = 0; index < 6; ++index) {
            this.upperLabels[index] = new OutlinedText();
            this.lowerLabels[index] = new OutlinedText();
            this.upperRows[index] = new PlainSpriteGroup();
            this.lowerRows[index] = new PlainSpriteGroup();
        }
    }

    /**
     * Keeps the bank for applyStep and binds it to all twelve sprite rows.
     */
    public final void setBank(ResourceBundle bank) {
        for (short s = 0; s < 6; s++) {
            this.upperRows[s].setData(bank);
            this.lowerRows[s].setData(bank);
        }
        this.bank = bank;
    }

    /**
     * Rebuilds the queue for the new mode; every added label and row starts hidden until an apply
     * method shows it.
     */
    public final void setMode(final int mode) {
        this.mode = mode;
        this.queue.reset();
        this.queue.setOrigin(-120, -120);
        if (this.mode == 0) {
            return;
        }
        int visibleCount = 6;
        if (this.mode == 4) {
            visibleCount = 2;
        }
        for (short index = 0; index < visibleCount; ++index) {
            this.upperLabels[index].reset();
            this.upperLabels[index].visible = false;
            this.upperLabels[index].outlined = true;
            this.upperLabels[index].zOrder = 1;
            this.upperLabels[index].anchor = 20;
            this.queue.add(this.upperLabels[index]);
            this.upperRows[index].reset();
            this.upperRows[index].visible = false;
            this.upperRows[index].zOrder = 0;
            this.upperRows[index].add(this.upperLabels[index]);
            this.queue.add(this.upperRows[index]);
            if (this.mode != 3) {
                continue;
            } else if (index > 3) {
                break;
            }
            this.lowerLabels[index].reset();
            this.lowerLabels[index].visible = false;
            this.lowerLabels[index].outlined = true;
            this.lowerLabels[index].zOrder = 1;
            this.lowerLabels[index].anchor = 24;
            this.queue.add(this.lowerLabels[index]);
            this.lowerRows[index].reset();
            this.lowerRows[index].visible = false;
            this.lowerRows[index].zOrder = 0;
            this.lowerRows[index].add(this.lowerLabels[index]);
            this.queue.add(this.lowerRows[index]);
        }
    }

    /**
     * Rows other than focus get half the mode colour. The focused row keeps the full colour unless
     * it is locked while paused, when it drops to a quarter: a colour byte of 200 becomes 100, or
     * 50 when locked.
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
     * Halves the red, green and blue bytes separately and leaves the top byte 0; for example,
     * 0x80FF40 becomes 0x407F20.
     */
    private static int dimColor(final int color) {
        int r = ((color >> 16) & 0xFF) / 2;
        int g = ((color >> 8) & 0xFF) / 2;
        int b = (color & 0xFF) / 2;
        return 0 | (r << 16) | (g << 8) | b;
    }

    /**
     * The modulus is 7, 10, 2 or 3 depending on mode. It wraps only once, so the row must be
     * within one modulus of the range.
     */
    private void setUpperText(OutlinedText label, int row) {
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
        // With limit 7, row -1 becomes 6 and row 8 becomes 1.
        if (row < 0) {
            row += limit;
        } else if (row >= limit) {
            row -= limit;
        }
        label.text = AppContext.stringTable.lookup(this.mode - 1, row);
    }

    /**
     * Shows the row's stored setting: the string index is the row's base in
     * StageTables.optionTextBase plus its value. Only mode 3 reaches here, so the limit used is 3.
     */
    private void setLowerText(OutlinedText label, int row) {
        int limit;
        if (this.mode == 1) {
            limit = 7;
        } else if (this.mode == 2) {
            limit = 10;
        } else {
            limit = 3;
        }
        if (row < 0) {
            row += limit;
        } else if (row >= limit) {
            row -= limit;
        }
        label.text = AppContext.stringTable.lookup(
            this.mode - 1,
            StageTables.optionTextBase[row] + AppContext.savedGame.settings.valueAt(row));
    }

    /**
     * Shared by the three apply methods: each slot whose step is -1 is hidden, and the others get
     * text, colour, frame sequence, direction and position. Text uses offset plus the table's row
     * offset, while colour uses offset plus the slot index.
     */
    private void applyStep(int offset, final int target, final boolean anchor,
                           final int[] steps, final int[] ranges, final int[] offsets) {
        int visibleCount = 6;
        if (this.mode == 3) {
            // Mode 3 uses only the first three table entries and mode 4 the first two.
            visibleCount = 3;
        } else if (this.mode == 4) {
            visibleCount = 2;
        }
        byte[] positions = this.bank.dataBlocks[18];
        byte[] relativePositions = this.bank.dataBlocks[28];
        for (short i = 0; i < visibleCount; ++i) {
            if (steps[i] < 0) {
                this.upperLabels[i].visible = false;
                this.upperRows[i].visible = false;
                this.lowerLabels[i].visible = false;
                this.lowerRows[i].visible = false;
            } else {
                this.upperLabels[i].visible = true;
                this.setUpperText(this.upperLabels[i], offset + offsets[i]);
                this.upperLabels[i].color = this.pickColor(offset + i, target);
                this.upperRows[i].visible = true;
                this.upperRows[i].setIndex(steps[i]);
                this.upperRows[i].setReverse(anchor);
                // Anchored rows start on their last frame. For example, 21 steps starts on
                // frame 20.
                if (anchor) {
                    this.upperRows[i].setFrame(this.upperRows[i].getFrameCount() - 1);
                }
                // Upper rows load position entry 1 in mode 3 and entry 0 otherwise; lower rows use
                // entry 2.
                if (this.mode == 3) {
                    RegionSprite.loadPosition(this.upperRows[i], positions, 1);
                } else {
                    RegionSprite.loadPosition(this.upperRows[i], positions, 0);
                }
                RegionSprite.loadRelativePosition(this.upperRows[i], relativePositions, 0);
                this.upperRows[i].y += ranges[i];
                if (this.mode == 3) {
                    this.lowerLabels[i].visible = true;
                    this.setLowerText(this.lowerLabels[i], offset + i);
                    this.lowerLabels[i].color = this.pickColor(offset + i, target);
                    this.lowerRows[i].visible = true;
                    this.lowerRows[i].setIndex(steps[i]);
                    this.lowerRows[i].setReverse(anchor);
                    if (anchor) {
                        this.lowerRows[i].setFrame(this.lowerRows[i].getFrameCount() - 1);
                    }
                    RegionSprite.loadPosition(this.lowerRows[i], positions, 2);
                    RegionSprite.loadRelativePosition(this.lowerRows[i], relativePositions, 0);
                    this.lowerRows[i].y += ranges[i];
                }
            }
        }
    }

    /**
     * fromMax is also passed as the anchor, so true sets the rows reversed and starting on their
     * last frame.
     */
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
     * atZero uses negative row offsets, which SequenceRunner uses when wrapping back to row 0.
     */
    public final void applyLower(final int offset, final int target, final boolean atZero) {
        if (this.mode == 0) {
            return;
        }
        if (atZero) {
            this.applyStep(offset, target, false, stepsE, rangesD, offsetsD);
        } else {
            this.applyStep(offset, target, false, stepsF, rangesE, offsetsE);
        }
    }

    /**
     * fromZero picks the four-slot tables stepsC, rangesB and offsetsB, otherwise stepsD, rangesC
     * and offsetsC; neither case anchors the rows.
     */
    public final void applyMiddle(final int offset, final int target, final boolean fromZero) {
        if (this.mode == 0) {
            return;
        }
        if (fromZero) {
            this.applyStep(offset, target, false, stepsC, rangesB, offsetsB);
        } else {
            this.applyStep(offset, target, false, stepsD, rangesC, offsetsC);
        }
    }

    /**
     * Refreshes the text and colour of the first three slots without touching frames or
     * visibility.
     */
    public final void updateStep(final int offset, final int target) {
        if (this.mode == 0) {
            return;
        }
        int i = 0;
        do {
            this.setUpperText(this.upperLabels[i], offset + i);
            this.upperLabels[i].color = this.pickColor(offset + i, target);
            if (this.mode == 3) {
                this.setLowerText(this.lowerLabels[i], offset + i);
                this.lowerLabels[i].color = this.pickColor(offset + i, target);
            }
            ++i;
        } while (i < 3);
    }

}
