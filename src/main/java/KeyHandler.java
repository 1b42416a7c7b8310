/**
 * Answers input queries from AppContext.connection: direction gives -1, 1 or 0 for axis 0 or 1,
 * testing the negative key first so holding both gives -1, and any other axis gives 0. acceptMove
 * and acceptConfirm play a sound effect and always return true.
 */
public final class KeyHandler implements StateQuery {
    public final boolean acceptMove() {
        AppContext.phrasePlayer.playSe(106);
        return true;
    }

    public final boolean isConfirmPressed() {
        return AppContext.connection.isPressed(68640);
    }

    public final boolean acceptConfirm() {
        AppContext.phrasePlayer.playSe(105);
        return true;
    }

    public final int direction(int axis) {
        if (axis == 0) {
            if (AppContext.connection.isHeld(16400)) {
                return -1;
            }
            if (AppContext.connection.isHeld(32832)) {
                return 1;
            }
        } else if (axis == 1) {
            if (AppContext.connection.isHeld(4100)) {
                return -1;
            }
            if (AppContext.connection.isHeld(8448)) {
                return 1;
            }
        }
        return 0;
    }
}
