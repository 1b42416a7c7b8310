/**
 * Player and stage state. The constructor fills every array and every object slot, so no element
 * starts null.
 */
public final class GameState2 {
    public int stageNo;
    public int stageLevel;
    public SequenceHolder[] inputs;
    public Voice[] voices;
    public SePhrase[] sePhrases;
    public Event[] events;
    public ListState listState;

    public boolean stageCleared;
    public boolean bossActive;
    public int score;
    public int lives;
    public int hp;
    public int mp;
    public boolean eventPending;
    public boolean inputLocked;
    public int speed;
    public int level;
    public int exp;
    public int gold;
    public boolean menuOpen;
    public boolean scrolling;
    public int cursorX;
    public int cursorY;
    public int pageIndex;
    public int menuState;
    public int timer;
    public int frame;
    public int scrollX;
    public int scrollY;
    public int scrollSpeedX;
    public int scrollSpeedY;

    public int[] pendingCounts;
    public int[] pendingFlags;
    public int[][] slotTable;
    public int phase;
    public int subPhase;
    public int waitFrames;
    public int retryCount;

    public int[] paramBuf;
    public int[] soundIds;
    public int fadeLevel;
    public int fadeTarget;
    public int fadeStep;

    public int[] weights;
    public int combo;
    public int comboTimer;
    public int damageDealt;
    public int damageTaken;
    public int coins;
    public int keys;
    public int items;
    public int weaponId;
    public int armorId;
    public int itemCursor;
    public int charIndex;
    public boolean saveRequested;
    public int dialogIndex;
    public int dialogLine;
    public int eventIndex;
    public int eventTimer;
    public int gridX;
    public int gridY;
    public int mapWidth;
    public int mapHeight;
    public int tileOffset;
    public int camX;
    public int camY;
    public int nextStage;
    public int randomSeed;
    public int lastAction;
    public int retryLimit;
    public int loadedFlags;
    public int saveIndex;
    public byte[] saveSlotBytes;
    public int nameLen;
    public byte[] nameBytes;
    public int[] stageRecords;
    public int[] tileAttributes;
    public byte[][] layerData;
    public int imageCount;
    public int spriteCount;
    public Point2[] points;
    public Point2 anchor;
    public Point2 offset;
    public int bgmId;
    public boolean bgmPlaying;
    public int[] channelVols;
    public Rect[] rects;
    public int rectCount;
    public int[] seFlags;
    public boolean seMuted;
    public int voiceId;
    public boolean voiceMuted;
    public int msgId;
    public int msgTimer;
    public int msgSpeed;
    public boolean needsSave;
    public boolean debugMode;
    /**
     * Mode 7 makes BgmController.play start its second channel.
     */
    public int mode;
    public int nextMode;
    /**
     * MelodyPlayer.computeDuration rounds this up to units of 30.
     */
    public int playTime;
    public int targetFrame;
    /**
     * Indexes BgmController's eight-entry phase table, so keep it in 0..7.
     */
    public int difficulty;
    public int bonus;
    /**
     * MelodyPlayer.playSection passes remainingLives - 1 on, so it should be at least 1 there. The
     * loading screen's pause path decrements it.
     */
    public int remainingLives;

    public Position2 counters;

    public GameState2() {
        pendingCounts = new int[2];
        pendingFlags = new int[2];
        slotTable = new int[2][6];
        paramBuf = new int[4];
        // soundIds, seFlags, voices, events, sePhrases and rects all have 264 entries.
        soundIds = new int[264];
        weights = new int[6];
        saveSlotBytes = new byte[16];
        nameBytes = new byte[32];
        stageRecords = new int[5];
        tileAttributes = new int[48];
        // Four rows of 256 bytes each.
        layerData = new byte[4][256];
        channelVols = new int[12];
        seFlags = new int[264];
        inputs = new SequenceHolder[3];
        for (int i = 0; i < inputs.length; i++) inputs[i] = new SequenceHolder();
        voices = new Voice[264];
        events = new Event[264];
        sePhrases = new SePhrase[264];
        rects = new Rect[264];
        // One loop fills four arrays, so each of them must hold at least 264 entries.
        for (int i = 0; i < 264; i++) {
            voices[i] = new Voice();
            events[i] = new Event();
            sePhrases[i] = new SePhrase();
            rects[i] = new Rect();
        }
        listState = new ListState();
        points = new Point2[12];
        for (int i = 0; i < points.length; i++) points[i] = new Point2();
        anchor = new Point2();
        offset = new Point2();
        counters = new Position2();
    }
}
