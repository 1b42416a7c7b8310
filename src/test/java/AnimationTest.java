/*
 * Checks the game's 2D animation and text widgets and its 3D draw batch by drawing into a 240x240
 * image on MicroEmulator's headless phone and counting pixels of one colour. block builds a
 * one-block ResourceBundle whose frames each hold a single rectangle, drawn clears the screen and
 * draws a widget, and count reads the pixels back. setUp makes the image's graphics the host every
 * widget draws through, so each test depends on it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Animation blocks (u8 positions, u16 frame count, 3-byte frame records) stepped and drawn in 2D; the 3D draw batch. */
public class AnimationTest {
    private Image screen;
    private DrawContext context;

    @Before
    public void setUp() throws Exception {
        Emulator.device();
        screen = Image.createImage(240, 240);
        FontSurface host = new FontSurface();
        host.setGraphics(screen.getGraphics());
        AppContext.graphicsHost = host;
        context = host.getRenderer();
    }

    /** A block whose frame f holds one rectangle entry (kind -1) at (x, y) with the colour colours[f]. */
    private static ResourceBundle block(int positions, int x, int y, int w, int h, int... colours) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: the position byte and the frame count take 3 bytes, then one 3-byte record per
        // frame follows.
        out.writeByte(positions);
        out.writeShort(colours.length);
        for (int f = 0; f < colours.length; f++) {
            // Offset of frame f's 15-byte entry, past the header and the records; with three
            // frames these are 12, 27 and 42.
            out.writeShort(3 + 3 * colours.length + 15 * f);
            out.writeByte(1);
        }
        for (int f = 0; f < colours.length; f++) {
            out.writeShort(-1);
            out.writeShort(-1);
            out.writeShort(x);
            out.writeShort(y);
            out.writeShort(w);
            out.writeShort(h);
            // The colour goes out as its top byte, then its low 16 bits, which completes the
            // 15-byte entry after the six shorts.
            out.writeByte(colours[f] >> 16);
            out.writeShort(colours[f]);
        }
        ResourceBundle bundle = new ResourceBundle(0, 1, 0);
        bundle.dataBlocks[0] = bytes.toByteArray();
        return bundle;
    }

    /** Clears the screen, draws the widget and returns how many pixels of the box have the colour. */
    private int drawn(Widget widget, int colour, int x, int y, int w, int h) {
        screen.getGraphics().setColor(0);
        screen.getGraphics().fillRect(0, 0, 240, 240);
        widget.draw(context, 0, 0);
        return count(colour, x, y, w, h);
    }

    @Test
    public void animationStepsThroughItsFramesAndFinishes() throws Exception {
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF};
        RegionSprite sprite = new RegionSprite();
        // The drawing is centred on the 240-pixel screen, so a 10x10 rectangle at -5,-5 covers 115
        // to 124 on both axes, which is 100 pixels.
        sprite.setData(block(2, -5, -5, 10, 10, colours));
        sprite.setIndex(0);
        assertEquals(3, sprite.getFrameCount());
        // The three frames play twice, 0,1,2,0,1,2, and the track is not finished during either
        // pass.
        for (int step = 0; step < 6; step++) {
            assertFalse(sprite.isFinished());
            assertEquals(step % 3, sprite.getFrame());
            assertEquals(100, drawn(sprite, colours[step % 3], 115, 115, 10, 10));
            sprite.update();
        }
        // After six updates the sprite is finished and holds its last frame; a further update
        // still draws that frame.
        assertTrue(sprite.isFinished());
        assertEquals(2, sprite.getFrame());
        sprite.update();
        assertEquals(100, drawn(sprite, colours[2], 115, 115, 10, 10));
        // Backwards the track ends on its first frame.
        sprite.setIndex(0);
        sprite.setReverse(true);
        sprite.setFrame(2);
        for (int step = 0; step < 5; step++) {
            sprite.update();
        }
        assertFalse(sprite.isFinished());
        // As when going forwards, the sixth update is the one that finishes the track, here on
        // frame 0.
        sprite.update();
        assertTrue(sprite.isFinished());
        assertEquals(0, sprite.getFrame());
    }

    /** Screen pixels of the box with the colour. */
    private int count(int colour, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, so only the RGB value is compared.
            n += (rgb[i] & 0xFFFFFF) == colour ? 1 : 0;
        }
        return n;
    }

    /**
     * The 3D batch starts again for an eighth texture and past 512 draws, clips counted, and drops
     * a clip that does not fit whole.
     */
    @Test
    public void drawBatchFlushesWhenItsTexturesOrDrawsRunOut() {
        context.bindGraphics3D();
        Object[] textures = new Object[8];
        for (int t = 0; t < 8; t++) {
            // Each quad uses a different one of the eight textures, so the eighth one makes the
            // batch start again.
            context.batch.addTexturedQuad(textures, t, 0, 0, 4, 4, 10, 10, 4, 4, 0, 0, 0);
        }
        // A long run of clip changes exercises the batch's clip counting.
        for (int i = 0; i < 600; i++) {
            context.setClip(0, 0, 240, 240);
        }
        // Together with the eight quads above, these make 519 quads, which is past the 512-draw
        // limit.
        for (int i = 0; i < 511; i++) {
            context.batch.addTexturedQuad(textures, 0, 0, 0, 4, 4, 10, 10, 4, 4, 0, 0, 0);
        }
        for (int i = 0; i < 3; i++) {
            context.setClip(0, 0, 240, 240);
        }
        context.objects = textures;
        context.flush();
        context.bindGraphics3D();
        // After the overflows, a plain green quad must still reach the screen whole: 10x10 gives
        // 100 pixels.
        context.addQuad(0x00FF00, 100, 100, 10, 10, 0);
        context.flush();
        assertEquals(100, count(0x00FF00, 100, 100, 10, 10));
    }

    @Test
    public void textBreaksAtNewlinesAndColourSegmentsFollowTheText() throws Exception {
        TextScroller text = new TextScroller();
        // The frame's text anchor (kind -1) puts the text at 20,20.
        text.setData(block(0, -100, -100, 0, 0, 0));
        text.setIndex(0);
        text.setColorScheme(2);
        // The <c 1> tag switches colour before "cd", and the newline moves "ef" to a second line.
        text.setText("ab<c 1>cd\nef");
        text.requestAdvance();
        text.update();
        assertTrue(text.isWaiting());
        int h = AppContext.graphicsHost.fontHeight();
        int w = AppContext.graphicsHost.textWidth("ab");
        // The colours expected before and after the tag in scheme 2.
        int first = 12244968, second = 16774224;
        assertTrue(drawn(text, first, 20, 20, w, h) > 0);
        assertEquals(0, drawn(text, second, 20, 20, w, h));
        assertTrue(drawn(text, second, 20 + w, 20, w, h) > 0);
        assertTrue(drawn(text, second, 20, 20 + h, w, h) > 0);
        // No first-colour pixels appear below the first line, and no second-colour pixels appear
        // below the second.
        assertEquals(0, drawn(text, first, 20, 20 + h, 200, 200 - h));
        assertEquals(0, drawn(text, second, 20, 20 + 2 * h, 200, 200 - 2 * h));
    }
}
