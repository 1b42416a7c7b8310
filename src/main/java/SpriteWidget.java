/**
 * Widget wrapping one Sprite: it passes reset and bundle data through to the sprite and draws it
 * at the given offsets only while the sprite is visible.
 */
public abstract class SpriteWidget extends Widget
{
    public Sprite sprite;

    public SpriteWidget()
    {
        this.sprite = new Sprite();
        this.sprite.reset();
    }

    public void reset()
    {
        super.reset();
        this.sprite.reset();
    }

    public void setData(ResourceBundle bundle)
    {
        this.sprite.setData(bundle);
    }

    public void draw(DrawContext ctx, int offsetX, int offsetY)
    {
        if (this.sprite.visible)
        {
            this.sprite.draw(ctx, offsetX, offsetY);
        }
    }
}
