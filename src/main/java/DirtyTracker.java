/**
 * Keeps one bit per slot to record which slots hold a value, and reports every set or clear to the
 * subclass through onChanged. copyRange copies the non-null entries of a SlotTable range into
 * consecutive slots. flush walks from the highest index down and clears each marked slot with
 * null.
 */
public abstract class DirtyTracker
{
    private final byte[] bits;
    private final int size;

    DirtyTracker(int size)
    {
        this.size = size;
        // ceil(size/8.0) = (size+7)/8
        this.bits = new byte[(size + 7) / 8];
    }

    // 단일 슬롯 갱신 — 값이 있으면 비트 설정, null이면 해제
    public final void markDirty(int idx, Object value)
    {
        // onChanged runs even when the bit already had this state.
        if (value != null)
        {
            ByteUtil.setBit(this.bits, idx);
        }
        else
        {
            ByteUtil.clearBit(this.bits, idx);
        }
        this.onChanged(idx, value);
    }

    // 일괄 동기화 (소스→자신)
    public final void copyRange(int destStart,
        SlotTable source, int srcStart, int count)
    {
        // A count of zero or less copies nothing.
        while (--count >= 0)
        {
            Object v = source.slots[srcStart];
            // Null source entries are skipped, so the destination slot keeps its current value
            // rather than being cleared.
            if (v != null)
            {
                this.markDirty(destStart, v);
            }
            srcStart++;
            destStart++;
        }
    }

    // 모든 슬롯 초기화
    public final void flush()
    {
        int idx = this.size - 1;
        while (idx >= 0)
        {
            if (ByteUtil.readFlag(this.bits, idx))
            {
                this.markDirty(idx, null);
            }
            idx--;
        }
    }

    protected abstract void onChanged(int idx,
                                      Object value);
}
