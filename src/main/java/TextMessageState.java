/**
 * Screen layer for the message and hint text, the header and footer, the index text, the marker
 * and the timer, spread across five cells.
 */
public final class TextMessageState extends ChannelGroup {
    private RegionSprite header;
    private TextScroller messageBox;
    private RegionSprite footer;
    private TextScroller hintBox;
    private RegionSprite character;
    private ScoreDisplay timer;
    /**
     * Cell sizes in order: cell 0 holds the header and cell 1 the footer. Cell 2 holds the message
     * and hint boxes, cell 3 the character, index text and marker, and cell 4 the timer.
     */
    private static final int[] CELL_SIZES = new int[] {1, 1, 2, 3, 1};
    private RegionSprite indexText;
    private RegionSprite marker;

    public TextMessageState() {
        super(5, CELL_SIZES);
        this.header = new RegionSprite();
        this.messageBox = new TextScroller();
        this.hintBox = new TextScroller();
        this.footer = new RegionSprite();
        this.character = new RegionSprite();
        this.indexText = new RegionSprite();
        this.marker = new RegionSprite();
        this.timer = new ScoreDisplay();
    }

    /**
     * Rebuilds every element from the hud resources and attaches each one to its cell.
     * The layout is applied last, after all elements exist.
     */
    public final void init() {
        int timerPattern;
        ResourceBundle screen = AppContext.hudResources.screen;
        this.resetAll();
        this.header.setData(screen);
        this.header.setIndex(2);
        this.header.active = false;
        // Header mode depends on the course state: mode 0 at stage 4 uses header mode 0, any other
        // stage in mode 0 uses 1, and every non-zero courseState.mode uses 2.
        if(AppContext.courseState.mode == 0) {
            if(AppContext.courseState.mode != 0 || AppContext.courseState.stage != 4) {
                this.header.setFrame(1);
            }
            else {
                this.header.setFrame(0);
            }
        }
        else {
            this.header.setFrame(2);
        }

        this.cells[0].add(this.header);
        this.messageBox.reset();
        this.messageBox.setData(screen);
        this.messageBox.setIndex(10);
        this.messageBox.setColorScheme(1);
        // The message box sits at frame 2 in mode 0 and 3 otherwise.
        int position = 3;
        if(AppContext.courseState.mode == 0) {
            position = 2;
        }

        this.messageBox.setFrame(position);

        // Starts empty, so no text is shown until show supplies some.
        this.messageBox.setText(null);
        this.cells[2].add(this.messageBox);
        // The footer and hint box are prepared here but not attached; setMessageText attaches
        // them, so they only appear after setPage or select.
        this.footer.setData(screen);
        this.hintBox.reset();
        this.hintBox.setData(AppContext.hudResources.screen);
        this.hintBox.setIndex(10);
        this.hintBox.setColorScheme(0);
        this.hintBox.setFrame(1);

        this.hintBox.setText(null);
        this.character.setData(screen);
        this.character.setIndex(3);
        this.cells[3].add(this.character);
        this.indexText.setData(screen);
        this.indexText.setIndex(4);
        // The index text shows the frame matching the course level.
        this.indexText.setFrame(AppContext.courseState.level);
        this.indexText.active = false;
        this.cells[3].add(this.indexText);
        this.marker.setData(screen);
        this.marker.setIndex(11);
        this.marker.visible = false;
        this.cells[3].add(this.marker);
        this.timer.setData(screen);
        ScoreDisplay display = this.timer;
        // The timer uses pattern 6 in mode 0 and 7 otherwise, and starts from the player's
        // accumulated value.
        if(AppContext.courseState.mode == 0) {
            timerPattern = 6;
        }
        else {
            timerPattern = 7;
        }

        display.initSequence(timerPattern, 5, 0);
        this.timer.value = AppContext.playerState.accumulated;
        this.cells[4].add(this.timer);
        this.applyLayout();
    }

    public final void updateAll() {
        // The timer value is copied before the base update, so each frame draws the current
        // accumulated value.
        this.timer.value = AppContext.playerState.accumulated;
        super.updateAll();
    }

    public final void drawBack(DrawContext g) {
        // Only the header cell is drawn here.
        this.cells[0].render(g);
    }

    public final void setPage(int id) {
        // Group 17 plus the offset of 9 in setMessageText reads group 26.
        this.setMessageText(17, id);
    }

    public final void select(int id) {
        // The group is the course level, so level 16 reads group 25.
        this.setMessageText(AppContext.courseState.level, id);
    }

    private void setMessageText(int group, int id) {
        // The hint box and footer are detached first and attached again only after the new text is
        // set and the footer rebuilt.
        this.cells[2].remove(this.hintBox);
        this.cells[1].remove(this.footer);
        TextScroller scroller = this.hintBox;
        StringTable resources = AppContext.stringTable;
        // hint texts start at group 9
        group += 9;
        scroller.setText(resources.readString(group, id));
        this.hintBox.requestAdvance();
        this.cells[2].add(this.hintBox);
        // The footer is reset and rebuilt on every call: index 9, inactive, frame 0 in mode 0 and
        // 1 otherwise.
        this.footer.reset();
        this.footer.setIndex(9);
        this.footer.active = false;
        if(AppContext.courseState.mode == 0) {
            this.footer.setFrame(0);
        }
        else {
            this.footer.setFrame(1);
        }

        this.cells[1].add(this.footer);
    }

    public final void show(int section, int index) {
        TextScroller scroller = this.messageBox;
        StringTable resources = AppContext.stringTable;
        // each mode has its own block of text groups
        if(AppContext.courseState.mode == 0) {
            // For example, section 1 reads group 28 in mode 0 and group 35 otherwise.
            section += 27;
        }
        else {
            section += 34;
        }

        scroller.setText(resources.readString(section, index));
    }

    public final void close() {
        this.messageBox.setText(null);
    }

    public final boolean isMessageDone() {
        // Reports the message box's key-wait state, which update in PlayStateMachine uses to
        // dismiss a finished message.
        return this.messageBox.isKeyWaiting();
    }

    public final void finishMessage() {
        this.messageBox.clearKeyWait();
    }

    public final boolean isMessageVisible() {
        // Reports isWaiting of the message box; update in PlayStateMachine advances the message
        // when this is false.
        return this.messageBox.isWaiting();
    }

    public final void setMarkerVisible(boolean visible) {
        this.marker.visible = visible;
    }

    public final void flushMessage() {
        this.messageBox.requestAdvance();
    }

    public final void applyLayout() {
        // Hint and footer visibility follow courseState.visible. init calls this last, and it can
        // be called again when that flag changes.
        this.hintBox.visible = AppContext.courseState.visible;
        this.footer.visible = AppContext.courseState.visible;
    }
}
