// Stand-in for the AR SDK (no registry serves it): one tracking result of a coordinate system.
package com.metaio.unifeye.ndk;

public class Pose {
	private final int cosID;
	private final float quality;
	private final boolean detected;
	private final boolean lost;
	private final String additionalValues;

	public Pose(int cosID, float quality, boolean detected, boolean lost, String additionalValues) {
		this.cosID = cosID;
		this.quality = quality;
		this.detected = detected;
		this.lost = lost;
		this.additionalValues = additionalValues;
	}

	public float getQuality() {
		return quality;
	}

	public int getCosID() {
		return cosID;
	}

	public boolean isDetected() {
		return detected;
	}

	public boolean isLost() {
		return lost;
	}

	public String getAdditionalValues() {
		return additionalValues;
	}
}
