/**
 * Draws one Snapshot as up to four pairs, each a Sprite with a SpriteGroup: sprite/spriteGroup,
 * topLayer/topGroup, bottomLayer/bottomGroup and overlayLayer/overlayGroup.
 */
public class SpriteStageRenderer extends SpriteWidget {
    private Sprite bottomLayer;
    private Sprite topLayer = new Sprite();
    private Sprite overlayLayer;

    SpriteGroup spriteGroup = new SpriteGroup();
    SpriteGroup topGroup = new SpriteGroup();
    SpriteGroup bottomGroup;
    SpriteGroup overlayGroup;

    protected Snapshot piece;
    protected boolean modeSprites;
    /**
     * Fields with initializers are set before this body runs, so bottomLayer, bottomGroup,
     * overlayLayer and overlayGroup must be built here before resetLayers touches them.
     * modeSprites starts true, so type 2 pieces pick their SPRITE_IDS row from the player's mode.
     */
    public SpriteStageRenderer(){
        this.bottomLayer = new Sprite();
        this.bottomGroup = new SpriteGroup();
        this.overlayLayer = new Sprite();
        this.overlayGroup = new SpriteGroup();
        resetLayers();
        this.modeSprites = true;
    }

    @Override
    public void reset() {
        // The groups are reset after the base state, then rebuilt, so each group again holds its
        // own layer.
        super.reset();
        resetLayers();
    }

    private void resetLayers() {
        topLayer.reset();
        spriteGroup.reset();
        topGroup.reset();
        bottomLayer.reset();
        bottomGroup.reset();
        overlayLayer.reset();
        overlayGroup.reset();

        // Each group is given its matching layer. The inherited sprite goes into spriteGroup,
        // which makes it the first of the four pairs that draw and shiftFrames handle.
        spriteGroup.add(sprite);
        topGroup.add(topLayer);
        bottomGroup.add(bottomLayer);
        overlayGroup.add(overlayLayer);
    }

    @Override
    public void setData(ResourceBundle b) {
        // The same bundle goes to every layer and group, so all four pairs read their images from
        // it.
        super.setData(b);
        topLayer.setData(b);
        spriteGroup.setData(b);
        topGroup.setData(b);
        bottomLayer.setData(b);
        bottomGroup.setData(b);
        overlayLayer.setData(b);
        overlayGroup.setData(b);
    }

    public final void init() {
        // Rebuilds the layers from the piece already held. With piece null, every pair is hidden
        // and the widget turns inactive.
        setFrame(piece);
    }

