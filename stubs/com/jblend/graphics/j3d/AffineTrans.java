// Stand-in for the vendor's 3D API (com.jblend.graphics.j3d): an affine transform; the code only passes null.
package com.jblend.graphics.j3d;

public class AffineTrans {
}
