// Stand-in for the vendor's 3D API (com.jblend.graphics.j3d): the figure layout; the 2D stand-in renderer ignores it.
package com.jblend.graphics.j3d;

public class FigureLayout {
    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) {
    }
}
