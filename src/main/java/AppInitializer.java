import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

// 앱 시작 시 전역 객체 초기화

public final class AppInitializer extends AppContext
{
    protected AppInitializer()
    {
    }

    /**
     * Order matters: the URLs, soundPlayer and recordStore must exist before AppInfo reads them.
     */
    public static void initialize(
        GameMidlet midlet)
    {
        // 1. URL 초기화
        serverUrls = new String[7];
        // When the descriptor property is set, slots 0, 3 and 4 are its value plus a fixed suffix;
        // otherwise fixed full URLs are used.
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

        // Slot 1 is the page menu item 4 opens in GameFlowController.
        serverUrls[1] =
            "http://y.portal.example/-/from-prepuyo7school-to-top/";
        serverUrls[5] =
            "http://y.portal.example/-/from-prepuyo7school-to-camp7/";
        serverUrls[6] =
            "http://portal.example/-/from-puyopuyo7_school-to-appli/";
        // getAppProperty returns null when the descriptor lacks the property, so slot 2 and the
        // subtitle can be null.
        serverUrls[2] =
            ((GameMidlet) midlet)
                .getAppProperty("APP-VERSION");

        // 3. Vibrator 초기화
        dataScreen =
            new Vibrator(
                Display.getDisplay(
                    (MIDlet) midlet));

        // 4. PhrasePlayer2 초기화
        inputHandler =
            new PhrasePlayer2();

        // 5. GraphicsHost 초기화
        GameHost graphicsHost =
            new FontSurface();
        sceneFactory = graphicsHost;
        graphicsHost.setGraphics(midlet.graphics);
        // Small system font with style 0 (plain).
        Font f =
            Font
                .getFont(
                    Font.FACE_SYSTEM, 0,
                    Font.SIZE_SMALL);
        sceneFactory.setFont(f);

        // 6. 스테이지 슬롯 생성
        stages = new RecordStorage[2];
        int si = 0;
        while (si < 2)
        {
            stages[si] = new RecordStorage(si);
            si++;
        }

        timer = new Placeholder();

        // Resources are looked up relative to the MIDlet's class.
        preferences = new ResourceLoader(
            ((Object) midlet).getClass());

        soundPlayer = new PlatformLauncher(
            (MIDlet) midlet, midlet);

        recordStore = new HttpDownloader();

        // 7. 접속 정보 구성
        AppInfo appInfo = new AppInfo();
        appInfo.platformLauncher = soundPlayer;
        appInfo.sceneLoader = recordStore;
        appInfo.display = midlet;
        // Title, description and subtitle take slots 0, 3 and 2.
        appInfo.title = serverUrls[0];
        appInfo.description = serverUrls[3];
        appInfo.subtitle = serverUrls[2];
        connectionDialog =
            new ConnectionDialog(appInfo);

        audioPlayer = new EmptyView();
    }
}
