import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A list-A stage played from the title with the keys: the piece moves, turns, soft-drops
 * and lands, the next pieces come on, groups pop, the score rises, the stage clears and its end
 * menu offers retry and back to the menu. The helpers are shared by the other job tests.
 */
public class PlayJobTest {
    /** Starts the game and answers the licence dialog and the non-member notice up to the title. */
    static void toTitle() throws Exception {
        Emulator.startGame(Emulator.portal());
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.sceneStack != null && AppContext.sceneStack.peek() instanceof SceneLoader;
            }
        }, 10000));
        Emulator.sleep(500);
        Emulator.soft(0);
        for (int i = 0; i < 40 && !(scene() instanceof SequenceScene); i++) {
            Emulator.key('5');
        }
        assertTrue(AppContext.isPaused);
    }

    /** From the title: the main menu, then the row of the given main-menu list, then stage row. */
    static void startStage(int list, int row) {
        waitScene(SequenceScene.class);
        Emulator.sleep(1000);
        Emulator.key('5');
        waitScene(GameFlowController.class);
        Emulator.sleep(1500);
        menuRow(list);
        Emulator.sleep(1000);
        menuRow(row);
        assertTrue(waitTurn());
    }

    /** Moves the menu cursor down to the row once the menu takes keys, and confirms it. */
    static void menuRow(int row) {
        while (AppContext.menuManager.positions[1] != row) {
            menuKey('8');
        }
        menuKey('5');
    }

    static void menuKey(int key) {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.menuManager.state == 0;
            }
        }, 3000);
        Emulator.key(key);
    }

    /** The current scene, or null between the pop and the push of a scene change. */
    static Object scene() {
        try {
            return AppContext.sceneStack.peek();
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    static void waitScene(final Class<?> type) {
        assertTrue(type.getName(), Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return type.isInstance(scene());
            }
        }, 15000));
    }

    /** The longest chain seen while waiting for a turn. */
    static int maxChain;

    /** Waits for a piece under the player's control (turn state 8); false once the stage is decided. */
    static boolean waitTurn() {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                GameState2 state = AppContext.playerState;
                maxChain = Math.max(maxChain, state.chainCount);
                return scene() instanceof PlayStateMachine && (state.turnState == 8 || (state.status & 5) != 0);
            }
        }, 15000) && AppContext.playerState.turnState == 8;
    }

    static int cell(int col, int row) {
        return AppContext.playerState.board[row * 12 + col].type & 127;
    }

    /** The number of filled cells on the board. */
    static int boardCells() {
        int n = 0;
        for (int i = 36; i < 180; i++) {
            n += cell(i % 12, i / 12) != 0 && cell(i % 12, i / 12) != 7 ? 1 : 0;
        }
        return n;
    }

    /** The board's cells by column and row (walls 7), or a copy of such a board, for the move search. */
    private static int[][] board(int[][] from) {
        int[][] board = new int[8][16];
        for (int i = 0; i < 128; i++) {
            board[i % 8][i / 8] = from == null ? cell(i % 8, i / 8) : from[i % 8][i / 8];
        }
        return board;
    }

    /** Lets a cell fall into a column of the board; returns its row, 2 or less if the column is full. */
    private static int put(int[][] board, int col, int colour) {
        int row = 2;
        while (board[col][row + 1] == 0) {
            row++;
        }
        board[col][row] = colour;
        return row;
    }

    /** Pops every group of 4 or more (rows 3-14) and lets the rest fall, link by link; the chain length. */
    private static int chain(int[][] board) {
        for (int links = 0;; links++) {
            boolean popped = false;
            for (int i = 24; i < 120; i++) {
                int[] group = new int[96];
                int size = board[i % 8][i / 8] > 0 && board[i % 8][i / 8] < 7 ? flood(board, i, board[i % 8][i / 8], group, 0) : 0;
                for (int k = 0; size >= 4 && k < size; k++) {
                    board[group[k] % 8][group[k] / 8] = 0;
                }
                popped |= size >= 4;
            }
            for (int col = 1; col < 7; col++) {
                for (int row = 14, to = 14; row >= 0; row--) {
                    int colour = Math.abs(board[col][row]);
                    board[col][row] = 0;
                    board[col][colour != 0 ? to-- : to] = colour;
                }
            }
            if (!popped) {
                return links;
            }
        }
    }

    /** Marks (-colour) and lists the group of a colour at cell i in rows 3-14; returns its size. */
    private static int flood(int[][] board, int i, int colour, int[] group, int size) {
        if (i < 24 || i >= 120 || board[i % 8][i / 8] != colour) {
            return size;
        }
        board[i % 8][i / 8] = -colour;
        group[size++] = i;
        for (int step : new int[] {1, -1, 8, -8}) {
            size = flood(board, i + step, colour, group, size);
        }
        return size;
    }

    /**
     * Plays the pair under control: of the placements (pivot column, quarter turns) the one whose
     * chain reaches the goal, or else the one after which one more cell could start the longest
     * chain, then with most cells touching their colour and fewest in the top rows. Moves, turns
     * and soft-drops it, and checks that it landed as planned. False once no piece comes under
     * control.
     */
    static boolean playPiece(int goal) {
        if (!waitTurn()) {
            return false;
        }
        int a = AppContext.playerState.pieces[0].slots[0].value;
        int b = AppContext.playerState.pieces[0].slots[1].value;
        int best = Integer.MIN_VALUE;
        int move = 0;
        int row = 0;
        for (int m = 4; m < 28; m++) {
            int col = m / 4;
            int side = col + (m % 4 == 1 ? 1 : m % 4 == 3 ? -1 : 0);
            int[][] next = board(null);
            if (side < 1 || side > 6 || m % 4 == 2 && put(next, col, b) < 3) {
                continue;
            }
            int pivot = put(next, col, a);
            if (pivot < 3 || m % 4 != 2 && put(next, side, b) < 3) {
                continue;
            }
            int score = chain(next) >= goal ? 1 << 24 : 0;
            for (int i = 8; i < 40; i++) {
                int[][] more = board(next);
                score = Math.max(score, i % 8 > 0 && i % 8 < 7 && put(more, i % 8, i / 8) > 2 ? chain(more) << 16 : 0);
            }
            for (int i = 24; i < 120; i++) {
                int colour = next[i % 8][i / 8] % 7;
                score += colour == 0 ? 0 : i < 48 ? -100 : (colour == next[i % 8 + 1][i / 8] ? 1 : 0) + (colour == next[i % 8][i / 8 + 1] ? 1 : 0);
            }
            if (score > best) {
                best = score;
                move = m;
                row = pivot;
            }
        }
        int points = AppContext.playerState.accumulated;
        drop(move / 4, move % 4);
        if (row > 3) {
            assertTrue("soft drop scores", AppContext.playerState.accumulated > points);
            assertEquals("landed", a, cell(move / 4, row));
        }
        return true;
    }

    /** A pixel of the 240x240 play area as last drawn (the game canvas's back buffer). */
    static int pixel(int x, int y) throws Exception {
        Displayable canvas = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) buffer.get(canvas)).getRGB(rgb, 0, 1, x + (canvas.getWidth() - 240) / 2, y + (canvas.getHeight() - 240) / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Whether the board column shows anything but the background (screen pixel x = col*15+4). */
    static boolean columnDrawn(int col) throws Exception {
        for (int y = 0; y < 200; y += 3) {
            if (pixel(col * 15 + 4, y) != pixel(236, 236)) {
                return true;
            }
        }
        return false;
    }

    /** Turns the piece (quarter turns clockwise), moves it to the column and holds the soft drop until it lands. */
    static void drop(int col, int turns) {
        Snapshot piece = AppContext.playerState.pieces[0];
        for (int i = 0; i < turns; i++) {
            Emulator.key('5');
        }
        assertEquals(turns, AppContext.playerState.listState.dir);
        while (piece.slots[0].x != col && AppContext.playerState.turnState == 8) {
            int x = piece.slots[0].x;
            Emulator.key(x > col ? '4' : '6');
            Emulator.sleep(60);
            assertTrue(piece.slots[0].x != x || AppContext.playerState.turnState != 8);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed('8');
        Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.playerState.turnState != 8;
            }
        }, 5000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased('8');
    }

    @Test
    public void listStagePlaysToItsEndMenu() throws Exception {
        toTitle();
        startStage(0, 0);
        assertEquals(34, AppContext.courseState.frame);
        GameState2 state = AppContext.playerState;
        // The piece shows in the column it moves to, and the screen is redrawn without its trail.
        Emulator.key('4');
        assertEquals(2, state.pieces[0].slots[0].x);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                try {
                    return columnDrawn(2) && !columnDrawn(3);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 2000));
        int next = state.pieces[1].slots[0].value * 8 + state.pieces[1].slots[1].value;
        assertTrue(playPiece(1));
        assertTrue(waitTurn());
        assertEquals("the next piece comes on", next, state.pieces[0].slots[0].value * 8 + state.pieces[0].slots[1].value);
        maxChain = 0;
        for (int i = 0; i < 60 && playPiece(1); i++) {
        }
        assertTrue("groups popped", maxChain > 0);
        assertEquals("cleared", 1, state.status & 5);
        assertTrue("score", state.accumulated > 100);
        // End menu 1: retry and back to the menu.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean met() {
                return AppContext.playHud.playMenu.sprites[2].getIndex() == 0x20;
            }
        }, 15000));
        MeterSprites menu = AppContext.playHud.playMenu;
        assertEquals(0x20, menu.sprites[2].getIndex());
        assertEquals(0x22, menu.sprites[3].getIndex());
        Emulator.key('5');
        waitScene(LoadingScreen.class);
        assertTrue("retried", waitTurn());
        assertEquals(0, boardCells());
    }
}
