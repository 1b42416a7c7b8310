/*
 * Asks the platform to open a URL through the midlet and quits the game only when the platform
 * reports that the midlet must exit first; a URL the platform cannot handle is ignored.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class PlatformLauncher {
   private MIDlet midlet;
   private GameMidlet app;

   public PlatformLauncher(MIDlet midlet, GameMidlet app) {
      this.midlet = midlet;
      this.app = app;
   }

   public final void launchUrl(String url) {
      try {
         if (!this.midlet.platformRequest(url)) {
            return;
         }

         this.app.quit();
      } catch (ConnectionNotFoundException e) {
      }

   }
}
