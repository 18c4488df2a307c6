// Stand-in for the AR SDK (no registry serves it): the engine's callbacks, which do nothing unless overridden.
package com.metaio.unifeye.ndk;

public abstract class IUnifeyeMobileCallback {

	public void onAnimationEnd(IUnifeyeMobileGeometry geometry, String animationName) {
	}

	public void onMovieEnd(IUnifeyeMobileGeometry geometry, String movieName) {
	}

	public void onTrackingEvent(PoseVector poses) {
	}
}
