/**
 * Per-course and per-stage values shared by the menus, the play scenes, the board logic and the
 * stage scripts (AppContext.courseState).
 */
public final class CounterState {
    // Course chosen in the menu: main-menu row (0 list A, 1 practice, ...), list row, course level
    // (list base + row; 16 is the time attack) and the stage script index in /f2.
    public int mode;
    public int stage;
    public int level;
    public int frame;
    // Stage index within the course, its total (SetExamNum) and the practice sub-state.
    public int index;
    public int total;
    public int subState;
    // Play time in ms, and the end of the stage (script ExitTutorial or a skip).
    public int timeMs;
    public boolean stageEnded;
    public boolean paused;
    // Item display (SetItemDisp) and the arrow style of the stage scripts.
    public boolean visible;
    public int style;
    // Board rules: game type (SetInitMode 1-3), first garbage tier, random seed.
    public int gameType;
    public int garbageTier;
    public int seed;
    public boolean inputLocked;
    // Offsets made in the current chain (at most 7) and the attack state.
    public int offsetCount;
    public int state;
    public int direction;
    // Group search over the 264 board cells.
    public final int[] visited = new int[264];
    public ObjectStack groupStack;
    public int groupSize;
    // Cleared when a course starts or at boot; nothing reads them.
    public int offsetA;
    public int offsetB;
    public int offsetC;
    public int originX;
    public int originY;
    public int deltaX;
    public int deltaY;
    public int ticks;
}
