// 스프라이트 노드 풀

public final class SpritePool
{
    // NodePool 래퍼
    private NodePool queue;

    public SpritePool(Widget[] items)
    {
        // The pool holds exactly the widgets given, with no room for more.
        this.queue = new NodePool(items.length);
        this.queue.releaseAll();

        // 아이템 삽입
        int i = 0;
        while (i < items.length)
        {
            this.queue.append(items[i]);
            i++;
        }
    }

    // 모든 노드 릴리스 — reset + visible=false
    public final void release()
    {
        // Both walks sort, rewind and finally clear the cursor, so each starts fresh.
        this.queue.sortByKey();
        this.queue.resetCursor();
        Widget node;
        while ((node = (Widget) this.queue.next()) != null)
        {
            node.reset();
            node.visible = false;
        }
        this.queue.cursor = null;
    }

    // 비가시 노드 획득 (없으면 null)
    public final Widget acquire(
        boolean unused)
    {
        this.queue.sortByKey();
        this.queue.resetCursor();

        Widget node;
        while ((node = (Widget) this.queue.next()) != null)
        {
            // The node is not marked taken; unless the caller sets visible, the next acquire
            // returns the same node.
            if (!node.visible)
            {
                node.reset();
                this.queue.cursor = null;
                return node;
            }
        }

        this.queue.cursor = null;
        // Returns null when every node is visible.
        return null;
    }
}
