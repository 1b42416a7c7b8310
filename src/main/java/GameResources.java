public final class GameResources
{
    public final SlotTable timers;
    public final CommandBuffer input;
    public final ResourceBundle screen;
    public final TileLayer ui;
    public final ResourceByteLoader hud;
    public final ObjectTable sprites;

    public GameResources(GameHost host, Placeholder ph)
    {
        this.timers = new SlotTable(27);
        this.input = new CommandBuffer(16);
        this.screen = new ResourceBundle(6, 12, 9);
        // These three come from screen, so screen must be built first.
        this.ui = this.screen.createTileLayer();
        this.hud = this.screen.createByteLoader();
        this.sprites = this.screen.createObjectTable();
        host.setSequence(3, this.screen);
    }

    public final void releaseAll()
    {
        this.hud.flush();
        this.ui.flush();
        this.sprites.flush();
        this.timers.clearAll();
        // Runs only after every holder above has been released.
        System.gc();
    }
}
