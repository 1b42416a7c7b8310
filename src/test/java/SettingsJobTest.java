import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Job 8: the settings change the volume and the vibration (turning it on vibrates as a preview),
 * and after leaving them the values are in the save a restart reads.
 */
public class SettingsJobTest {
    /** Durations the phone was asked to vibrate for. */
    private static final List<Integer> vibrations = new ArrayList<Integer>();

    @Test
    public void settingsChangeVolumeAndVibrationAndSurviveARestart() throws Exception {
        MenuJobTest.toMenu();
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.add((Integer) args[0]);
                    }
                    return method.invoke(device, args);
                }));
        MenuJobTest.press('8');
        MenuJobTest.press('8');
        MenuJobTest.press('5');
        MenuJobTest.await(5, "|戻る");
        MenuJobTest.press('4'); // volume 4 -> 3
        MenuJobTest.press('8'); // the vibration row
        MenuJobTest.press('6'); // off
        MenuJobTest.press('6'); // on: the preview vibrates
        MenuJobTest.press('6'); // off
        assertEquals(Arrays.asList(1000), vibrations);
        Emulator.soft(1);
        MenuJobTest.await(3, "♪３|ﾀｲﾄﾙ");
        GameState restored = new GameState();
        Serializer.deserializeFrom(restored, AppContext.recordStores[1].loadRecord(0));
        assertEquals(3, restored.settings.valueAt(0));
        assertEquals(1, restored.settings.valueAt(1));
    }
}
