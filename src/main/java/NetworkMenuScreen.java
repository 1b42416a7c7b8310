public final class NetworkMenuScreen extends ChannelGroup {

    private Cursor2          messageBox;
    private OutlinedText[]   messageLabels;
    private OutlinedText[]   dateLabels;
    private PlainSpriteGroup[] dateRows;
    private OutlinedText[]   countLabels;
    private PlainSpriteGroup[] countRows;
    private OutlinedText     statusLabel;
    private PlainSpriteGroup statusRow;

    private static final String[] dateKindPrefixACC = {
        "[３れんさ]：",
        "[４れんさ]：",
        "[５れんさ]：",
        "[６れんさ]：",
        "[７れんさ]："};

    private static final String[][] menuMessages = {
        {"ネットワークに接続します","よろしいですか？"},
        {"通信中…"},
        {"タイムを送信しました。"},
        {"ネットワーク接続に","失敗しました"}};
    private static final int[][]    messageYs     = {{110,130},{120},{120},{110,130}};
    private static final int[]      itemCounts    = {2,1,1,2};

    private static final int[]    titleCodes    = {22,1,6};

    public NetworkMenuScreen() {
        super(3, titleCodes);
        messageBox  = new Cursor2();
        messageLabels = new OutlinedText[6];
        for (int i = 0; i < 6; i++) messageLabels[i] = new OutlinedText();

        dateLabels   = new OutlinedText[5];
        dateRows     = new PlainSpriteGroup[5];
        countLabels  = new OutlinedText[5];
        countRows    = new PlainSpriteGroup[5];
        for (int i = 0; i < 5; i++) {
            dateLabels[i]  = new OutlinedText();
            dateRows[i]    = new PlainSpriteGroup();
            countLabels[i] = new OutlinedText();
            countRows[i]   = new PlainSpriteGroup();
        }

        statusLabel = new OutlinedText();
        statusRow   = new PlainSpriteGroup();
    }

    public final void showMenu() {
        resetAll();
        messageBox.reset();
        ((Widget) messageBox).visible = false;
        cells[1].add(messageBox);
    }

    public final void refreshLabels() {
        boolean hasAny = false;
        for (int i = 0; i < 5; i++) {
            // prefix + formatted score
            dateLabels[i].text = new StringBuffer(String.valueOf(
                dateKindPrefixACC[i])).append(
                SaveData.formatTime(AppContext.accountInfo.settings.getScore(i))).toString();
            if (AppContext.accountInfo.settings.isCleared(i)) {
                countLabels[i].text = "未登録";
            } else {
                hasAny = true;
                countLabels[i].text = new StringBuffer().append(
                    AppContext.accountInfo.settings.records[i].elapsed).append("人中").append(
                    AppContext.accountInfo.settings.records[i].frame).append("位").toString();
            }
        }
        if (hasAny) {
            byte[] mb = AppContext.accountInfo.settings.metadata;
            int updated = ((mb[1] & 0xFF) << 8) | (mb[0] & 0xFF);
            statusLabel.text = new StringBuffer().append(updated)
                .append("/").append(mb[2] & 0xFF)
                .append("/").append(mb[3] & 0xFF)
                .append(" 更新").toString();
        } else {
            statusLabel.text = "未登録";
        }
    }

    public final void layoutRows() {
        ResourceBundle bundle = AppContext.statusScreen.bundle;
        byte[] bytes  = bundle.dataBlocks[13];
        byte[] labelBytes = bundle.dataBlocks[11];

        for (int i = 0; i < 5; i++) {
            dateLabels[i].reset();
            dateLabels[i].color = 0x80D4FF;
            dateLabels[i].outlined = true;
            dateLabels[i].fontId = 0x14;
            cells[0].add(dateLabels[i]);

            dateRows[i].reset();
            dateRows[i].setData(bundle);
            dateRows[i].setIndex(0x0f + (i & 1));
            dateRows[i].setReverse(false);
            ((Widget) dateRows[i]).active = true;
            dateRows[i].add(dateLabels[i]);
            RegionSprite.loadPosition(dateRows[i], bytes, 0);
            dateRows[i].y += i * 38;
            RegionSprite.loadRelativePosition(dateRows[i], labelBytes, 0);
            dateRows[i].x -= 120; dateRows[i].y -= 120;
            cells[0].add(dateRows[i]);

            countLabels[i].reset();
            countLabels[i].color = 0x80D4FF;
            countLabels[i].outlined = true;
            countLabels[i].fontId = 0x18;
            cells[0].add(countLabels[i]);

            countRows[i].reset();
            countRows[i].setData(bundle);
            countRows[i].setIndex(0x0f + (i & 1));
            countRows[i].setReverse(false);
            ((Widget) countRows[i]).active = true;
            countRows[i].add(countLabels[i]);
            RegionSprite.loadPosition(countRows[i], bytes, 0);
            countRows[i].y += i * 38;
            RegionSprite.loadRelativePosition(countRows[i], labelBytes, 1);
            countRows[i].x -= 120; countRows[i].y -= 120;
            cells[0].add(countRows[i]);
        }

        byte[] bytes2 = bundle.dataBlocks[14];
        statusLabel.reset();
        statusLabel.color = 0x80D4FF;
        statusLabel.outlined = true;
        statusLabel.fontId = 0x28;
        cells[0].add(statusLabel);

        statusRow.reset();
        statusRow.setData(bundle);
        statusRow.setIndex(0xc);
        ((Widget) statusRow).active = true;
        statusRow.setReverse(false);
        statusRow.add(statusLabel);
        RegionSprite.loadPosition(statusRow, bytes2, 0);
        cells[0].add(statusRow);

        refreshLabels();
    }

    public final void scrollRows() {
        statusRow.setReverse(true);
        statusRow.setFrame(statusRow.getFrameCount() - 1);
        statusRow.setPosition(0);
        for (int i = 0; i < 5; i++) {
            dateRows[i].setIndex(0x10 - (i & 1));
            dateRows[i].setReverse(true);
            ((Widget) dateRows[i]).active = true;
            dateRows[i].setFrame(dateRows[i].getFrameCount() - 1);
            countRows[i].setIndex(0x10 - (i & 1));
            countRows[i].setReverse(true);
            ((Widget) countRows[i]).active = true;
            countRows[i].setFrame(countRows[i].getFrameCount() - 1);
        }
    }

    public final void hideMessage() {
        cells[2].reset();
        ((Widget) messageBox).visible = false;
    }

    public final void showMessages(int kind) {
        ((Widget) messageBox).visible = true;
        messageBox.reset();
        cells[2].reset();
        for (int i = 0; i < itemCounts[kind]; i++) {
            messageLabels[i].reset();
            messageLabels[i].text = menuMessages[kind][i];
            messageLabels[i].color = 0xffffff;
            messageLabels[i].setPosition(120, messageYs[kind][i]);
            messageLabels[i].fontId = 0x03;
            messageLabels[i].outlined = true;
            cells[2].add(messageLabels[i]);
        }
    }

    public final void showItems(String[] items) {
        ((Widget) messageBox).visible = true;
        messageBox.setSize(208, items.length * 20 + 10);
        cells[2].reset();

        int top = 120 - 10 * (items.length - 1);
        for (int i = 0; i < items.length; i++) {
            messageLabels[i].reset();
            messageLabels[i].text = items[i];
            messageLabels[i].color = 0xffffff;
            messageLabels[i].setPosition(120, top + 20 * i);
            messageLabels[i].fontId = 0x03;
            messageLabels[i].outlined = true;
            cells[2].add(messageLabels[i]);
        }
    }
}
