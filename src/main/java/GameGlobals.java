// The same static holders as AppContext, under the name some files use
public final class GameGlobals extends AppContext
{
    private GameGlobals()
    {
    }
}
