// Stand-in for the vendor's 3D API (com.jblend.graphics.j3d): rendering effects; the 2D stand-in renderer ignores them.
package com.jblend.graphics.j3d;

public class Effect3D {
    public Effect3D(Light light, int shading, boolean isEnableTrans, Texture sphereMap) {
    }
}
