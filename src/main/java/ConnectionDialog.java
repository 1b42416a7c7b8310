/*
 * Runs a network check dialog as a per-frame state machine. show stores a background image and
 * enters state 0. The host then calls isClosed every frame to advance and render to draw. Requests
 * go through host.sceneLoader, and handleResponse parses the reply to pick the next state: phase 0
 * settles registration, and phase 1 makes a second request to host.description. setState resets
 * the frame counter and sets the two soft-key labels, and the states read the chosen option back
 * through AppContext.connection.isOptionSet. getResult reports what phase 0 found.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConnectionDialog {
    private final AppInfo host;
    /**
     * Current step, 0 to 8; it indexes messageTable and softKeyTable and selects the branch taken
     * in isClosed and render.
     */
    private int state;
    /**
     * Frames since the last setState; render blinks state 1's text on it, and canProceed waits
     * until it passes 150.
     */
    private int frameCounter;
    /**
     * 0 while the dated request is pending, 1 once handleResponse has moved on to the request at
     * host.description.
     */
    private int phase;
    /**
     * Reply lines drawn in state 5; responseNote is the optional link that state 6 opens.
     */
    private String[] responseLines;
    private String responseNote;
    private int responseCode;
    /**
     * Up to ten lines from a phase 1 reply with code 0, drawn left-aligned in state 8.
     */
    private String[] updateLines;
    /**
     * Set in phase 0: true for code 400, false for codes below 100.
     */
    private boolean registered;
    /**
     * Reused by buildDateUrl on every request instead of allocating new objects.
     */
    private Date now;
    private Calendar calendar;
    /**
     * Background drawn under the dialog; null means a plain fill.
     */
    private Object overlay;
    /**
     * Indexed by state; states 5, 7 and 8 have no fixed text because they draw reply text or only
     * the background.
     */
    private static final String[][] messageTable = {
        new String[] {"★月額登録確認★", "", "このアプリを遊ぶためには", "ネットワークへの接続が", "必要になります。", "お客様の登録を確認するために", "ネットワークへの接続を行います。", "よろしいですか？"},
        new String[] {"★月額登録確認★", "", "登録状況確認中．．．"},
        new String[] {"★非会員★", "", "登録が確認されませんでした。", "体験版をお楽しみください。"},
        new String[] {"★バージョンアップ確認★", "", "最新のアプリがあります。", "バージョンアップをして", "再度起動してください。", "最新アプリをダウンロードしますか？"},
        new String[] {"★通信エラー★ ", "", "通信できません。", "制限設定、電波状態などを", "確認してください。"},
        null,
        new String[] {"サイトへ接続します。", "よろしいですか？"},
        null,
        null
    };
    // x, y, width and height offsets plus fill colour of each frame layer
    private static final int[][] layoutTable = {
        {-1, -1, 8, 8, 0x236E63},
        {-2, -2, 8, 8, 0xC1D0CD},
        {-1, -1, 6, 6, 0x7AB5A9},
        {0, 0, 4, 4, 0xC1D0CD}
    };
    // soft-key labels (command 0, command 1) of each state
    private static final String[][] softKeyTable = {
        {"はい", "いいえ"}, {"", ""}, {"", ""}, {"はい", "いいえ"}, {"ﾘﾄﾗｲ", "終了"},
        {"", "終了"}, {"はい", "いいえ"}, {"", ""}, {"", ""}
    };

    public ConnectionDialog(AppInfo host) {
        this.host = host;
        this.now = new Date();
        this.calendar = Calendar.getInstance();
    }

    /**
     * Must be called before the first isClosed: it stores the background and enters state 0, which
     * also sets that state's soft-key labels.
     */
    public final void show(Object obj) {
        overlay = obj;
        setState(0);
    }

    public final boolean isReady() {
        return true;
    }

    /**
     * Run from states 0 and 4: option 0 sends the request and waits in state 1, and option 1
     * quits; with neither set it does nothing and is called again next frame.
     */
    private void startRequest() {
        if (AppContext.connection.isOptionSet(0)) {
            host.sceneLoader.reset();
            host.sceneLoader.start2(buildUrl(), 512);
            setState(1);
        } else if (AppContext.connection.isOptionSet(1)) {
            host.display.quit();
        }
    }

    /**
     * Polled in state 1. Returns false while the loader runs and after any state change. It
     * returns true only for a phase 1 reply with code 1 when the user is not registered, which
     * closes the dialog.
     */
    private boolean handleResponse() {
        if (host.sceneLoader.isRunning()) return false;
        // Anything but HTTP 200 goes to state 4, whose option 0 retries through startRequest.
        if (host.sceneLoader.getResponseCode() != 200) {
            setState(4);
            host.sceneLoader.reset();
            return false;
        }
        try {
            // parse "code,line1/line2/...,note"
            responseLines = null;
            responseNote = null;
            responseCode = 32767;
            String body = new String(host.sceneLoader.getBody());
            // The body is split on commas with a limit of 3: code, slash-separated lines, optional
            // link.
            String[] parts = Strings.split(body, ",", 3);
            responseCode = Integer.parseInt(parts[0]);

            // Phase 0: codes below 100 mean not registered and 400 means registered; both switch
            // to phase 1 through state 7, which sends the next request. Code 210 goes to state 3,
            // and any other code shows the reply text.
            if (phase == 0) {
                if (responseCode < 100) {
                    registered = false;
                    phase = 1;
                    setState(7);
                    return false;
                }
                if (responseCode == 400) {
                    registered = true;
                    phase = 1;
                    setState(7);
                    return false;
                }
                if (responseCode == 210) {
                    setState(3);
                    return false;
                }
                responseLines = Strings.split(parts[1], "/", 6);
                if (parts.length > 2) responseNote = parts[2];
                setState(5);
                return false;
            } else {
                // Phase 1: code 0 shows update lines in state 8, and codes other than 0 and 1 show
                // the reply text. Code 1 goes to state 2 for a registered user, or falls through
                // to return true.
                if (responseCode == 0) {
                    updateLines = Strings.split(parts[1], "/", 10);
                    setState(8);
                    return false;
                }
                if (responseCode != 1) {
                    responseLines = Strings.split(parts[1], "/", 6);
                    if (parts.length > 2) responseNote = parts[2];
                    setState(5);
                    return false;
                }
                if (registered) {
                    setState(2);
                    return false;
                }
            }
        } catch (Throwable t) {
            setState(4);
            return false;
        } finally {
            // Runs on every path out of the try, so the loader is reset whether the reply was used
            // or rejected.
            host.sceneLoader.reset();
        }
        return true;
    }

    /**
     * Per-frame driver: ask, check the subscription, fetch the news, show the result. True once
     * the dialog is done; a failed or refused check never gets there.
     */
    public final boolean isClosed() {
        // Counted before dispatch, so the first frame after setState sees 1.
        frameCounter++;
        switch (state) {
            case 0: case 4:
                startRequest();
                break;
            case 1:
                return handleResponse();
            case 2:
                return canProceed(AppContext.connection.isHeld(130421));
            case 3:
                // Option 0 opens AppContext.serverUrls[6] through the platform launcher, and
                // option 1 quits.
                if (AppContext.connection.isOptionSet(0)) host.platformLauncher.launchUrl(AppContext.serverUrls[6]);
                else if (AppContext.connection.isOptionSet(1)) host.display.quit();
                break;
            case 5:
                // Option 0 moves on only when the reply carried a link. Option 1 closes the dialog
                // in phase 1 but quits the app in phase 0.
                if (responseNote != null && AppContext.connection.isOptionSet(0)) setState(6);
                else if (AppContext.connection.isOptionSet(1)) {
                    if (phase == 1) return true;
                    host.display.quit();
                }
                break;
            case 6:
                // Confirms the link: option 0 opens responseNote, and option 1 returns to the
                // message.
                if (AppContext.connection.isOptionSet(0)) host.platformLauncher.launchUrl(responseNote);
                else if (AppContext.connection.isOptionSet(1)) setState(5);
                break;
            case 7:
                // Sends the phase 1 request straight after handleResponse switched phase, with no
                // prompt.
                host.sceneLoader.start2(buildUrl(), 512);
                setState(1);
                break;
            case 8:
                // Once canProceed allows it, an unregistered user is done here; a registered one
                // passes through state 2 and must clear canProceed again.
                if (!canProceed(AppContext.connection.isHeld(130421))) break;
                if (!registered) return true;
                setState(2);
                break;
        }
        return false;
    }

    /**
     * True at once when Prefs.hasFlag is set. Otherwise it is true only while the key is held and
     * more than 150 frames have passed since the last state change, so a key already held on entry
     * cannot skip the screen.
     */
    private boolean canProceed(boolean enterHeld) {
        if (Prefs.hasFlag()) return true;
        if (enterHeld && frameCounter > 150) return true;
        return false;
    }

    public final void render() {
        // Without a background, the 240x240 area is filled with colour 0.
        if (overlay == null) {
            Renderer.fillRect(0, 0, 0, 240, 240);
        } else {
            // The background is drawn through the Graphics kept in slot 0 of the first draw
            // context.
            Graphics g = (Graphics) AppContext.drawContexts[0].context.slots[0];
            Image image = (Image) overlay;
            if (image != null) {
                g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        switch (state) {
            case 0:
            case 2: case 3: case 4: case 6:
                if (messageTable[state] == null) break;
                int lineH = Renderer.getFontHeight() + 1;
                int startY = textTopY(messageTable[state].length);
                drawFrame(messageTable[state].length);
                if (messageTable[state][0] != null && !"".equals(messageTable[state][0])) {
                    Renderer.drawText(0xFFFFFF, messageTable[state][0], 120, startY, Graphics.TOP | Graphics.HCENTER);
                }
                for (int i = 1; i < messageTable[state].length; i++) {
                    if (messageTable[state][i] != null && !"".equals(messageTable[state][i])) {
                        Renderer.drawText(0xFFFFFF, messageTable[state][i], 120, startY + i * lineH, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            case 1:
                drawFrame(messageTable[1].length);
                lineH = Renderer.getFontHeight() + 1;
                startY = textTopY(messageTable[1].length);
                if (messageTable[1][0] != null && !"".equals(messageTable[1][0])) {
                    Renderer.drawText(0xFFFFFF, messageTable[1][0], 120, startY, Graphics.TOP | Graphics.HCENTER);
                }
                // Blinks the status lines: they show while frameCounter mod 30 is below 22, so 22
                // of every 30 frames.
                if (frameCounter % 30 < 22) {
                    for (int i = 1; i < messageTable[1].length; i++) {
                        if (messageTable[1][i] != null && !"".equals(messageTable[1][i])) {
                            Renderer.drawText(0xFFFFFF, messageTable[1][i], 120, startY + i * lineH, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
                break;
            case 5:
                drawFrame(responseLines.length);
                lineH = Renderer.getFontHeight() + 1;
                startY = textTopY(responseLines.length);
                for (int i = 0; i < responseLines.length; i++) {
                    if (responseLines[i] != null && !"".equals(responseLines[i])) {
                        Renderer.drawText(0xFFFFFF, responseLines[i], 120, startY + i * lineH, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            // Update lines are left-aligned at x 14 inside the frame, unlike the centred states.
            case 8:
                drawFrame(updateLines.length);
                lineH = Renderer.getFontHeight() + 1;
                startY = textTopY(updateLines.length);
                for (int i = 0; i < updateLines.length; i++) {
                    if (updateLines[i] != null && !"".equals(updateLines[i])) {
                        Renderer.drawText(0xFFFFFF, updateLines[i], 14, startY + i * lineH, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
        }
    }

    /**
     * Top of a text block centred on y 120. With a line height of 16 and 8 lines, this is 120 -
     * 16*8/2 = 56.
     */
    private int textTopY(int lines) {
        int lineH = Renderer.getFontHeight() + 1;
        return 240 / 2 - lineH * lines / 2;
    }

    /**
     * Every state change restarts frameCounter and relabels the soft keys. In state 5 the first
     * label changes when a link exists, and the second changes in phase 1.
     */
    private void setState(int s) {
        frameCounter = 0;
        state = s;
        AppContext.connection.setMessage(s == 5 && responseNote != null ? "ｻｲﾄへ" : softKeyTable[s][0],
            s == 5 && phase == 1 ? "次へ" : softKeyTable[s][1]);
    }

    public final boolean getResult() { return registered; }

    /**
     * Phase 0 uses the dated URL and phase 1 uses host.description; any other phase gives null.
     */
    private String buildUrl() {
        if (phase == 0) {
            buildDateUrl();
            return buildDateUrl();
        }
        if (phase == 1) return host.description;
        return null;
    }

    /**
     * Builds host.title + "?date=" + (year*10000 + month*100 + day) + "&ver=" + host.subtitle,
     * which gives eight digits for a four-digit year.
     */
    private String buildDateUrl() {
        now.setTime(System.currentTimeMillis());
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0; the switch maps 0..11 to 1..12.
        switch (month) {
            case 0: month = 1; break;
            case 1: month = 2; break;
            case 2: month = 3; break;
            case 3: month = 4; break;
            case 4: month = 5; break;
            case 5: month = 6; break;
            case 6: month = 7; break;
            case 7: month = 8; break;
            case 8: month = 9; break;
            case 9: month = 10; break;
            case 10: month = 11; break;
            case 11: month = 12; break;
            default: break;
        }
        int dateYmd = year * 10000 + month * 100 + calendar.get(Calendar.DATE);
        return new StringBuffer(String.valueOf(host.title))
            .append("?date=").append(dateYmd)
            .append("&ver=").append(host.subtitle).toString();
    }

    /**
     * Draws the four layoutTable rectangles, each offset from a box at x 12 that is 216 wide and
     * lines+2 line heights tall, centred on y 120. With lineH 16 and 8 lines, the box is 160 high
     * at y 40. That is one line above the 56 that textTopY gives, so the text has a line of margin
     * at top and bottom.
     */
    private void drawFrame(int lines) {
        int lineH = Renderer.getFontHeight() + 1;
        int contentHeight = lineH * (lines + 2);
        int topY = (240 - contentHeight) / 2;
        for (int i = 0; i < 4; i++) {
            Renderer.fillRect(layoutTable[i][4],
                12 + layoutTable[i][0],
                topY + layoutTable[i][1],
                216 + layoutTable[i][2],
                contentHeight + layoutTable[i][3]);
        }
    }
}
