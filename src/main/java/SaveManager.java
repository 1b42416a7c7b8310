public final class SaveManager {
    public int stateFlags;
    public int heldFlags;
    public int pressedFlags;
    public int optionFlags;
    public GameMidlet messageBuffer;

    public final boolean isHeld(int flag) {
        return (heldFlags & flag) != 0;
    }

    public final boolean isPressed(int flag) {
        return (pressedFlags & flag) != 0;
    }

    public final boolean isOptionSet(int bit) {
        // Takes a bit position, not a mask like isHeld and isPressed. Bit 3 tests the value 8.
        return (optionFlags & (1 << bit)) != 0;
    }

    public final void setMessage(String title, String body) {
        messageBuffer.setCommand(0, title);
        messageBuffer.setCommand(1, body);
    }

    public final boolean trySave() {
        // Only with option bit 0 set. It cycles settings row 0 and writes the key to command slot 0,
        // replacing any title from setMessage.
        if (isOptionSet(0)) {
            GameGlobals.savedGame.settings.add(0);
            messageBuffer.setCommand(0, currentSaveKey());
            return true;
        }
        return false;
    }

    public static String currentSaveKey() {
        // Settings row 0 (volume) must be a valid index into NoteLabels.labels.
        return NoteLabels.labels[GameGlobals.savedGame.settings.valueAt(0)];
    }
}
