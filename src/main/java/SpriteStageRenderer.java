/**
 * Draws one Snapshot as up to four pairs, each a Sprite with a SpriteGroup: sprite/topSprites,
 * topLayer/bottomSprites, bottomLayer/middleSprites and overlayLayer/overlaySprites.
 */
public class SpriteStageRenderer extends SpriteWidget {
    private Sprite bottomLayer;
    private Sprite topLayer = new Sprite();
    private Sprite overlayLayer;

    SpriteGroup topSprites = new SpriteGroup();
    SpriteGroup bottomSprites = new SpriteGroup();
    SpriteGroup middleSprites;
    SpriteGroup overlaySprites;

    protected Snapshot currentFrame;
    protected boolean active2;
    public SpriteStageRenderer(){
        this.bottomLayer = new Sprite();
        this.middleSprites = new SpriteGroup();
        this.overlayLayer = new Sprite();
        this.overlaySprites = new SpriteGroup();
        // resetLayers also uses the field-initialised layers and groups, so every one of them must
        // exist before this call.
        resetLayers();
        this.active2 = true;
    }

    @Override
    public void reset() {
        super.reset();
        resetLayers();
    }

    private void resetLayers() {
        topLayer.reset();
        topSprites.reset();
        bottomSprites.reset();
        bottomLayer.reset();
        middleSprites.reset();
        overlayLayer.reset();
        overlaySprites.reset();

        // These pairings must match the pairs given to configureLayer in setFrame and placeAt and
        // the pairs drawn together in draw.
        topSprites.add(sprite);
        bottomSprites.add(topLayer);
        middleSprites.add(bottomLayer);
        overlaySprites.add(overlayLayer);
    }

    @Override
    public void setData(ResourceBundle b) {
        super.setData(b);
        topLayer.setData(b);
        topSprites.setData(b);
        bottomSprites.setData(b);
        bottomLayer.setData(b);
        middleSprites.setData(b);
        overlayLayer.setData(b);
        overlaySprites.setData(b);
    }

    public final void init() {
        setFrame(currentFrame);
    }

    /**
     * Null hides all four pairs and the widget. Otherwise each case sets indices and group bases
     * from the slot values, and resets the pairs it does not use so none stay visible from the
     * last frame.
     */
    public void setFrame(Snapshot newFrame) {
        if (newFrame == null) {
            currentFrame = null;
            resetLayer(sprite, topSprites);
            resetLayer(topLayer, bottomSprites);
            resetLayer(bottomLayer, middleSprites);
            resetLayer(overlayLayer, overlaySprites);
            active = visible = false;
            return;
        }

        active = visible = true;
        currentFrame = newFrame;
        int type = SequenceTables.highNibbleShift(currentFrame.stage);
        // Only the second branch of case 4 uses the overlay, so clearing it here covers every
        // other path.
        resetLayer(overlayLayer, overlaySprites);

        switch (type) {
            case 2:
                // When active2 is false, row 0 of SPRITE_IDS is used whatever exp holds.
                int exp = active2 ? Game.playerState.mode : 0;
                if (currentFrame.slots[0].value == currentFrame.slots[1].value && (Game.playerState.flags & 0x80) == 0 && Game.playerState.mode != 2) {
                    // value % 6 keeps the index within a run of six from the base. For example,
                    // value 4 gives 147 + 4 = 151.
                    int slotA = 147 + currentFrame.slots[0].value % 6;
                    configureLayer(sprite, topSprites, true, slotA, SpriteIdTable.SPRITE_IDS[exp][0]);

                    int slotB = 159 + currentFrame.slots[0].value % 6;
                    configureLayer(topLayer, bottomSprites, true, slotB, SpriteIdTable.SPRITE_IDS[exp][1]);

                    resetLayer(bottomLayer, middleSprites);
                } else {
                    int slotA = 135 + currentFrame.slots[0].value % 6;
                    configureLayer(sprite, topSprites, true, slotA, SpriteIdTable.SPRITE_IDS[exp][2]);

                    int slotB = 135 + currentFrame.slots[1].value % 6;
                    configureLayer(bottomLayer, middleSprites, true, slotB, SpriteIdTable.SPRITE_IDS[exp][3]);

                    resetLayer(topLayer, bottomSprites);
                }
                break;
            case 3:
                if (currentFrame.slots[0].value == currentFrame.slots[3].value) {
                    int slotA = 153 + currentFrame.slots[0].value % 6;
                    configureLayer(sprite, topSprites, true, slotA, 334);
                    sprite.setFrame(0);

                    int slotB = 159 + currentFrame.slots[0].value % 6;
                    configureLayer(topLayer, bottomSprites, true, slotB, 335);

                    resetLayer(bottomLayer, middleSprites);
                } else {
                    int slotA = 147 + currentFrame.slots[0].value % 6;
                    configureLayer(sprite, topSprites, true, slotA, 332);

                    int slotB = 135 + currentFrame.slots[3].value % 6;
                    configureLayer(bottomLayer, middleSprites, true, slotB, 331);

                    int slotC = 159 + currentFrame.slots[0].value % 6;
                    configureLayer(topLayer, bottomSprites, true, slotC, 333);
                }
                break;
            case 4:
                if (currentFrame.stage == 65) {
                    int slotA = 153 + currentFrame.slots[0].value % 6;
                    configureLayer(sprite, topSprites, true, slotA, 338);
                    sprite.setFrame(2);

                    resetLayer(bottomLayer, middleSprites);
                    resetLayer(topLayer, bottomSprites);
                } else {
                    int slotA = 153 + currentFrame.slots[0].value % 6;
                    configureLayer(sprite, topSprites, true, slotA, 336);
                    sprite.setFrame(1);

                    int slotB = 159 + currentFrame.slots[0].value % 6;
                    configureLayer(topLayer, bottomSprites, true, slotB, 337);

                    int slotC = 153 + currentFrame.slots[3].value % 6;
                    configureLayer(bottomLayer, middleSprites, true, slotC, 336);
                    bottomLayer.setFrame(1);

                    int slotD = 159 + currentFrame.slots[3].value % 6;
                    configureLayer(overlayLayer, overlaySprites, true, slotD, 337);
                }
                break;
        }
        // Restarts the animation phase at 0 after the pairs change.
        shiftFrames(0);
    }

