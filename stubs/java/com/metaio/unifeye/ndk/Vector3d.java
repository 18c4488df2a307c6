// Stand-in for the AR SDK (no registry serves it): a vector of three floats.
package com.metaio.unifeye.ndk;

public class Vector3d {
	public float x;
	public float y;
	public float z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
