/**
 * Creates and keeps one SlotTable built with 52 and one CommandBuffer built with 3.
 */
public final class Buffers {
    public final SlotTable buffer;
    public final CommandBuffer commands;

    public Buffers(final Placeholder placeholder) {
        this.buffer = new SlotTable(52);
        this.commands = new CommandBuffer(3);
    }
}
