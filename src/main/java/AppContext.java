// Static holders for the application's subsystems
public class AppContext {

    public static GameMidlet app;
    /**
     * ConnectionDialog also reads the chosen option through this object and sets its soft-key
     * labels with it.
     */
    public static SaveManager connection;
    public static int lastKey;
    public static SceneStack sceneStack;
    public static CommandPlayer commandPlayer;
    /**
     * Scene table handed to SceneStack; initialize fills indices 0 to 9 of its 17 slots and leaves
     * the rest null.
     */
    private static Scene[] subScreens;
    public static ResourceLoader resourceLoader;
    public static Placeholder placeholder;
    public static RecordStorage[] recordStores;
    public static Renderer drawer;
    public static PhrasePlayer2 phrasePlayer;
    public static ChannelController menuManager;
    public static StateQuery keyHandler;
    public static Vibrator vibrator;
    public static ConnectionDialog connectionDialog;
    public static PlatformLauncher platformLauncher;
    public static HttpDownloader recordStore;
    public static Prefs netStatus;
    /**
     * Holds one context; ConnectionDialog draws through the Graphics in slot 0 of its context.
     */
    public static DrawContext[] drawContexts;
    public static GameHost graphicsHost;
    public static GameState savedGame;
    public static GameState2 playerState;
    public static CounterState courseState;
    public static StatusSender playBackground;
    public static StageScene nextPieces;
    public static TextMessageState messageLayer;
    public static MenuScene2 playField;
    public static PlayScreen gameScreen;
    public static GameScene playHud;
    public static TitleScene titleBackground;
    public static CursorMenuState titleLogo;
    public static GameScreen menuScreen;
    public static PanelSync menuText;
    public static HelpScreen noticeText;
    public static TitleScreen noticeFrame;
    public static GameResources hudResources;
    public static GameContext playResources;
    public static StringTable stringTable;
    public static Buffers stageScripts;
    public static ResourceHolder soundResources;
    public static MessageBox titleResources;
    public static RenderPipeline menuResources;
    public static boolean isPaused;
    public static ScriptInterpreter scriptInterpreter;
    /**
     * ConnectionDialog opens entry 6 in its launch state; this class never assigns the array.
     */
    public static String[] serverUrls;
    public static SequenceRunner listMenu;
    public static int drillState;

    /**
     * Builds the subsystems in dependency order. resourceLoader, graphicsHost and placeholder are
     * read here but not assigned, so they must be set by the time AppInitializer.initialize
     * returns. Everything that reads them is therefore built after that call.
     */
    public static void initialize(GameMidlet midlet) {
        app = midlet;
        drawer = new Renderer();
        netStatus = new Prefs();
        connection = new SaveManager();
        // Handed the midlet only after app is assigned above.
        connection.midlet = app;
        menuManager = new ChannelController();
        keyHandler = new KeyHandler();
        playerState = new GameState2();
        courseState = new CounterState();
        AppInitializer.initialize(midlet);
        commandPlayer = new CommandPlayer(resourceLoader);
        hudResources = new GameResources(graphicsHost, placeholder);
        playResources = new GameContext(graphicsHost, placeholder);
        titleResources = new MessageBox(graphicsHost, placeholder);
        menuResources = new RenderPipeline(graphicsHost, placeholder);
        stringTable = new StringTable(placeholder);
        stageScripts = new Buffers(placeholder);
        soundResources = new ResourceHolder(placeholder);
        // A single draw context, taken from graphicsHost's renderer and bound for 3D before any
        // scene is constructed.
        drawContexts = new DrawContext[1];
        drawContexts[0] = graphicsHost.getRenderer();
        drawContexts[0].bindGraphics3D();
        savedGame = new GameState();
        playBackground = new StatusSender();
        nextPieces = new StageScene();
        messageLayer = new TextMessageState();
        playField = new MenuScene2();
        gameScreen = new PlayScreen();
        playHud = new GameScene();
        new FpsCounter();
        new FixedChannelGroup();
        titleBackground = new TitleScene();
        titleLogo = new CursorMenuState();
        menuScreen = new GameScreen();
        menuText = new PanelSync();
        noticeText = new HelpScreen();
        noticeFrame = new TitleScreen();
        courseState.groupStack = new ObjectStack(180);
        scriptInterpreter = new ScriptInterpreter();
        subScreens = new Scene[17];
        // Slots 1 and 9 each get their own BasicScene instance.
        subScreens[1] = new BasicScene();
        subScreens[0] = new SceneLoader();
        subScreens[2] = new StateLoader();
        subScreens[3] = new SequenceScene();
        subScreens[4] = new GameFlowController();
        subScreens[5] = new LoadingScreen();
        subScreens[6] = new PlayStateMachine();
        subScreens[7] = new MenuScene();
        subScreens[8] = new NetworkScene();
        subScreens[9] = new BasicScene();
        // Created after every used slot is filled, so the stack starts from the complete table.
        sceneStack = new SceneStack(subScreens);
        isPaused = false;
    }

    /**
     * All members are static; the constructor is reachable only from subclasses and the package.
     */
    protected AppContext() {
    }
}
