/*
 * Debug viewer for the animations in the play resource bundle. updateAll reads keys to pick the
 * previous or next animation index and to toggle manual frame stepping, reverse play, a clip
 * rectangle and the centring of cell 1. Other keys rotate the track in 90-degree steps. In
 * automatic mode the track loops once it finishes; in manual mode keys 1 and 2 step the frame and
 * wrap at both ends. drawAll clears a grey area, draws the group's cells, then adds the animation
 * name, an optional frame counter and two cross lines.
 */
import javax.microedition.lcdui.Graphics;

// 애니메이션 검수용 디버그 오버레이
public final class DebugOverlay extends ChannelGroup
{
    private Sprite spriteTrack;
    private boolean showInfo;
    private boolean showBounds;
    private boolean centered;

    private static final int[] cellSizes =
        {64, 64, 1};

    public DebugOverlay()
    {
        // Three cells with sizes 64, 64 and 1 go to ChannelGroup; cell 1 is the one moved by the
        // centring toggle.
        super(3, cellSizes);
        this.spriteTrack = new Sprite();
    }

    public final void drawAll(DrawContext ctx)
    {
        ctx.fillRect(0x404040, 0, 0, 320, 240);
        ctx.bindGraphics3D();

        // The clip is a 120x120 square at (60, 60); without it the clip is reset.
        if (this.showBounds)
        {
            ctx.setClip(60, 60, 120, 120);
        }
        else
        {
            ctx.resetClip();
        }

        // The game's bundle, whose animations AnimFileTable row 0 names
        ctx.objects =
            AppContext.playResources.resources.slots;
        // Text and lines are issued after flush, following the cell drawing.
        super.drawAll(ctx);
        ctx.flush();

        // 애니 이름 + 프레임 정보 표시
        ctx.drawText(
            0xFFFFFF,
            AnimFileTable.getAnimName(
                this.spriteTrack.getIndex()),
            120, 240, Graphics.HCENTER | Graphics.BOTTOM);

        if (this.showInfo)
        {
            StringBuffer sb =
                new StringBuffer();
            sb.append(this.spriteTrack.getFrame());
            sb.append("/");
            // Shows the last valid frame index, e.g. "2/5" for a six-frame animation.
            sb.append(this.spriteTrack.getFrameCount() - 1);
            String info = sb.toString();
            ctx.drawText(
                0xFFFFFF, info, 120, 230, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // 화면 십자 중심선
        ctx.drawLine(0x7F7F, 0, 120, 240, 120);
        ctx.drawLine(0x7F7F, 120, 0, 120, 240);
    }

    public final void updateAll()
    {
        // 이전/다음 애니 선택
        if (AppContext.connection.isPressed(0x1000))
        {
            int idx = this.spriteTrack.getIndex();
            idx--;
            if (idx < 0)
            {
                // Stepping back from index 0 wraps to the last data block.
                idx = AppContext.playResources.resources.dataCount - 1;
            }
            this.spriteTrack.setIndex(idx);
        }
        else if (AppContext.connection.isPressed(0x2000))
        {
            int idx = this.spriteTrack.getIndex();
            idx++;
            if (idx >= AppContext.playResources.resources.dataCount)
            {
                // Stepping past the last data block wraps to 0.
                idx = 0;
            }
            this.spriteTrack.setIndex(idx);
        }

        // 프레임 정보 표시 전환 — 표시 중에는 수동 프레임 이동
        if (AppContext.connection.isHeld(0x10000))
        {
            this.showInfo = !this.showInfo;
            // active is always the opposite of showInfo.
            this.spriteTrack.active =
                !this.showInfo;
        }

        // 재생 방향 전환
        if (AppContext.connection.isHeld(0x800))
        {
            boolean rev =
                this.spriteTrack.isReverse();
            this.spriteTrack.setReverse(!rev);
        }

        // 클립 영역 전환
        if (AppContext.connection.isHeld(0x200))
        {
            this.showBounds = !this.showBounds;
        }

        // 회전 각도 변경
        if (AppContext.connection.isHeld(0x4000))
        {
            // Adding 270 modulo 360 turns the angle back by 90: 0 becomes 270, and 90 becomes 0.
            int angle =
                this.spriteTrack.angle + 270;
            int r = angle % 360;
            this.spriteTrack.setAngle(r);
        }
        else if (AppContext.connection.isHeld(
            0x8000))
        {
            // Adding 90 turns it the other way: 270 becomes 0.
            int angle =
                this.spriteTrack.angle + 90;
            int r = angle % 360;
            this.spriteTrack.setAngle(r);
        }

        // 셀 위치 전환
        if (AppContext.connection.isHeld(0x40))
        {
            // Centring moves cell 1 to data block 55's centre; uncentring puts it back at (0, 0).
            this.centered = !this.centered;
            if (this.centered)
            {
                RenderQueue queue =
                    this.cells[1];
                byte[] posData =
                    AppContext.playResources.resources
                        .dataBlocks[55];
                FrameSprite.setCenterPosition(
                    queue, posData, 0);
            }
            else
            {
                this.cells[1]
                    .setOrigin(0, 0);
            }
        }

        if (!this.showInfo)
        {
            // 자동 재생 — 끝나면 처음부터 반복
            super.updateAll();
            if (this.spriteTrack.isFinished())
            {
                // Frame 0 followed by setPosition(0) clears finished, so the animation replays
                // from its start.
                this.spriteTrack.setFrame(0);
                this.spriteTrack.setPosition(0);
                this.spriteTrack.active =
                    true;
            }
        }
        else
        {
            // 수동 프레임 이동
            AnimationTrack track =
                this.spriteTrack;
            if (AppContext.connection.isPressed(1))
            {
                int next = track.getFrame() + 1;
                track.setFrame(next);
                // If setFrame wrapped, the frame reads back lower than next. Example: frameCount 4
                // and frame 3 give next 4, which reads back as frame 0, so the position is rewound
                // to 0.
                if (next > track.getFrame())
                {
                    track.setFrame(0);
                    track.setPosition(0);
                }
            }
            else if (AppContext.connection.isPressed(
                2))
            {
                int frame =
                    track.getFrame() - 1;
                if (frame < 0)
                {
                    // Stepping back from frame 0 jumps to the last frame and rewinds the position
                    // to 0.
                    track.setFrame(track.getFrameCount() - 1);
                    track.setPosition(0);
                }
                else
                {
                    track.setFrame(frame);
                }
            }
        }
    }
}