    public void setFrame(Snapshot snapshot) {
        // A null snapshot clears all four pairs, so draw and shiftFrames then return early.
        if (snapshot == null) {
            piece = null;
            resetLayer(sprite, spriteGroup);
            resetLayer(topLayer, topGroup);
            resetLayer(bottomLayer, bottomGroup);
            resetLayer(overlayLayer, overlayGroup);
            active = visible = false;
            return;
        }

        active = visible = true;
        piece = snapshot;
        int type = SequenceTables.shiftRight4(piece.type);
        // Only the two-colour branch of case 4 uses the overlay, so it is cleared here for every
        // other piece. A type outside cases 2 to 4 leaves the other three pairs as they were.
        resetLayer(overlayLayer, overlayGroup);

        switch (type) {
            case 2:
                // When modeSprites is false, row 0 of SPRITE_IDS is used whatever the mode.
                int row = modeSprites ? AppContext.playerState.mode : 0;
                // A single-colour pair (slots 0 and 1 equal, flag 0x80 clear, mode not 2) draws as
                // one piece from sprite and topLayer with SPRITE_IDS columns 0 and 1. Otherwise
                // two separate pieces use columns 2 and 3, and topLayer is hidden.
                if (piece.slots[0].value == piece.slots[1].value && (AppContext.playerState.flags & 0x80) == 0 && AppContext.playerState.mode != 2) {
                    // value % 6 keeps the offset in 0 to 5 for nonnegative values. For example,
                    // value 4 gives slot 151 here and slot 163 for the top layer.
                    int slotA = 147 + piece.slots[0].value % 6;
                    configureLayer(sprite, spriteGroup, true, slotA, SpriteIdTable.SPRITE_IDS[row][0]);

                    int slotB = 159 + piece.slots[0].value % 6;
                    configureLayer(topLayer, topGroup, true, slotB, SpriteIdTable.SPRITE_IDS[row][1]);

                    resetLayer(bottomLayer, bottomGroup);
                } else {
                    int slotA = 135 + piece.slots[0].value % 6;
                    configureLayer(sprite, spriteGroup, true, slotA, SpriteIdTable.SPRITE_IDS[row][2]);

                    int slotB = 135 + piece.slots[1].value % 6;
                    configureLayer(bottomLayer, bottomGroup, true, slotB, SpriteIdTable.SPRITE_IDS[row][3]);

                    resetLayer(topLayer, topGroup);
                }
                break;
            case 3:
                // Matching colours in slots 0 and 3 draw as one piece with frame 0 and two layers.
                // Different colours use three layers, with the bottom layer taking slot 3's
                // colour.
                if (piece.slots[0].value == piece.slots[3].value) {
                    int slotA = 153 + piece.slots[0].value % 6;
                    configureLayer(sprite, spriteGroup, true, slotA, 334);
                    sprite.setFrame(0);

                    int slotB = 159 + piece.slots[0].value % 6;
                    configureLayer(topLayer, topGroup, true, slotB, 335);

                    resetLayer(bottomLayer, bottomGroup);
                } else {
                    int slotA = 147 + piece.slots[0].value % 6;
                    configureLayer(sprite, spriteGroup, true, slotA, 332);

                    int slotB = 135 + piece.slots[3].value % 6;
                    configureLayer(bottomLayer, bottomGroup, true, slotB, 331);

                    int slotC = 159 + piece.slots[0].value % 6;
                    configureLayer(topLayer, topGroup, true, slotC, 333);
                }
                break;
            case 4:
                // Type 65 shows only the base sprite with frame 2. Any other case 4 type fills all
                // four pairs: slot 0's colour on sprite and topLayer, slot 3's colour on
                // bottomLayer and overlayLayer.
                if (piece.type == 65) {
                    int slotA = 153 + piece.slots[0].value % 6;
                    configureLayer(sprite, spriteGroup, true, slotA, 338);
                    sprite.setFrame(2);

                    resetLayer(bottomLayer, bottomGroup);
                    resetLayer(topLayer, topGroup);
                } else {
                    int slotA = 153 + piece.slots[0].value % 6;
                    configureLayer(sprite, spriteGroup, true, slotA, 336);
                    sprite.setFrame(1);

                    int slotB = 159 + piece.slots[0].value % 6;
                    configureLayer(topLayer, topGroup, true, slotB, 337);

                    int slotC = 153 + piece.slots[3].value % 6;
                    configureLayer(bottomLayer, bottomGroup, true, slotC, 336);
                    bottomLayer.setFrame(1);

                    int slotD = 159 + piece.slots[3].value % 6;
                    configureLayer(overlayLayer, overlayGroup, true, slotD, 337);
                }
                break;
        }
        // Group frames start at offset 0 after a rebuild. placeAt later shifts them by the list
        // phase.
        shiftFrames(0);
    }

    private static void resetLayer(Sprite layer, SpriteGroup group) {
        configureLayer(layer, group, false, 0, 0);
    }

    private static void configureLayer(Sprite layer, SpriteGroup group, boolean visible, int index, int spriteId) {
        layer.visible = visible;
        layer.setIndex(index);
        group.visible = visible;
        group.setIndex(spriteId);
    }

    public void update() {
        if (piece == null) {
            return;
        }
    }

