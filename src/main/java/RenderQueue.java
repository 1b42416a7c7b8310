// Holds and manages a collection of drawable widgets with an active/visible lifecycle.
public final class RenderQueue {
    private final NodePool queue;
    public boolean active;
    public boolean visible;
    private int originX;
    private int originY;

    public RenderQueue(int capacity) {
        // The constructor ends with reset, so a new queue starts empty, active and visible, with
        // its origin at 0,0.
        queue = new NodePool(capacity);
        reset();
    }

    public final void reset() {
        queue.releaseAll();
        active = true;
        visible = true;
        originX = 0;
        originY = 0;
    }

    public final void update() {
        // An inactive queue updates nothing. In an active queue, widgets whose own active flag is
        // false are skipped but stay in the pool.
        if (!active) {
            return;
        }
        queue.resetCursor();
        while (true) {
            Widget w;
            if ((w = (Widget) queue.next()) == null) {
                break;
            }
            if (w.active) {
                w.update();
            }
        }
        queue.cursor = null;
    }

    public final void render(DrawContext context) {
        if (!visible) {
            return;
        }
        // The pool is sorted by key before every draw, which sets the drawing order. Each visible
        // widget is drawn with the queue's origin as its offset.
        queue.sortByKey();
        queue.resetCursor();
        while (true) {
            Widget w;
            if ((w = (Widget) queue.next()) == null) {
                break;
            }
            if (w.visible) {
                w.draw(context, originX, originY);
            }
        }
        queue.cursor = null;
    }

    public final void add(Widget w) {
        queue.append(w);
    }

    public final void remove(Widget w) {
        NodePool nl = queue;
        // Only the first node whose value is w is released. When w is absent, the scan comes back
        // round to the sentinel and nothing changes.
        ListNode node = nl.sentinel.next;
        while (node != nl.sentinel) {
            if (node.value == w) {
                nl.release(node);
                break;
            }
            node = node.next;
        }
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }
}
