/**
 * Holds one play session's mutable state as public fields that other classes read and write
 * directly. LoadingScreen zeroes the per-round counters before play. BgmController reads mode,
 * difficulty and bonus and lowers remainingLives. The constructor allocates every array and fills
 * each object array with fresh instances, so callers can index any element without a null check.
 * Sizes are fixed: the per-cell arrays have 264 entries, columnShakes and landingY have 12, and
 * the two-entry arrays are indexed by 0 and 1.
 */
public final class GameState2 {
    public int status;
    public int stageLevel;
    /**
     * Three snapshots. LoadingScreen fills entries 1 and 2 through GameLogic.nextPiece and shows
     * them as previews 0 and 1.
     */
    public Snapshot[] pieces;
    public Channel[] board;
    public Channel[] targetCells;
    public EventLane[] savedBoard;
    public ListState listState;

    public boolean allClear;
    public boolean inputEnabled;
    public int turnState;
    public int lives;
    /** Key bits a script injects; DirectionInput.collectFlags takes them once. */
    public int eventFlags;
    public int colorCount;
    public boolean eventPending;
    public boolean inputLocked;
    public int gold;
    public boolean boardSwitched;
    public boolean scrolling;
    public int cursorX;
    public int cursorY;
    public int minGarbageChain;
    public int menuState;
    public int minGroupSize;
    public int frame;
    public int scrollX;
    public int flags;
    public int scrollSpeedX;
    public int scrollSpeedY;

    /**
     * Has two entries, zeroed by LoadingScreen together with garbageReserve and both rows of
     * slotTable.
     */
    public int[] pendingCounts;
    public int[] garbageReserve;
    public int[][] slotTable;
    public int phase;
    /** Frames played, counted by PlayStateMachine. */
    public int tick;
    public int waitFrames;
    public int activeCount;

    public int[] shadowRows;
    public int[] activeTiles;
    public int blockCount;
    public int fadeTarget;
    public int fadeStep;

    public int[] clearedByType;
    public int multiplier;
    public int baseScore;
    public int linkScore;
    public int damageTaken;
    public int coins;
    public int keys;
    public int items;
    public int chainY;
    /** Score, and the part of it already turned into garbage. */
    public int accumulated;
    public int itemCursor;
    public int lastAccumulated;
    public boolean hadPendingGarbage;
    public int dialogIndex;
    public int dialogLine;
    public int eventIndex;
    public int eventTimer;
    public int gridX;
    public int gridY;
    public int mapWidth;
    public int mapHeight;
    public int totalOffset;
    public int pendingDifficulty;
    public int camY;
    public int nextStage;
    public int randomSeed;
    public int lastAction;
    public int retryLimit;
    public int loadedFlags;
    public int pieceIndex;
    public byte[] pieceShapes;
    public int customPieceCount;
    public byte[] customPieces;
    public int[] values;
    public int[] chainPowers;
    public byte[][] colorTables;
    public int customColorCount;
    public int colorIndex;
    public Point2[] columnShakes;
    public Point2 boardShake;
    public Point2 subShake;
    public int optionFlags;
    public boolean offsetThisTurn;
    public int[] landingY;
    public Rect[] rects;
    public int pendingCount;
    public int[] pendingTiles;
    public boolean seMuted;
    public int voiceId;
    public boolean gaugeFull;
    public int dropCount;
    public int msgTimer;
    public int switchTarget;
    public boolean missionMode;
    public boolean debugMode;
    /**
     * BgmController.start plays its second channel only when this is 7.
     */
    public int mode;
    public int nextMode;
    /**
     * MelodyPlayer shows (playTime + 29) / 30, which rounds up: 30 gives 1 and 31 gives 2.
     */
    public int playTime;
    public int targetFrame;
    /**
     * Index into BgmController.phaseOffsets, so it must stay in 0..7. At 5 or 6, bonus is added to
     * the chosen frame.
     */
    public int difficulty;
    public int bonus;
    /**
     * Lowered by one each time BgmController's completion animation ends. MelodyPlayer.playSection
     * uses three times this value and this value minus 1 as a layout entry, so it expects at least
     * 1.
     */
    public int remainingLives;

    public int spawnX;
    public int spawnWidth;
    public int dropSpeed;
    public int dropAccel;
    public int gravity;
    public int lockCount;
    public int savedBlockCount;
    public int nextColumn;
    public boolean boardEmpty;
    /** The piece moved this frame, so the clear preview is redrawn. */
    public boolean pieceMoved;
    /** Fever is running. */
    public boolean feverActive;
    public int frameHit;
    public int frameEnd;
    public int timeUp;
    public int warnState;
    public int stepIndex;
    public int streak;
    public int playFrames;
    public int transitionId;
    public int chainCount;
    public int clearedCount;
    public int colorMask;
    public int lastColor;
    public int clearTotal;
    public int garbageCleared;
    public int fallingGarbageCleared;
    public int dropChainCount;
    public int chainScore;
    public int chainX;
    public int totalScore;
    public int roundScore;
    public int extraScore;
    public int savedSeed;
    public int targetPoints;
    public int currentTargetPoints;
    public int waitTicks;
    public boolean hasBonus;
    public int bonusCount;
    public boolean bonusDone;
    public boolean timerRunning;
    // Script-visible values.
    public int round;
    public int ticks;
    public int progress;
    public int health;
    public int maxHealth;
    public int bonusRate;
    public int maxItems;
    public int featureFlags;
    /** Quick drop: an injected bit 4 drops the piece at once. */
    public boolean quickDrop;
    public boolean hintsEnabled;
    public boolean locked;
    public int stock;

    /**
     * LoadingScreen clears its armed and elapsed counters and its first eight data entries.
     */
    public Position2 queuedGarbage;

    public GameState2() {
        pendingCounts = new int[2];
        garbageReserve = new int[2];
        // Two rows of six, matching the two entries of pendingCounts and garbageReserve.
        slotTable = new int[2][6];
        shadowRows = new int[4];
        // activeTiles, pendingTiles, board, savedBoard, targetCells and rects all have 264 entries.
        activeTiles = new int[264];
        clearedByType = new int[6];
        pieceShapes = new byte[16];
        customPieces = new byte[32];
        values = new int[5];
        chainPowers = new int[48];
        colorTables = new byte[4][256];
        landingY = new int[12];
        pendingTiles = new int[264];
        pieces = new Snapshot[3];
        for (int i = 0; i < pieces.length; i++) pieces[i] = new Snapshot();
        board = new Channel[264];
        savedBoard = new EventLane[264];
        targetCells = new Channel[264];
        rects = new Rect[264];
        // A single loop fills all four 264-entry object arrays. activeTiles and pendingTiles stay
        // all zero.
        for (int i = 0; i < 264; i++) {
            board[i] = new Channel();
            savedBoard[i] = new EventLane();
            targetCells[i] = new Channel();
            rects[i] = new Rect();
        }
        listState = new ListState();
        columnShakes = new Point2[12];
        for (int i = 0; i < columnShakes.length; i++) columnShakes[i] = new Point2();
        boardShake = new Point2();
        subShake = new Point2();
        queuedGarbage = new Position2();
    }
}
