/**
 * Holds a 70-entry slot table and a 20-entry command buffer.
 */
public final class ResourceHolder {
   public final SlotTable phrases = new SlotTable(70);
   public final CommandBuffer commands = new CommandBuffer(20);

   public ResourceHolder(Placeholder owner) {
   }
}