    public final void placeAt(GameState2 game) {
        Position position = game.pieces[0].slots[0];
        // With flag 128 set, slot 0 and slot 1 each switch between the 171 slots and the 135
        // slots, depending on their counter. For example, value 2 with a nonzero counter gives
        // 173. The layer is reconfigured only when that slot differs from its current index.
        if ((game.flags & 128) != 0 && piece != null) {
            if (game.listState.counters[0] != 0) {
                int slot;
                if ((slot = 171 + piece.slots[0].value % 6) != sprite.getIndex()) {
                    configureLayer(sprite, spriteGroup, true, slot, 330);
                }
            } else {
                int slot;
                if ((slot = 135 + piece.slots[0].value % 6) != sprite.getIndex()) {
                    configureLayer(sprite, spriteGroup, true, slot, 330);
                }
            }

            if (game.listState.counters[1] != 0) {
                int slot;
                if ((slot = 171 + piece.slots[1].value % 6) != bottomLayer.getIndex()) {
                    configureLayer(bottomLayer, bottomGroup, true, slot, 331);
                }
            } else {
                int slot;
                if ((slot = 135 + piece.slots[1].value % 6) != bottomLayer.getIndex()) {
                    configureLayer(bottomLayer, bottomGroup, true, slot, 331);
                }
            }
        }
        // margin is 30 in mode 2 and 10 in other modes, but only when flag 0x100000 is set and the
        // board has switched. In every other case it is 15. baseY subtracts four times the margin,
        // so a margin of 15 takes 60 off the origin.
        int margin;
        if ((AppContext.playerState.flags & 0x100000) != 0 && AppContext.playerState.boardSwitched) {
            if (AppContext.playerState.mode == 2) {
                margin = 30;
            } else {
                margin = 10;
            }
        } else {
            margin = 15;
        }
        int baseX = SineTable.getOriginX(AppContext.playerState) - margin;
        int baseY = SineTable.getOriginY(AppContext.playerState) - (margin << 2);
        int extraY = 0;
        // A type 64 piece with dir 1 or 2 is drawn a further margin lower than the others.
        if (game.pieces[0].type == 64 && (game.listState.dir == 2 || game.listState.dir == 1)) {
            extraY = margin;
        }
        // Slot 0's position in board units is converted to pixels and then offset from the origin,
        // so the whole widget follows the first slot.
        setPosition(SineTable.toPixels(position.pixelX, AppContext.playerState) + baseX, SineTable.toPixels(position.pixelY, AppContext.playerState) + baseY + extraY);
        // The list phase drives the frame cycle, so each placement advances the animation along
        // with the piece.
        shiftFrames(game.listState.phase);
    }
    /**
     * Offsets of 4 or 8 wrap in a 16-step cycle. For example, baseOffset 14 plus 4 gives 2, while
     * a negative baseOffset gives a negative result. Type 65 shifts nothing.
     */
    protected final void shiftFrames(int baseOffset) {
        if (piece == null) {
            return;
        }
        if (piece.type != 65) {
            // Only a type 49 piece with different colours in slots 0 and 3 shifts its upper pairs.
            // The single-colour form keeps the plain offset.
            if (piece.type == 49 && piece.slots[0].value != piece.slots[3].value) {
                spriteGroup.setFrame((baseOffset + 4) % 16);
                topGroup.setFrame((baseOffset + 4) % 16);
            } else {
                spriteGroup.setFrame(baseOffset);
                topGroup.setFrame(baseOffset);
            }
            if (piece.type == 48) {
                bottomGroup.setFrame((baseOffset + 4) % 16);
                return;
            }
            // Returning here keeps bottomGroup from also getting the unshifted offset below.
            if (piece.type == 64) {
                bottomGroup.setFrame((baseOffset + 8) % 16);
                overlayGroup.setFrame((baseOffset + 8) % 16);
                return;
            }
            bottomGroup.setFrame(baseOffset);
        }
    }

    public void draw(DrawContext c, int dx, int dy) {
        if (piece == null) {
            return;
        }
        // Each pair draws its group first and then its layer, so the layer paints over the group.
        // The order base, top, bottom, overlay decides which pair ends up on top. Only the layer's
        // visible flag is checked, since configureLayer always sets the group's flag to the same
        // value.
        int drawX = dx + x;
        int drawY = dy + y;
        if (sprite.visible) {
            spriteGroup.draw(c, drawX, drawY);
            sprite.draw(c, drawX, drawY);
        }
        if (topLayer.visible) {
            topGroup.draw(c, drawX, drawY);
            topLayer.draw(c, drawX, drawY);
        }
        if (bottomLayer.visible) {
            bottomGroup.draw(c, drawX, drawY);
            bottomLayer.draw(c, drawX, drawY);
        }
        if (overlayLayer.visible) {
            overlayGroup.draw(c, drawX, drawY);
            overlayLayer.draw(c, drawX, drawY);
        }
    }
}
