public final class PlayerSprite extends SpriteWidget {
    public Sprite bodyBatch = new Sprite();

    private SpriteGroup preBatch = new SpriteGroup();
    private SpriteGroup mainBatch = new SpriteGroup(2);

    public Channel sprite2;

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
        // 330 is the same limit update falls back to when the flag test fails.
        mainBatch.setIndex(330);
    }

    public final void update() {
        if(sprite2 == null) {
            super.visible = false;
            return;
        }

        if(sprite2.type == 0 || sprite2.type == 7) {
            super.visible = false;
            return;
        }
        
        // Drop the pre-launch group once the channel has left phase 5, so the next launch builds
        // it again.
        if(sprite2.state != 5 && this.preBatch.size() != 0) {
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
        if(sprite2.state == 6) {
            if((AppContext.playerState.flags & 128) != 0) {
                // Tracks run 184 to 189. For example, kind 13 gives 13 % 6 = 1, so track 185.
                int track = 184 + ((sprite2.type & 31) % 6);
                if(this.sprite.getIndex() != track) {
                    this.sprite.setTrack(track, 5);
                }
                this.sprite.update();
            }
            else if((sprite2.type & 31) == 6) {
                if(this.sprite.getIndex() != 184) {
                    this.sprite.setTrack(184, 1);
                }
                this.sprite.update();
            }
            else {
                if(AppContext.playerState.mode == 1) {
                    super.visible = sprite2.delay == 0;
                }
                int animID = 202 + ((sprite2.type & 31) % 6);
                this.sprite.setIndex(animID);
            }
        }
        else if(sprite2.state == 1 && (AppContext.playerState.flags & 128) != 0) {
            // 177 - 6 gives 171 to 176, the six tracks just below the phase 5 range 177 to 182.
            int animID = 177 - 6 + ((sprite2.type & 31) % 6);
            if(this.sprite.getIndex() != animID) {
                this.sprite.setTrack(animID, 0);
            }
            this.sprite.update();
        }
        else {
            int animID = 135 + ((sprite2.type & 31) % 6);
            this.sprite.setIndex(animID);
            if(sprite2.state != 4 && sprite2.state != 1) {
                this.sprite.setFrame(sprite2.links);
            }
        }

        int riseBG = SineTable.getFallSpeed(AppContext.playerState);
        int fallBG = SineTable.getGroundOffset(AppContext.playerState);

        // In mode 1 phase 1 the channel's vertical offset is added as well.
        if(sprite2.state == 1 && AppContext.playerState.mode == 1) {
            super.setPosition(
                riseBG + SineTable.scaleAmplitude(sprite2.posX + sprite2.offset, AppContext.playerState),
                fallBG + SineTable.scaleAmplitude(sprite2.posY, AppContext.playerState) + sprite2.counter
            );
        }
        else {
            super.setPosition(
                riseBG + SineTable.scaleAmplitude(sprite2.posX + sprite2.offset, AppContext.playerState),
                fallBG + SineTable.scaleAmplitude(sprite2.posY, AppContext.playerState)
            );
        }

        if(sprite2.state == 2) {
            int animID = 141 + ((sprite2.type & 31) % 6);
            this.bodyBatch.setIndex(animID);
            this.bodyBatch.setFrame(sprite2.links);
        }
        // Launch phase: the pre-launch group wraps the main sprite.
        else if(sprite2.state == 5) {
            // The group is built only while empty, so the launch tracks start once and are not
            // restarted every frame.
            if(preBatch.size() == 0) {
                this.preBatch.reset();
                this.preBatch.setTrack(183, 1);
                this.preBatch.add(this.sprite);
                int animID = 177 + ((sprite2.type & 31) % 6);
                this.bodyBatch.setTrack(animID, 1);
            }
            this.bodyBatch.update();
            this.preBatch.update();
        }
    
        // Stretch the vertical scale to close gaps to the neighbouring channels.
        if(AppContext.playerState.mode != 1) {
            // Multiplying by 4096 and shifting right by 12 returns the raw value unchanged while
            // its magnitude stays below 524288. Beyond that the multiply overflows int.
            int scaleX = (sprite2.scaleX * 4096) >> 12;
            int scaleY = (sprite2.scaleY * 4096) >> 12;

            int amplitude = SineTable.getRiseSpeed(AppContext.playerState);
            int halfSize = -(amplitude / 2);
            int size1 = (sprite2.scaleY * 4096) >> 12;

            // At unit scale this offset is -8 after the shift.
            int centerX = size1 * -8;
            centerX = SineTable.scaleAmplitude(sprite2.posY, AppContext.playerState) + (centerX >> 12);

            int frontY = amplitude * size1;
            frontY = frontY >> 12;

            if((sprite2.links & 1) != 0) {
                // Flag bit 1 is read as "a channel exists 12 slots later". index + 12 must be
                // inside channels or the lookup throws.
                Channel afterChild = AppContext.playerState.board[sprite2.index + 12];
                int childScale = (afterChild.scaleY * 4096) >> 12;

                int childX = halfSize * childScale;
                childX = SineTable.scaleAmplitude(afterChild.posY, AppContext.playerState) + (childX >> 12);

                int childY = amplitude * childScale;
                childY = childY >> 12;

                int diffX = childX - centerX;
                int minDiff = frontY / 2 + childY / 2;

                // Stretch only when the gap to the next channel is at least the two half heights,
                // that neighbour is at least as large, and this channel is below unit scale
                // (4096).
                if(diffX >= minDiff && childScale >= size1 && size1 < 4096) {
                    diffX = diffX - minDiff;
                    diffX = diffX << 1;
                    // A zero gap becomes 2 so the result is strictly above unit. With amplitude 64
                    // it gives (66 << 12) / 64 = 4224.
                    if(diffX == 0) {
                        diffX = 2;
                    }
                    diffX += amplitude;
                    // Scales are 4.12 fixed point. A zero amplitude here would throw
                    // ArithmeticException.
                    scaleY = (diffX << 12) / amplitude;
                }
            }
            if((sprite2.links & 2) != 0) {
                // Flag bit 2 likewise needs index - 12 to be zero or more.
                Channel beforeChild = AppContext.playerState.board[sprite2.index - 12];
                int childScale = (beforeChild.scaleY * 4096) >> 12;

                int childX = halfSize * childScale;
                childX = SineTable.scaleAmplitude(beforeChild.posY, AppContext.playerState) + (childX >> 12);

                int diffX = centerX - childX;

                // Stretch only when the previous channel is scaled above unit.
                if(diffX > amplitude && childScale > 4096) {
                    diffX = diffX - amplitude;
                    diffX = diffX << 1;
                    diffX += amplitude;
                    scaleY = (diffX << 12) / amplitude;
                }
            }
            this.mainBatch.setScale(scaleX, scaleY);
        }
        // Mode 1 always uses the unit scale.
        else {
            this.mainBatch.setScale(4096, 4096);
        }
    }

    public final void draw(DrawContext context, int x, int y) {
        x += super.x;
        y += super.y;
        // Flicker during the launch phase.
        if(sprite2.state == 5 && AppContext.playerState.tick % 2 == 0) {
            return;
        }
        this.mainBatch.draw(context, x, y);
        super.draw(context, x, y);
        if(sprite2.state == 2) {
            // frame / 2 % 4 steps through 0 to 3, one step every 2 frames. bodyBatch is not drawn
            // on 0, drawn once on 1 and 3, and drawn twice on 2.
            if(AppContext.playerState.tick / 2 % 4 != 0) {
                this.bodyBatch.draw(context, x, y);
            }

            if((AppContext.playerState.tick / 2 % 4) == 2) {
                this.bodyBatch.draw(context, x, y);
            }
        }
    }
}
