public final class SaveManager {
    public int downKeys;
    public int newKeys;
    public int repeatKeys;
    public int softKeys;
    public GameMidlet midlet;

    public final boolean isHeld(int flag) {
        return (newKeys & flag) != 0;
    }

    public final boolean isPressed(int flag) {
        return (repeatKeys & flag) != 0;
    }

    public final boolean isOptionSet(int bit) {
        // Takes a bit position, not a mask like isHeld and isPressed. Bit 3 tests the value 8.
        return (softKeys & (1 << bit)) != 0;
    }

    public final void setMessage(String left, String right) {
        midlet.setCommand(0, left);
        midlet.setCommand(1, right);
    }

    public final boolean handleVolumeKey() {
        // Only with option bit 0 set. It cycles settings row 0 and writes the label to command slot 0,
        // replacing any left label from setMessage.
        if (isOptionSet(0)) {
            AppContext.savedGame.settings.add(0);
            midlet.setCommand(0, volumeLabel());
            return true;
        }
        return false;
    }

    public static String volumeLabel() {
        // Settings row 0 (volume) must be a valid index into NoteLabels.labels.
        return NoteLabels.labels[AppContext.savedGame.settings.valueAt(0)];
    }
}
