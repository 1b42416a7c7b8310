import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The online ranking (NetworkScene, scene 8) uploading the best times to the stand-in portal. */
public class RankingTest {
    @Test
    public void uploadStoresPlayersAndRankAndSavesAndAWorseTimeRanksBelow() throws Exception {
        Emulator.startGame(Emulator.portal());
        assertTrue(Emulator.waitFor(() -> AppContext.sceneStack != null, 10000));
        // the subscription check: はい, then the non-member notice; then the title
        assertTrue(Emulator.waitFor(() -> {
            if (top() instanceof SceneLoader) {
                if ("はい/いいえ".equals(labels())) Emulator.soft(0);
                else Emulator.key('5');
            } else if (top() instanceof SequenceScene && labels() != null) {
                Emulator.key('5');
            }
            return top() instanceof GameFlowController;
        }, 30000));
        assertTrue(AppContext.isPaused); // the trial
        assertTrue(Emulator.waitFor(() -> top() instanceof GameFlowController && String.valueOf(labels()).endsWith("/ﾀｲﾄﾙ"), 10000));
        // The stand-in refuses membership, so the menu's ranking row is locked: open the scene as row 3 does
        AppContext.courseState.mode = 3;
        SceneListener request = AppContext.sceneStack.listener;
        assertTrue(Emulator.waitFor(() -> {
            if (request.mode == 0 && !(top() instanceof NetworkScene)) { // again if the frame's clear took it
                request.index = 8;
                request.mode = 2;
            }
            return top() instanceof NetworkScene;
        }, 5000));
        TimerState[] records = AppContext.savedGame.ranking.records;
        records[0].value = 90000;

        assertTrue(Emulator.waitFor(() -> "送信/戻る".equals(labels()), 10000));
        send();
        assertTrue(Emulator.waitFor(() -> !stored()[4].active, 5000));
        for (TimerState[] r : new TimerState[][] {records, stored()}) {
            for (int i = 0; i < 5; i++) {
                assertEquals(1, r[i].elapsed);
                assertEquals(1, r[i].frame);
                assertFalse(r[i].active);
                assertEquals(i == 0 ? 90000 : 1464240, r[i].value);
            }
        }

        Emulator.key('5');
        assertTrue(Emulator.waitFor(() -> "更新/戻る".equals(labels()), 5000));
        records[0].value = 120000; // another phone's worse time
        send();
        assertTrue(Emulator.waitFor(() -> records[0].elapsed == 2, 5000));
        assertEquals(2, records[0].frame);
        assertEquals(120000, records[0].value);
        assertEquals(1, records[1].elapsed);
        assertEquals(1, records[1].frame);
    }

    // "送信"/"更新", then "はい" to the connect question
    private static void send() {
        Emulator.soft(0);
        assertTrue(Emulator.waitFor(() -> "はい/いいえ".equals(labels()), 5000));
        Emulator.soft(0);
    }

    private static Scene top() {
        try {
            return AppContext.sceneStack.peek();
        } catch (ArrayIndexOutOfBoundsException e) {
            return null; // between the pop and the push of a scene change on the game thread
        }
    }

    private static TimerState[] stored() {
        GameState state = new GameState();
        byte[] bytes = AppContext.recordStores[1].loadRecord(0);
        if (bytes != null) Serializer.deserializeFrom(state, bytes);
        return state.ranking.records;
    }

    private static String labels() {
        try {
            Field field = GameMidlet.class.getDeclaredField("pendingCommands");
            field.setAccessible(true);
            Command[] commands = (Command[]) field.get(AppContext.app);
            return commands[0] == null || commands[1] == null ? null : commands[0].getLabel() + "/" + commands[1].getLabel();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
