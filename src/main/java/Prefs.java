/**
 * Static wrappers that send a key/value pair and read a pressed state through
 * AppContext.connection.
 */
public final class Prefs {
    public static void putString(String key, String value) {
        AppContext.connection.setMessage(key, value);
    }

    /**
     * Same check as KeyHandler.isConfirmPressed.
     */
    public static boolean hasFlag() {
        return AppContext.connection.isPressed(68640);
    }
}
