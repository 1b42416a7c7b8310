/*
 * Builds a ranking screen inside a three-cell ChannelGroup. Cell 0 holds five rows of best times
 * and rank labels plus a status row, cell 1 the message box, and cell 2 the message text. showMenu
 * clears everything and adds the hidden box. layoutRows places the rows from layout blocks in
 * AppContext.menuResources.bundle and fills their text through refreshLabels, and scrollRows then
 * plays the rows backwards. showMessages and showItems put centred labels in cell 2 and show the
 * box; hideMessage clears them.
 */
import javax.microedition.lcdui.Graphics;

public final class NetworkMenuScreen extends ChannelGroup {

    /**
     * Box behind the message text; hidden until showMessages or showItems runs.
     */
    private Cursor2          messageBox;
    private OutlinedText[]   messageLabels;
    private OutlinedText[]   timeLabels;
    private PlainSpriteGroup[] timeRows;
    private OutlinedText[]   rankLabels;
    private PlainSpriteGroup[] rankRows;
    private OutlinedText     statusLabel;
    private PlainSpriteGroup statusRow;

    /**
     * One prefix per ranking row, matching the five rows built in layoutRows.
     */
    private static final String[] chainPrefixes = {
        "[３れんさ]：",
        "[４れんさ]：",
        "[５れんさ]：",
        "[６れんさ]：",
        "[７れんさ]："};

    /**
     * Indexed by the kind passed to showMessages; messageYs and itemCounts give each kind's line y
     * positions and line count.
     */
    private static final String[][] menuMessages = {
        {"ネットワークに接続します","よろしいですか？"},
        {"通信中…"},
        {"タイムを送信しました。"},
        {"ネットワーク接続に","失敗しました"}};
    private static final int[][]    messageYs     = {{110,130},{120},{120},{110,130}};
    private static final int[]      itemCounts    = {2,1,1,2};

    /**
     * One entry for each of the three cells passed to the superclass.
     */
    private static final int[]    cellSizes     = {22,1,6};

    public NetworkMenuScreen() {
        super(3, cellSizes);
        messageBox  = new Cursor2();
        // Six labels are shared by showMessages and showItems, so showItems takes at most six
        // items.
        messageLabels = new OutlinedText[6];
        for (int i = 0; i < 6; i++) messageLabels[i] = new OutlinedText();

        timeLabels   = new OutlinedText[5];
        timeRows     = new PlainSpriteGroup[5];
        rankLabels   = new OutlinedText[5];
        rankRows     = new PlainSpriteGroup[5];
        for (int i = 0; i < 5; i++) {
            timeLabels[i]  = new OutlinedText();
            timeRows[i]    = new PlainSpriteGroup();
            rankLabels[i]  = new OutlinedText();
            rankRows[i]    = new PlainSpriteGroup();
        }

        statusLabel = new OutlinedText();
        statusRow   = new PlainSpriteGroup();
    }

    /**
     * Clears every cell and adds the hidden message box to cell 1.
     */
    public final void showMenu() {
        resetAll();
        messageBox.reset();
        messageBox.visible = false;
        cells[1].add(messageBox);
    }

    public final void refreshLabels() {
        boolean hasAny = false;
        for (int i = 0; i < 5; i++) {
            // prefix + formatted score
            timeLabels[i].text = new StringBuffer(String.valueOf(
                chainPrefixes[i])).append(
                SaveData.formatTime(AppContext.savedGame.ranking.getBestTime(i))).toString();
            // Unsent rows show the placeholder text; any sent row sets hasAny, so the update date
            // is shown.
            if (AppContext.savedGame.ranking.isUnsent(i)) {
                rankLabels[i].text = "未登録";
            } else {
                hasAny = true;
                rankLabels[i].text = new StringBuffer().append(
                    AppContext.savedGame.ranking.records[i].elapsed).append("人中").append(
                    AppContext.savedGame.ranking.records[i].frame).append("位").toString();
            }
        }
        if (hasAny) {
            byte[] mb = AppContext.savedGame.ranking.date;
            // The year is stored low byte first in bytes 0 and 1, followed by bytes 2 and 3.
            // Masking with 0xFF reads them unsigned, so bytes 0x34, 0x12 give 0x1234 = 4660.
            int year = ((mb[1] & 0xFF) << 8) | (mb[0] & 0xFF);
            statusLabel.text = new StringBuffer().append(year)
                .append("/").append(mb[2] & 0xFF)
                .append("/").append(mb[3] & 0xFF)
                .append(" 更新").toString();
        } else {
            statusLabel.text = "未登録";
        }
    }

