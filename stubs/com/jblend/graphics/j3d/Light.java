// Stand-in for the vendor's 3D API (com.jblend.graphics.j3d): a light; the code only passes null.
package com.jblend.graphics.j3d;

public class Light {
}
