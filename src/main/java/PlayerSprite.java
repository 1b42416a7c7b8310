/**
 * Renders one board channel as a layered sprite, with update and draw called each frame. update
 * reads the channel in tile and the shared AppContext.playerState (flags, mode, board and tick).
 * From these it picks visibility, the inherited sprite's animation index or track, screen
 * position, and the scale of mainBatch, which holds the sprite and bodyBatch. reset must run
 * before use, because it is what puts those two into mainBatch; setData sets the default layer
 * 330. preBatch is built once when phase 5 starts and cleared after the channel leaves that phase.
 */
public final class PlayerSprite extends SpriteWidget {
    public Sprite bodyBatch = new Sprite();

    private SpriteGroup preBatch = new SpriteGroup();
    private SpriteGroup mainBatch = new SpriteGroup(2);

    public Channel tile;

    /**
     * Resets every group first and then re-adds the inherited sprite and bodyBatch, so mainBatch
     * draws exactly these two after each reset.
     */
    public final void reset() {
        super.reset();
        bodyBatch.reset();
        preBatch.reset();
        mainBatch.reset();
        mainBatch.add(this.sprite);
        mainBatch.add(this.bodyBatch);
    }

    public final void setData(ResourceBundle bundle) {
        super.setData(bundle);
        bodyBatch.setData(bundle);
        preBatch.setData(bundle);
        mainBatch.setData(bundle);
        mainBatch.setIndex(330);
    }

