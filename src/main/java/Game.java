// The same static holders as AppContext, under the name some files use
public final class Game extends AppContext
{
    private Game()
    {
    }
}
