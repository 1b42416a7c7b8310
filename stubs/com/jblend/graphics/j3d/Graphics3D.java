// Stand-in for the vendor's 3D API (com.jblend.graphics.j3d). On the device the screen Graphics is a Graphics3D;
// here one wraps a MIDP Graphics and draws the command list's clips and flat colour quads with 2D calls.
// Point sprites (textured) draw nothing.
package com.jblend.graphics.j3d;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D last;
    private final Graphics g;

    private Graphics3D(Graphics g) {
        this.g = g;
    }

    /** Returns the Graphics3D drawing on g. */
    public static Graphics3D of(Graphics g) {
        if (last == null || last.g != g) {
            last = new Graphics3D(g);
        }
        return last;
    }

    public void drawCommandList(Texture[] textures, int x, int y, FigureLayout layout, Effect3D effect, int[] cmds) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        for (int i = 1; cmds[i] != 0x80000000;) {
            int cmd = cmds[i++], n = cmd >> 16 & 0xFF;
            switch (cmd >>> 24) {
            case 0x84: // clip, absolute canvas coordinates
                g.setClip(cmds[i] - g.getTranslateX(), cmds[i + 1] - g.getTranslateY(), cmds[i + 2] - cmds[i], cmds[i + 3] - cmds[i + 1]);
                i += 4;
                break;
            case 0x05: // point sprites: 3 vertex and 8 parameter words each
                i += 11 * n;
                break;
            case 0x04: // quads: 4 vertices of x, y, z each, then one colour for the command
                int rgb = cmds[i + 12 * n], blend = cmd & 0x60;
                for (; n > 0; n--, i += 12) {
                    int x0 = Math.min(cmds[i], Math.min(cmds[i + 3], Math.min(cmds[i + 6], cmds[i + 9])));
                    int y0 = Math.min(cmds[i + 1], Math.min(cmds[i + 4], Math.min(cmds[i + 7], cmds[i + 10])));
                    int w = Math.max(cmds[i], Math.max(cmds[i + 3], Math.max(cmds[i + 6], cmds[i + 9]))) - x0;
                    int h = Math.max(cmds[i + 1], Math.max(cmds[i + 4], Math.max(cmds[i + 7], cmds[i + 10]))) - y0;
                    fill(x + x0, y + y0, w, h, rgb & 0xFFFFFF, blend);
                }
                i++;
                break;
            } // others (the texture index) have no operands
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int[] cmds) {
        drawCommandList((Texture[]) null, x, y, layout, effect, cmds);
    }

    /** Drawing is immediate, so there is nothing to present. */
    public void flush() {
    }

    // MIDP 2D has no colour arithmetic: half blending draws at half alpha, adding and subtracting draw the
    // colour (black for subtraction) at an alpha of its brightest channel.
    private void fill(int x, int y, int w, int h, int rgb, int blend) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (blend == 0) {
            g.setColor(rgb);
            g.fillRect(x, y, w, h);
            return;
        }
        int a = blend == 0x20 ? 0x80 : Math.max(rgb >> 16, Math.max(rgb >> 8 & 0xFF, rgb & 0xFF));
        int[] row = new int[w];
        for (int k = 0; k < w; k++) {
            row[k] = a << 24 | (blend == 0x60 ? 0 : rgb);
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }
}
