import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class PlatformLauncher {
   private MIDlet midlet;
   private GameMidlet callback;

   public PlatformLauncher(MIDlet midlet, GameMidlet displayCallback) {
      this.midlet = midlet;
      this.callback = displayCallback;
   }

   public final void launchUrl(String url) {
      try {
         // Quits only when platformRequest returns true. A ConnectionNotFoundException leaves the
         // app running.
         if (!this.midlet.platformRequest(url)) {
            return;
         }

         this.callback.quit();
      } catch (ConnectionNotFoundException var3) {
      }

   }
}
