public abstract class ChannelHolder implements GameHost {
    public final Object[] slots;
    /** Resource bundles by channel index. */
    private final ResourceBundle[] channels;

    ChannelHolder(int slotCount, int channelCount) {
        slots = new Object[1];
        // There are six channels, so setChannel accepts indices 0 to 5.
        channels = new ResourceBundle[6];
    }

    public final void setGraphics(Object value) {
        slots[0] = value;
    }

    public final void setChannel(int index, ResourceBundle resource) {
        channels[index] = resource;
    }
}
