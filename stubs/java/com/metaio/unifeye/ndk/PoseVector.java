// Stand-in for the AR SDK (no registry serves it): the poses of one tracking event.
package com.metaio.unifeye.ndk;

import java.util.ArrayList;

public class PoseVector {
	private final ArrayList<Pose> poses = new ArrayList<Pose>();

	public void add(Pose pose) {
		poses.add(pose);
	}

	public int size() {
		return poses.size();
	}

	public Pose get(int i) {
		return poses.get(i);
	}
}
