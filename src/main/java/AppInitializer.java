/*
 * Builds the app-wide objects held in AppContext once at startup, from the running MIDlet. It
 * fills a seven-entry server URL table, then creates the vibrator, phrase player, font surface,
 * two record slots, resource loader, platform launcher and HTTP downloader. Last, it builds an
 * AppInfo from those objects and wraps it in a ConnectionDialog, then leaves listMenu as an empty
 * view.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

// 앱 시작 시 전역 객체 초기화

public final class AppInitializer extends AppContext
{
    protected AppInitializer()
    {
    }

    /**
     * Order matters: the URLs, platformLauncher and recordStore must exist before AppInfo reads them.
     */
    public static void initialize(
        GameMidlet midlet)
    {
        // 1. URL 초기화
        serverUrls = new String[7];
        // When the descriptor supplies a base URL attribute, entries 0, 3 and 4 are that value
        // plus fixed suffixes; otherwise they use fixed defaults.
        if (((GameMidlet) midlet)
            .getAppProperty("AGES-MNT-URL") != null)
        {
            // JAD 속성의 기본 URL로 구성
            serverUrls[0] =
                new StringBuffer(
                    String.valueOf(
                        ((GameMidlet) midlet)
                            .getAppProperty(
                                "AGES-MNT-URL")))
                    .append(
                        "puyopuyo7_school")
                    .append(".certification_vc")
                    .toString();
            serverUrls[3] =
                new StringBuffer(
                    String.valueOf(
                        ((GameMidlet) midlet)
                            .getAppProperty(
                                "AGES-MNT-URL")))
                    .append(
                        "puyopuyo7_school")
                    .append(".applinews")
                    .toString();
            serverUrls[4] =
                new StringBuffer(
                    String.valueOf(
                        ((GameMidlet) midlet)
                            .getAppProperty(
                                "AGES-MNT-URL")))
                    .append(
                        "puyopuyo7_school")
                    .append(".ul")
                    .toString();
        }
        else
        {
            // 고정 URL
            serverUrls[0] =
                "http://y.portal.example/puyopuyo7_school.certification_vc";
            serverUrls[3] =
                "http://y.portal.example/puyopuyo7_school.applinews";
            serverUrls[4] =
                "http://y.portal.example/puyopuyo7_school.ul";
        }

        // Entries 1, 5 and 6 are the same in both cases.
        serverUrls[1] =
            "http://y.portal.example/-/from-prepuyo7school-to-top/";
        serverUrls[5] =
            "http://y.portal.example/-/from-prepuyo7school-to-camp7/";
        serverUrls[6] =
            "http://portal.example/-/from-puyopuyo7_school-to-appli/";
        // Entry 2 is the APP-VERSION attribute and is null if the descriptor lacks it; it reaches
        // AppInfo as the subtitle.
        serverUrls[2] =
            ((GameMidlet) midlet)
                .getAppProperty("APP-VERSION");

        // 3. Vibrator 초기화
        vibrator =
            new Vibrator(
                Display.getDisplay(
                    midlet));

        // 4. PhrasePlayer2 초기화
        phrasePlayer =
            new PhrasePlayer2();

        // 5. GraphicsHost 초기화
        graphicsHost =
            new FontSurface();
        // Text drawing goes through the MIDlet's own graphics object.
        graphicsHost.setGraphics(midlet.graphics);
        // Small plain system font.
        Font f =
            Font
                .getFont(
                    Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);
        graphicsHost.setFont(f);

        // 6. 스테이지 슬롯 생성
        recordStores = new RecordStorage[2];
        // Each slot receives its own index, 0 or 1, as its constructor argument.
        int si = 0;
        while (si < 2)
        {
            recordStores[si] = new RecordStorage(si);
            si++;
        }

        placeholder = new Placeholder();

        resourceLoader = new ResourceLoader(
            midlet.getClass());

        platformLauncher = new PlatformLauncher(
            midlet, midlet);

        // The recordStore field holds the HTTP downloader, and AppInfo receives it as sceneLoader.
        recordStore = new HttpDownloader();

        // 7. 접속 정보 구성
        AppInfo appInfo = new AppInfo();
        appInfo.platformLauncher = platformLauncher;
        appInfo.sceneLoader = recordStore;
        appInfo.display = midlet;
        // AppInfo gets URL entry 0 as title, entry 3 as description and the version string as
        // subtitle.
        appInfo.title = serverUrls[0];
        appInfo.description = serverUrls[3];
        appInfo.subtitle = serverUrls[2];
        connectionDialog =
            new ConnectionDialog(appInfo);

        listMenu = new EmptyView();
    }
}
