/**
 * Effect sprite. Places a SpriteWidget at a screen position computed from its spec.
 */
public final class EffectSprite extends SpriteWidget {
    public Channel spec;

    public final void setData(ResourceBundle res) {
        super.setData(res);
    }

    public final void update() {
        // A missing spec, or a type of 0 or 7, hides the sprite.
        if (this.spec == null) {
            this.visible = false;
            return;
        }
        if (this.spec.type == 0 || this.spec.type == 7) {
            this.visible = false;
            return;
        }
        // The low five bits of type, taken mod 6, pick one of six indices from 135: type 9 gives
        // 138, and type 38 (low bits 6) gives 135.
        int index = 135 + ((this.spec.type & 31) % 6);
        this.sprite.setIndex(index);
        this.sprite.setFrame(this.spec.links);
        int scrollX = SineTable.getOriginX(AppContext.playerState);
        int scrollY = SineTable.getOriginY(AppContext.playerState);
        int px = SineTable.toPixels(this.spec.posX, AppContext.playerState) + scrollX;
        int py = SineTable.toPixels(this.spec.posY, AppContext.playerState) + scrollY;
        // Shifting left then right by 12 keeps the low 20 bits, sign-extended from bit 19.
        int sx = (this.spec.scaleX << 12) >> 12;
        int sy = (this.spec.scaleY << 12) >> 12;
        this.setPosition(px, py);
        this.sprite.setScale(sx, sy);
        this.sprite.markDone();
        this.visible = true;
    }

    public final void draw(DrawContext ctx, int offsetX, int offsetY) {
        // The widget's own x and y are added to the offsets before drawing.
        super.draw(ctx, offsetX + this.x, offsetY + this.y);
    }
}
