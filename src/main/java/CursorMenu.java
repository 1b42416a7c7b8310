public final class CursorMenu
{
    /**
     * close and setMode index this table, so type must be 0–4 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] titleIndexes =
        {30, 31, 32, 33, 34};

    private RenderQueue sprites;
    private Sprite title;

    // titleIndexes의 인덱스 (0 ~ 4)
    private int index;

    public CursorMenu(RenderQueue sprites)
    {
        this.sprites = sprites;
        this.title = new Sprite();
    }

    // 스프라이트 데이터 설정
    public final void setData(
        ResourceBundle data)
    {
        this.title.setData(data);
    }

    // 지정 타입의 애니를 마지막 프레임부터 역방향으로 시작
    public final void close(int type)
    {
        // Resetting the queue first leaves the title as its only sprite.
        this.sprites.reset();
        this.index = type;
        this.title.setIndex(
            titleIndexes[this.index]);
        this.title.setReverse(true);
        // getFrameCount returns the frame count, so reverse play starts on the last frame, e.g. 6 frames
        // start at 5.
        int frame = this.title.getFrameCount();
        this.title.setFrame(frame - 1);
        this.sprites.add(this.title);
    }

    // 지정 타입의 애니를 첫 프레임부터 정방향으로 시작
    public final void setMode(int type)
    {
        this.sprites.reset();
        this.index = type;
        this.title.setIndex(
            titleIndexes[this.index]);
        this.title.setReverse(false);
        // Forward play starts on frame 0.
        this.title.setFrame(0);
        this.sprites.add(this.title);
    }
}
