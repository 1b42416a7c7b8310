// 4방향 프레임 스프라이트 관리

public final class FrameSpriteSet
{
    // 방향별 배치 비트마스크
    private static final int[] directionMasks =
        {12, 3, 6, 9};

    // 렌더 큐
    private RenderQueue renderer;

    // 8개 프레임 스프라이트 배열
    private Sprite[] frames;

    // 스프라이트 풀
    private SpritePool framePool;

    // 배치된 프레임이 있는지 여부
    private boolean dirty;

    /**
     * Creates all eight sprites once and gives the same array to the pool, so placements reuse
     * these eight and never allocate.
     */
    public FrameSpriteSet(RenderQueue renderer)
    {
        this.renderer = renderer;
        this.frames = new Sprite[8];

        int i = 0;
        while (i < 8)
        {
            this.frames[i] = new Sprite();
            i++;
        }

        this.framePool = new SpritePool(this.frames);
    }

    // 8슬롯 일괄 데이터 갱신 + 큐 위치 설정
    public final void load(ResourceBundle data)
    {
        // Cleared here; only placeFrames sets it again, and checkFrames scans only while it is
        // set.
        this.dirty = false;

        int i = 0;
        while (i < 8)
        {
            Sprite f = this.frames[i];
            f.setData(data);
            this.renderer.add(f);
            i++;
        }

        // 풀 릴리스 — 모든 스프라이트를 reset 후 비표시로
        this.framePool.release();

        // Position comes from data block 83, so the bundle must hold at least 84 blocks.
        FrameSprite.setPosition(this.renderer, data.dataBlocks[83], 0);
    }

    // 비트마스크 기반 4방향 프레임 배치
    public final void placeFrames(int x, int y,
                                   int direction)
    {
        // 배치 비트 빌드: 전체 15 → direction에 없는 방향의 비트 제거
        int mask = 0x0F;

        int d = 0;
        while (d < 4)
        {
            // A missing direction clears that direction's whole offset mask. Example: direction 14
            // (bit 0 off) gives 15 & ~12 = 3, so only d = 0 and 1 get a sprite.
            if ((direction & (1 << d)) == 0)
            {
                mask &= ~directionMasks[d];
            }
            d++;
        }

        // 남은 비트마다 프레임 스프라이트 배치
        d = 0;
        while (d < 4)
        {
            if ((mask & (1 << d)) == 0)
            {
                d++;
                continue;
            }

            // At most four sprites per call, drawn from the eight in the pool.
            Sprite s = (Sprite) this.framePool.acquire(true);
            s.visible = true;
            // Sprite index steps by two per direction: 66, 68, 70, 72.
            s.setIndex(66 + (d << 1));

            // Grid cell to pixels at 15 per cell, e.g. x = 2 gives 30 before the offset.
            int px = 15 * x;
            int py = 15 * y;
            int xOff = SineTable.getOriginX(
                AppContext.playerState);
            int yOff = SineTable.getOriginY(
                AppContext.playerState);
            s.setPosition(px + xOff, py + yOff);

            d++;
        }

        this.dirty = true;
    }

    // 프레임 애니 완료 체크 + SE 재생
    public final void checkFrames()
    {
        if (!this.dirty)
        {
            return;
        }

        int i = 0;
        while (i < 8)
        {
            Sprite f = this.frames[i];
            // The first visible, unfinished sprite ends the check with dirty still set; dirty is
            // cleared only once every sprite is hidden or finished.
            if (!f.visible || f.isFinished())
            {
                i++;
                continue;
            }

            // frame 0에서 SE 22 재생
            if (f.getFrame() == 0)
            {
                AppContext.phrasePlayer.playSe(22);
            }
            return;
        }

        this.dirty = false;
    }
}
