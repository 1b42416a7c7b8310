public final class ListNode {
    public Object value;
    ListNode prev;
    public ListNode next;
    int key;

    public ListNode() {
        // A node linked to itself is an empty, unlinked list.
        prev = this;
        next = this;
        // The key starts at Integer.MIN_VALUE.
        key = Integer.MIN_VALUE;
    }

    // Unlinks the node and links it in right after the anchor
    static void link(ListNode node, ListNode anchor) {
        ListNode current = node;
        node.prev.next = current.next;
        current.next.prev = current.prev;
        // With no anchor, the node is relinked after itself and ends up self-linked.
        if (anchor == null) {
            anchor = current;
        }

        current.prev = anchor;
        current.next = anchor.next;
        current.prev.next = current;
        current.next.prev = current;
    }

}
