/**
 * Holds the midlet, scene downloader and platform launcher together with title, subtitle and
 * description text.
 */
public final class AppInfo {
   public GameMidlet display;
   public HttpDownloader sceneLoader;
   public PlatformLauncher platformLauncher;
   public String title;
   public String subtitle;
   public String description;
}
