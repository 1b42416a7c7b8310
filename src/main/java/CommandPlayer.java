/*
 * Loads resources on a background thread by interpreting int command lists. Callers enqueue
 * CommandBuffer and SlotTable pairs while idle, then startLoading runs run on a new thread, which
 * drains a circular queue node by node: commands open a stream, decode length-prefixed blocks into
 * slot values, skip blocks or slot indices, and commit. A failure closes the stream, clears the
 * slots flagged since the last commit and replays the node from its commit point. loading stays
 * set until the queue is empty.
 */
import com.jblend.graphics.j3d.Texture;
import com.jblend.media.smaf.phrase.AudioPhrase;
import com.jblend.media.smaf.phrase.Phrase;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class CommandPlayer implements Runnable {
    /** Sentinel of the circular queue of pending command nodes. */
    private volatile CommandNode queue;

    /**
     * Set by startLoading and cleared only when run has emptied the queue; enqueue refuses work
     * while it is set.
     */
    private volatile boolean loading;
    private volatile boolean pending;

    private ResourceLoader source;
    private InputStream input;
    /**
     * Slot index the next decoded block goes to; reset to 0 for every node and rewound to
     * commitSlot on failure.
     */
    private int nextSlot;
    private int commitSlot;
    private Counter progress;

    /**
     * The queue starts as a lone sentinel pointing at itself, which is the empty state run stops
     * at.
     */
    public CommandPlayer(ResourceLoader source) {
        this.source = source;
        this.queue = new CommandNode();
        this.queue.next = this.queue;
        this.progress = new Counter();
    }

    /**
     * Walks to the node whose next is the sentinel and links the new node after it, so nodes run
     * in enqueue order. Throws while a load is running, since run removes nodes from this same
     * list.
     */
    public final void enqueue(CommandBuffer buffer, SlotTable slots) {
        if (isLoading()) {
            throw new RuntimeException(this + ": \u30ed\u30fc\u30c9\u4e2d\u3067\u3059\u3002");
        }

        CommandNode tail;
        for (tail = queue; tail.next != queue; tail = tail.next) {
        }
        tail.next = new CommandNode();
        CommandNode node = tail.next;
        node.next = queue;
        node.commands = buffer;
        node.slots = slots;

        // The buffer's blockCount is added to the progress counter up front.
        progress.add(buffer.blockCount);
    }

    /**
     * Must follow the enqueue calls, since nodes added afterwards are rejected while loading is
     * set.
     */
    public final synchronized void startLoading() {
        clearPending();
        setLoading(true);
        new Thread(this).start();
    }

    public final void run() {
        CommandNode node = pollNext();

        // pollNext returns the sentinel once the queue is empty, which ends the loop.
        while (node != queue) {
            // isInterrupted always returns false, so these calls never stop the loop.
            isInterrupted();

            try {
                String path;
                int[] cmds = node.commands.data;
                // readPos advances before the command runs; a failure rewinds it to commitPos.
                int pos = node.commands.readPos;
                node.commands.readPos = pos + 1;
                int cmd = cmds[pos];
                if (cmd == 0) {
                    // end of this node's commands: move on to the next node
                } else {
                    // the high half selects the command kind, the low half is its argument
                    int kind = cmd >> 16;
                    // Example: cmd 0x31010003 gives kind 0x3101, category 0x3000 and arg 3, that
                    // is three blocks decoded as Textures; arg is sign-extended from the low 16
                    // bits.
                    int category = kind & 0xFFFFF000;
                    int arg = (short) cmd;
                    switch (category) {
                        case 0x1000:
                            // Throws if source.stream is still set from an earlier 0x1000 command.
                            if (source.stream != null) {
                                throw new RuntimeException();
                            }
                            switch (kind) {
                                case 0x1000:
                                    // Kind 0x1000 opens the resource "/f" followed by arg, so arg
                                    // 2 gives "/f2"; kind 0x1001 reads the in-memory chunk at
                                    // index arg.
                                    path = new StringBuffer().append("/f").append(arg).toString();
                                    source.stream = source.owner.getResourceAsStream(path);
                                    break;
                                case 0x1001:
                                    source.stream = new ByteArrayInputStream(source.chunks[arg]);
                                    break;
                                default:
                                    break;
                            }
                            // Any other kind in this category leaves the stream null, so input
                            // becomes null too.
                            this.input = source.stream;
                            break;
                        case 0x3000: {
                            // Each of the arg blocks takes the next slot index from nextSlot, even an
                            // empty block that stores nothing.
                            for (int c = 0; c < arg; c++) {
                                isInterrupted();
                                int idx = nextSlot++;
                                // Each block is a readInt32 length followed by that many bytes; a
                                // -1 length at end of stream makes the array allocation throw,
                                // which rolls the node back.
                                int size = readInt32();
                                byte[] buf = new byte[size];
                                if (buf.length != 0) {
                                    new DataInputStream(input).readFully(buf);
                                }

                                Object value;
                                // An empty block, or a kind not listed below, yields null and
                                // leaves the slot untouched, though progress still counts it.
                                if (buf.length != 0) {
                                    value = null;
                                    switch (kind) {
                                        case 0x3000:
                                            value = buf;
                                            break;
                                        case 0x3100:
                                            value = Image.createImage(buf, 0, buf.length);
                                            break;
                                        case 0x3101:
                                            value = new Texture(buf, true);
                                            break;
                                        case 0x3200:
                                            value = new Phrase(buf);
                                            break;
                                        case 0x3201:
                                            value = new AudioPhrase(buf);
                                            break;
                                    }
                                } else {
                                    value = null;
                                }

                                if (value != null) {
                                    // The flag marks this slot as written since the last commit.
                                    node.slots.slots[idx] = value;
                                    node.slots.slotKinds[idx] = (short) kind;
                                    node.slots.slotFlags[idx] = true;
                                }
                                this.progress.increment();
                                Thread.yield();
                            }
                            break;
                        }
                        case 0x5000:
                            // Reserves arg slot indices without reading the stream.
                            nextSlot += arg;
                            break;
                        case 0x4000:
                            // Reads past arg length-prefixed blocks without decoding them.
                            skipBlocks(arg);
                            break;
                        case 0x2000:
                            // This is the commit point: commitPos and commitSlot record where a later
                            // failure restarts.
                            this.source.close();
                            this.input = null;
                            // Clears the marks set since the last commit before the commit point
                            // is recorded.
                            node.slots.unflagAll();
                            node.commands.commitPos = node.commands.readPos;
                            this.commitSlot = this.nextSlot;
                            this.progress.flush();
                            break;
                    }
                    Thread.yield();
                    // continue keeps the same node; only a zero command moves on to the next one.
                    continue;
                }
                node = pollNext();
                continue;
            } catch (Throwable e) {
                // Rollback: the open stream is closed, flagged slots are cleared, and readPos and
                // nextSlot return to the last commit, so the same node is retried from there
                // rather than skipped.
                this.source.close();
                node.slots.clearFlagged();
                node.commands.readPos = node.commands.commitPos;
                this.nextSlot = this.commitSlot;
                this.progress.clearPending();
                System.gc();
            }
            Thread.yield();
        }

        // A stream still open when the queue runs out is closed before loading is cleared.
        this.source.close();

        // Done under this object's lock, which isLoading and startLoading also take.
        synchronized (this) {
            this.setLoading(false);
            this.clearPending();
            this.progress.reset();
        }
    }

    /**
     * Unlinks and returns the first node after the sentinel; on an empty queue that is the
     * sentinel itself and the list is unchanged. Slot counters restart at 0 because each node
     * fills its own SlotTable.
     */
    private CommandNode pollNext() {
        CommandNode head = queue.next;
        queue.next = head.next;
        nextSlot = 0;
        commitSlot = 0;
        return head;
    }

    /**
     * Each block's length is read with readInt32 and skipped; any failure is thrown on unchanged
     * through rethrow.
     */
    private void skipBlocks(int count) {
        try {
            while (--count >= 0) {
                input.skip(readInt32());
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Reads a big-endian 32-bit value, so bytes 00 00 01 02 give 258, and returns -1 if the stream
     * ends first. A value with either of its top two bits set is discarded and the next four bytes
     * are read in its place.
     */
    private int readInt32() {
        try {
            int result = 0;
            for (int i = 3; i >= 0; i--) {
                int b;
                if ((b = this.input.read()) < 0) {
                    return -1;
                }
                result += b << (i << 3);
            }

            final int FLAG_CONTINUE = 0xC0000000;
            if ((result & FLAG_CONTINUE) != 0) {
                return readInt32();
            }

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final synchronized boolean isLoading() {
        return loading;
    }

    private synchronized void setLoading(boolean value) {
        this.loading = value;
    }

    private synchronized void clearPending() {
        this.isLoading();
        this.pending = false;
    }

    private synchronized boolean isInterrupted() {
        return false;
    }

    /**
     * Throws the given Throwable unchanged, checked or not, through an unchecked cast that is
     * erased at runtime; the RuntimeException return type lets callers write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }

}