    /**
     * Positions come from data blocks 13 (rows), 11 (label offsets) and 14 (status row) of the
     * menu bundle.
     */
    public final void layoutRows() {
        ResourceBundle bundle = AppContext.menuResources.bundle;
        byte[] rowLayout  = bundle.dataBlocks[13];
        byte[] labelLayout = bundle.dataBlocks[11];

        for (int i = 0; i < 5; i++) {
            timeLabels[i].reset();
            timeLabels[i].color = 0x80D4FF;
            timeLabels[i].outlined = true;
            timeLabels[i].anchor = Graphics.TOP | Graphics.LEFT;
            // Each label goes into cell 0 and is also added as a child of its row.
            cells[0].add(timeLabels[i]);

            timeRows[i].reset();
            timeRows[i].setData(bundle);
            // Even rows use index 0x0f and odd rows 0x10, so the row graphic alternates.
            timeRows[i].setIndex(0x0f + (i & 1));
            timeRows[i].setReverse(false);
            timeRows[i].active = true;
            timeRows[i].add(timeLabels[i]);
            // Rows sit 38 pixels apart from the block 13 base. Time labels take offset entry 0 and
            // rank labels entry 1, then both rows are moved back by 120 on each axis.
            RegionSprite.loadPosition(timeRows[i], rowLayout, 0);
            timeRows[i].y += i * 38;
            RegionSprite.loadRelativePosition(timeRows[i], labelLayout, 0);
            timeRows[i].x -= 120; timeRows[i].y -= 120;
            cells[0].add(timeRows[i]);

            rankLabels[i].reset();
            rankLabels[i].color = 0x80D4FF;
            rankLabels[i].outlined = true;
            rankLabels[i].anchor = Graphics.TOP | Graphics.RIGHT;
            cells[0].add(rankLabels[i]);

            rankRows[i].reset();
            rankRows[i].setData(bundle);
            rankRows[i].setIndex(0x0f + (i & 1));
            rankRows[i].setReverse(false);
            rankRows[i].active = true;
            rankRows[i].add(rankLabels[i]);
            RegionSprite.loadPosition(rankRows[i], rowLayout, 0);
            rankRows[i].y += i * 38;
            RegionSprite.loadRelativePosition(rankRows[i], labelLayout, 1);
            rankRows[i].x -= 120; rankRows[i].y -= 120;
            cells[0].add(rankRows[i]);
        }

        byte[] statusLayout = bundle.dataBlocks[14];
        statusLabel.reset();
        statusLabel.color = 0x80D4FF;
        statusLabel.outlined = true;
        statusLabel.anchor = Graphics.BOTTOM | Graphics.RIGHT;
        cells[0].add(statusLabel);

        statusRow.reset();
        statusRow.setData(bundle);
        statusRow.setIndex(0xc);
        statusRow.active = true;
        statusRow.setReverse(false);
        statusRow.add(statusLabel);
        RegionSprite.loadPosition(statusRow, statusLayout, 0);
        cells[0].add(statusRow);

        // Fills the label text last, after the resets above.
        refreshLabels();
    }

    /**
     * Plays the rows backwards from their last frame, with the index parity swapped: 0x10 for even
     * rows and 0x0f for odd ones.
     */
    public final void scrollRows() {
        statusRow.setReverse(true);
        statusRow.setFrame(statusRow.getFrameCount() - 1);
        statusRow.setPosition(0);
        for (int i = 0; i < 5; i++) {
            timeRows[i].setIndex(0x10 - (i & 1));
            timeRows[i].setReverse(true);
            timeRows[i].active = true;
            timeRows[i].setFrame(timeRows[i].getFrameCount() - 1);
            rankRows[i].setIndex(0x10 - (i & 1));
            rankRows[i].setReverse(true);
            rankRows[i].active = true;
            rankRows[i].setFrame(rankRows[i].getFrameCount() - 1);
        }
    }

    public final void hideMessage() {
        cells[2].reset();
        messageBox.visible = false;
    }

    /**
     * kind 0 to 3 selects lines from menuMessages, placed at fixed y positions and centred at x
     * 120.
     */
    public final void showMessages(int kind) {
        messageBox.visible = true;
        messageBox.reset();
        cells[2].reset();
        for (int i = 0; i < itemCounts[kind]; i++) {
            messageLabels[i].reset();
            messageLabels[i].text = menuMessages[kind][i];
            messageLabels[i].color = 0xffffff;
            messageLabels[i].setPosition(120, messageYs[kind][i]);
            messageLabels[i].anchor = Graphics.HCENTER | Graphics.VCENTER;
            messageLabels[i].outlined = true;
            cells[2].add(messageLabels[i]);
        }
    }

    /**
     * The box is 20 pixels per item plus 10, and the lines sit 20 apart, centred on y 120. For
     * three items the top is 120 - 20 = 100, so the lines go at 100, 120 and 140 in a 70-pixel
     * box.
     */
    public final void showItems(String[] items) {
        messageBox.visible = true;
        messageBox.setSize(208, items.length * 20 + 10);
        cells[2].reset();

        int top = 120 - 10 * (items.length - 1);
        for (int i = 0; i < items.length; i++) {
            messageLabels[i].reset();
            messageLabels[i].text = items[i];
            messageLabels[i].color = 0xffffff;
            messageLabels[i].setPosition(120, top + 20 * i);
            messageLabels[i].anchor = Graphics.HCENTER | Graphics.VCENTER;
            messageLabels[i].outlined = true;
            cells[2].add(messageLabels[i]);
        }
    }
}
