/**
 * Declares signatures only; each implementation defines the results.
 */
public interface GameHost {
   void setSequence(int index, ResourceBundle bundle);

   DrawContext getRenderer();

   void register(Object item);

   void unregister(Object item);

   int textWidth(String name);

   int currentTick();
}