    private static void resetLayer(Sprite layer, SpriteGroup group) {
        configureLayer(layer, group, false, 0, 0);
    }

    /**
     * Layer and group visibility are always set together, but draw tests only the layer flag.
     */
    private static void configureLayer(Sprite layer, SpriteGroup group, boolean visible, int index, int spriteId) {
        layer.visible = visible;
        layer.setIndex(index);
        group.visible = visible;
        group.setIndex(spriteId);
    }

    public void update() {
        if (currentFrame == null) {
            return;
        }
    }

    /**
     * An index is reconfigured only when it differs, so an unchanged slot keeps its group base and
     * frames.
     */
    public final void placeAt(GameState2 pos) {
        Position posRef = pos.pieces[0].slots[0];
        if ((pos.flags & 128) != 0 && currentFrame != null) {
            if (pos.listState.counters[0] != 0) {
                int slot;
                if ((slot = 171 + currentFrame.slots[0].value % 6) != sprite.getIndex()) {
                    configureLayer(sprite, topSprites, true, slot, 330);
                }
            } else {
                int slot;
                if ((slot = 135 + currentFrame.slots[0].value % 6) != sprite.getIndex()) {
                    configureLayer(sprite, topSprites, true, slot, 330);
                }
            }

            if (pos.listState.counters[1] != 0) {
                int slot;
                if ((slot = 171 + currentFrame.slots[1].value % 6) != bottomLayer.getIndex()) {
                    configureLayer(bottomLayer, middleSprites, true, slot, 331);
                }
            } else {
                int slot;
                if ((slot = 135 + currentFrame.slots[1].value % 6) != bottomLayer.getIndex()) {
                    configureLayer(bottomLayer, middleSprites, true, slot, 331);
                }
            }
        }
        int margin;
        if ((Game.playerState.flags & 0x100000) != 0 && Game.playerState.boardSwitched) {
            if (Game.playerState.mode == 2) {
                margin = 30;
            } else {
                margin = 10;
            }
        } else {
            margin = 15;
        }
        int baseX = SineTable.getOriginX(Game.playerState) - margin;
        // The vertical offset is four times the margin. For example, margin 15 takes 60 off the
        // ground offset.
        int baseY = SineTable.getOriginY(Game.playerState) - (margin << 2);
        int extraY = 0;
        if (pos.pieces[0].stage == 64 && (pos.listState.dir == 2 || pos.listState.dir == 1)) {
            extraY = margin;
        }
        setPosition(SineTable.toPixels(posRef.pixelX, Game.playerState) + baseX, SineTable.toPixels(posRef.pixelY, Game.playerState) + baseY + extraY);
        shiftFrames(pos.listState.phase);
    }
    /**
     * Offsets of 4 or 8 wrap in a 16-step cycle. For example, baseOffset 14 plus 4 gives 2, while
     * a negative baseOffset gives a negative result. Stage 65 shifts nothing.
     */
    protected final void shiftFrames(int baseOffset) {
        if (currentFrame == null) {
            return;
        }
        if (currentFrame.stage != 65) {
            if (currentFrame.stage == 49 && currentFrame.slots[0].value != currentFrame.slots[3].value) {
                topSprites.setFrame((baseOffset + 4) % 16);
                bottomSprites.setFrame((baseOffset + 4) % 16);
            } else {
                topSprites.setFrame(baseOffset);
                bottomSprites.setFrame(baseOffset);
            }
            if (currentFrame.stage == 48) {
                middleSprites.setFrame((baseOffset + 4) % 16);
                return;
            }
            // Returning here keeps middleSprites from also getting the unshifted offset below.
            if (currentFrame.stage == 64) {
                middleSprites.setFrame((baseOffset + 8) % 16);
                overlaySprites.setFrame((baseOffset + 8) % 16);
                return;
            }
            middleSprites.setFrame(baseOffset);
        }
    }

    /**
     * Each group is drawn before its layer, and later pairs over earlier ones, so the overlay pair
     * ends up on top.
     */
    public void draw(DrawContext c, int dx, int dy) {
        if (currentFrame == null) {
            return;
        }
        int drawX = dx + x;
        int drawY = dy + y;
        if (sprite.visible) {
            topSprites.draw(c, drawX, drawY);
            sprite.draw(c, drawX, drawY);
        }
        if (topLayer.visible) {
            bottomSprites.draw(c, drawX, drawY);
            topLayer.draw(c, drawX, drawY);
        }
        if (bottomLayer.visible) {
            middleSprites.draw(c, drawX, drawY);
            bottomLayer.draw(c, drawX, drawY);
        }
        if (overlayLayer.visible) {
            overlaySprites.draw(c, drawX, drawY);
            overlayLayer.draw(c, drawX, drawY);
        }
    }
}
