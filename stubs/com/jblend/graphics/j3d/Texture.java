// Stand-in for the vendor's 3D API (com.jblend.graphics.j3d): a blank placeholder texture that draws nothing.
package com.jblend.graphics.j3d;

public class Texture {
    public Texture(byte[] data, boolean isForModel) {
    }
}
