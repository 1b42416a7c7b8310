import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CommandPlayer loading resource files /f<id> of the test's own into a SlotTable, as a scene queues them. */
public class ResourceLoaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final CommandBuffer commands = new CommandBuffer(8);
    private final SlotTable slots = new SlotTable(3);
    private CommandPlayer player;

    /** The owner class is a copy of Placeholder loaded from the temporary folder, so /f<id> is looked up there. */
    private void start() throws Exception {
        start(new URLClassLoader(new URL[] {dir.getRoot().toURI().toURL()}, null));
    }

    private void start(URLClassLoader files) throws Exception {
        Files.copy(Placeholder.class.getResourceAsStream("Placeholder.class"),
                new File(dir.getRoot(), "Placeholder.class").toPath());
        player = new CommandPlayer(new ResourceLoader(files.loadClass("Placeholder")));
        player.enqueue(commands, slots);
        player.startLoading();
    }

    /** Writes /f<id>: per block a big-endian length, then its bytes; a word given as a number goes in as it is. */
    private void write(int id, Object... blocks) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object block : blocks) {
            if (block instanceof Integer) {
                out.writeInt((Integer) block);
            } else {
                out.writeInt(((String) block).length());
                out.writeBytes((String) block);
            }
        }
        // Written whole, then renamed: a loader reading the old file never sees a mix of both.
        File file = new File(dir.getRoot(), "new");
        Files.write(file.toPath(), bytes.toByteArray());
        Files.move(file.toPath(), new File(dir.getRoot(), "f" + id).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    private void assertSlot(String text, int index) {
        assertArrayEquals(text.getBytes(), (byte[]) slots.slots[index]);
    }

    @Test(timeout = 10000)
    public void readsBlocksIntoSlotsAndSkipsBlocks() throws Exception {
        // A length word with a top bit set is padding and is passed over.
        write(90, "AB", 0x80000000, "skipped", "CD", "skipped too", "EF");
        commands.addCommand(4096, 90);
        commands.addCommand(12288, 1);
        commands.addCommand(16384, 1);
        commands.addCommand(12288, 1);
        commands.addCommand(16384, 1);
        commands.addCommand(12288, 1);
        commands.addCommand(8192, 0);
        start();
        assertTrue(Emulator.waitFor(() -> !player.isLoading(), 5000));
        assertSlot("AB", 0);
        assertSlot("CD", 1);
        assertSlot("EF", 2);
    }

    /** A phone's resource stream may hand out fewer bytes than asked for in one read. */
    @Test(timeout = 10000)
    public void blocksReadInSeveralPartsStayWhole() throws Exception {
        write(93, "ABCDEFGH", "IJ");
        commands.addCommand(4096, 93);
        commands.addCommand(12288, 2);
        commands.addCommand(8192, 0);
        start(new URLClassLoader(new URL[] {dir.getRoot().toURI().toURL()}, null) {
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 3));
                    }
                };
            }
        });
        assertTrue(Emulator.waitFor(() -> !player.isLoading(), 5000));
        assertSlot("ABCDEFGH", 0);
        assertSlot("IJ", 1);
    }

    @Test(timeout = 10000)
    public void fileThatEndsEarlyIsRetriedFromTheLastCommitAndKeepsNothingOfTheFailedTries() throws Exception {
        write(91, "AB");
        write(92, "CD");
        commands.addCommand(4096, 91);
        commands.addCommand(12288, 1);
        commands.addCommand(8192, 0);
        commands.addCommand(4096, 92);
        commands.addCommand(12288, 2);
        commands.addCommand(8192, 0);
        start();
        // /f92 holds one block of the two asked for: the load never completes.
        assertFalse(Emulator.waitFor(() -> !player.isLoading(), 300));
        assertSlot("AB", 0);
        assertNull(slots.slots[2]);
        // Made whole, with an empty first block (which fills no slot): the next try loads it, and
        // the "CD" that every failed try put in slot 1 has been dropped.
        write(92, "", "EF");
        assertTrue(Emulator.waitFor(() -> !player.isLoading(), 5000));
        assertSlot("AB", 0);
        assertNull(slots.slots[1]);
        assertSlot("EF", 2);
    }
}
