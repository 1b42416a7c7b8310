/**
 * Declares host services for channel binding, rendering, fonts and text measurement.
 */
public interface GameHost {
   void setChannel(int index, ResourceBundle bundle);

   DrawContext getRenderer();

   void setGraphics(Object graphics);

   void setFont(Object font);

   int textWidth(String text);

   int fontHeight();
}