    public final void update() {
        // A missing channel, or type 0 or 7, hides the widget and returns early. Position and
        // scale then keep their previous values.
        if(tile == null) {
            super.visible = false;
            return;
        }

        if(tile.type == 0 || tile.type == 7) {
            super.visible = false;
            return;
        }
        
        // Drop the pre-launch group once the channel has left phase 5, so the next launch builds
        // it again.
        if(tile.state != 5 && this.preBatch.size() != 0) {
            this.preBatch.reset();
        }
        
        // Pick the layer limit from the player flags and mode.
        if((AppContext.playerState.flags & 1048576) != 0 && AppContext.playerState.boardSwitched) {
            if(AppContext.playerState.mode == 2) {
                this.mainBatch.setIndex(339);
            }
            else {
                this.mainBatch.setIndex(348);
            }
        }
        else {
            this.mainBatch.setIndex(330);
        }
        
        super.visible = true;
        if(tile.state == 6) {
            if((AppContext.playerState.flags & 128) != 0) {
                // Tracks run 184 to 189. For example, type 13 gives 13 % 6 = 1, so track 185.
                int track = 184 + ((tile.type & 31) % 6);
                if(this.sprite.getIndex() != track) {
                    this.sprite.setTrack(track, 5);
                }
                this.sprite.update();
            }
            else if((tile.type & 31) == 6) {
                if(this.sprite.getIndex() != 184) {
                    this.sprite.setTrack(184, 1);
                }
                this.sprite.update();
            }
            else {
                if(AppContext.playerState.mode == 1) {
                    super.visible = tile.delay == 0;
                }
                // Static index 202 to 207 with no track playback. For example, type 37 gives 37 &
                // 31 = 5, so index 207. In mode 1 the widget shows only while delay is zero.
                int animID = 202 + ((tile.type & 31) % 6);
                this.sprite.setIndex(animID);
            }
        }
        else if(tile.state == 1 && (AppContext.playerState.flags & 128) != 0) {
            // 177 - 6 gives tracks 171 to 176, played only in phase 1 when flag 128 is set.
            int animID = 177 - 6 + ((tile.type & 31) % 6);
            if(this.sprite.getIndex() != animID) {
                this.sprite.setTrack(animID, 0);
            }
            this.sprite.update();
        }
        else {
            // Static index 135 to 140. In phases 1 and 4 the frame is left unchanged, and
            // otherwise the frame follows the channel's links bits.
            int animID = 135 + ((tile.type & 31) % 6);
            this.sprite.setIndex(animID);
            if(tile.state != 4 && tile.state != 1) {
                this.sprite.setFrame(tile.links);
            }
        }

        int originX = SineTable.getOriginX(AppContext.playerState);
        int originY = SineTable.getOriginY(AppContext.playerState);

        // In mode 1 phase 1 the channel's vertical offset is added as well.
        if(tile.state == 1 && AppContext.playerState.mode == 1) {
            super.setPosition(
                originX + SineTable.toPixels(tile.posX + tile.offset, AppContext.playerState),
                originY + SineTable.toPixels(tile.posY, AppContext.playerState) + tile.counter
            );
        }
        else {
            super.setPosition(
                originX + SineTable.toPixels(tile.posX + tile.offset, AppContext.playerState),
                originY + SineTable.toPixels(tile.posY, AppContext.playerState)
            );
        }

        if(tile.state == 2) {
            int animID = 141 + ((tile.type & 31) % 6);
            this.bodyBatch.setIndex(animID);
            this.bodyBatch.setFrame(tile.links);
        }
        // Launch phase: the pre-launch group wraps the main sprite.
        else if(tile.state == 5) {
            // An empty preBatch marks the first update of a launch. The group then gets track 183
            // and the sprite, and bodyBatch starts a track from 177 to 182.
            if(preBatch.size() == 0) {
                this.preBatch.reset();
                this.preBatch.setTrack(183, 1);
                this.preBatch.add(this.sprite);
                int animID = 177 + ((tile.type & 31) % 6);
                this.bodyBatch.setTrack(animID, 1);
            }
            this.bodyBatch.update();
            this.preBatch.update();
        }
    
        // Stretch the vertical scale to close gaps to the neighbouring channels.
        if(AppContext.playerState.mode != 1) {
            // Multiplying by 4096 and shifting by 12 returns the same value unless the product
            // overflows. For example, 4096 gives (4096 * 4096) >> 12 = 4096.
            int scaleX = (tile.scaleX * 4096) >> 12;
            int scaleY = (tile.scaleY * 4096) >> 12;

            int cellSize = SineTable.getCellSize(AppContext.playerState);
            int halfSize = -(cellSize / 2);
            int size1 = (tile.scaleY * 4096) >> 12;

            // Moves the top up by 8 pixels at unit scale. For example, 4096 * -8 = -32768 and
            // -32768 >> 12 = -8.
            int top = size1 * -8;
            top = SineTable.toPixels(tile.posY, AppContext.playerState) + (top >> 12);

            int frontY = cellSize * size1;
            frontY = frontY >> 12;

            if((tile.links & 1) != 0) {
                // Links bit 1 points to the channel 12 slots further on in board, so tile.index +
                // 12 must be inside the array.
                Channel below = AppContext.playerState.board[tile.index + 12];
                int childScale = (below.scaleY * 4096) >> 12;

                int neighbourTop = halfSize * childScale;
                neighbourTop = SineTable.toPixels(below.posY, AppContext.playerState) + (neighbourTop >> 12);

                int childY = cellSize * childScale;
                childY = childY >> 12;

                int gap = neighbourTop - top;
                // The required gap is half of each channel's height. With cellSize 64 and both
                // scales 4096, minDiff = 32 + 32 = 64. Stretching happens only when this channel
                // is below unit scale and the neighbour is at least as large.
                int minDiff = frontY / 2 + childY / 2;

                if(gap >= minDiff && childScale >= size1 && size1 < 4096) {
                    gap = gap - minDiff;
                    gap = gap << 1;
                    // A zero gap becomes 2 so the result is strictly above unit. With cellSize 64
                    // it gives (66 << 12) / 64 = 4224.
                    if(gap == 0) {
                        gap = 2;
                    }
                    gap += cellSize;
                    // Scales are 4.12 fixed point. A zero cellSize here would throw
                    // ArithmeticException.
                    scaleY = (gap << 12) / cellSize;
                }
            }
            if((tile.links & 2) != 0) {
                // Links bit 2 points to the channel 12 slots back, so tile.index must be at least
                // 12.
                Channel above = AppContext.playerState.board[tile.index - 12];
                int childScale = (above.scaleY * 4096) >> 12;

                int neighbourTop = halfSize * childScale;
                neighbourTop = SineTable.toPixels(above.posY, AppContext.playerState) + (neighbourTop >> 12);

                int gap = top - neighbourTop;

                // For example, with cellSize 64 and a gap of 80, the result is (80 - 64) * 2 + 64
                // = 96, and (96 << 12) / 64 = 6144, a scale of 1.5.
                if(gap > cellSize && childScale > 4096) {
                    gap = gap - cellSize;
                    gap = gap << 1;
                    gap += cellSize;
                    scaleY = (gap << 12) / cellSize;
                }
            }
            // When both links bits stretch, the value from the channel above replaces the one from
            // below.
            this.mainBatch.setScale(scaleX, scaleY);
        }
        // Mode 1 always uses the unit scale.
        else {
            this.mainBatch.setScale(4096, 4096);
        }
    }

    public final void draw(DrawContext context, int x, int y) {
        // Adds the widget's own position so the groups draw relative to it.
        x += super.x;
        y += super.y;
        // Flicker during the launch phase.
        if(tile.state == 5 && AppContext.playerState.tick % 2 == 0) {
            return;
        }
        this.mainBatch.draw(context, x, y);
        // The inherited draw runs after mainBatch, so it paints on top.
        super.draw(context, x, y);
        if(tile.state == 2) {
            // tick / 2 % 4 steps through 0, 1, 2, 3 every two ticks. bodyBatch is skipped at 0,
            // drawn at 1 and 3, and drawn twice at 2. For example, tick 5 gives 2 % 4 = 2, so
            // bodyBatch is drawn twice.
            if(AppContext.playerState.tick / 2 % 4 != 0) {
                this.bodyBatch.draw(context, x, y);
            }

            if((AppContext.playerState.tick / 2 % 4) == 2) {
                this.bodyBatch.draw(context, x, y);
            }
        }
    }
}
