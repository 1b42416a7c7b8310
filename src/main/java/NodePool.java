/**
 * Keeps a fixed number of ListNode objects created up front and moves them between two circular
 * lists, a free list headed by freeList and a used list headed by sentinel. append takes a free
 * node for a value, and release and releaseAll give nodes back. sortByKey requires every value to
 * be a Widget. resetCursor followed by repeated next calls walks the used list.
 */
public final class NodePool {
   public final ListNode sentinel;
   private final ListNode freeList;
   public int size;
   public ListNode cursor;

   public NodePool(int capacity) {
      this.freeList = new ListNode();

      for(int remaining = capacity - 1; remaining >= 0; --remaining) {
         ListNode.link(new ListNode(), this.freeList);
      }

      this.sentinel = new ListNode();
   }

   public final void append(Object value) {
      ListNode node;
      // With no free node left the value is dropped and size is unchanged.
      if ((node = this.freeList.next) == this.freeList) {
         return;
      }

      node.value = value;
      ListNode.link(node, this.sentinel);
      this.size++;
   }

   public final void release(ListNode node) {
      node.value = null;
      ListNode.link(node, this.freeList);
      this.size--;
   }

   public final void releaseAll() {
      ListNode node;
      while ((node = this.sentinel.next) != this.sentinel) {
         this.release(node);
      }
   }

   // Insertion sort on a key packed from z-order, y and x.
   public final void sortByKey() {
      ListNode node = this.sentinel.next;

      while (node != this.sentinel) {
         ListNode current = node;
         node = node.next;
         Widget widget = (Widget) current.value;
         // Precedence packs zOrder from bit 22, y+1024 from bit 11 and x+1024 into the low 11
         // bits. For example, zOrder 1, y 0, x 5 gives 4194304 + 2097152 + 1029 = 6292485. x and y
         // must stay within -1024..1023 to keep their fields apart.
         current.key = widget.zOrder << 22 | widget.y + 1024 << 11 | widget.x + 1024;
         int key = current.key;
         ListNode prev;
         // A node moves only if its predecessor's key is larger; it is then relinked at the
         // nearest earlier node whose key is not larger.
         if ((prev = current.prev).key > key) {
            while ((prev = prev.prev).key > key) {
            }

            ListNode.link(current, prev);
         }
      }

   }

   public final void resetCursor() {
      this.cursor = this.sentinel;
   }

   public final Object next() {
      if (this.cursor == null) {
         return null;
      } else if ((this.cursor = this.cursor.next) == this.sentinel) {
         this.cursor = null;
         return null;
      } else {
         return this.cursor.value;
      }
   }
}
