/**
 * Fixed-capacity LIFO stack with public fields; push on a full stack and pop on an empty one throw
 * ArrayIndexOutOfBoundsException, and pop nulls the freed slot.
 */
public final class ObjectStack
{
    // 스택 배열
    public final Object[] items;

    // 스택 포인터
    public int top;

    public ObjectStack(int capacity)
    {
        this.items = new Object[capacity];
    }

    public final void push(Object value)
    {
        this.items[this.top] = value;
        this.top++;
    }

    public final Object pop()
    {
        this.top--;
        Object v = this.items[this.top];
        this.items[this.top] = null;
        return v;
    }

    public final void clear()
    {
        while (this.top > 0)
        {
            this.pop();
        }
    }
}
