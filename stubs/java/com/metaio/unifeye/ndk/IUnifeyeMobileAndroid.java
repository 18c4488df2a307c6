// Stand-in for the AR SDK (no registry serves it): the engine. It keeps the tracking data and the loaded
// geometries as plain state; there is no camera, tracking or renderer.
package com.metaio.unifeye.ndk;

import java.io.File;
import java.util.ArrayList;

public class IUnifeyeMobileAndroid {
	private final ArrayList<IUnifeyeMobileGeometry> geometries = new ArrayList<IUnifeyeMobileGeometry>();
	public IUnifeyeMobileCallback callback;
	public String trackingData;
	public boolean trackingFrozen = false;

	public void registerCallback(IUnifeyeMobileCallback callback) {
		this.callback = callback;
	}

	public boolean loadTrackingData(String path) {
		if (!new File(path).isFile()) {
			return false;
		}
		trackingData = path;
		return true;
	}

	public synchronized IUnifeyeMobileGeometry loadGeometry(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		IUnifeyeMobileGeometry geometry = new IUnifeyeMobileGeometry(path);
		geometries.add(geometry);
		return geometry;
	}

	public synchronized IGeometryVector getLoadedGeometries() {
		return new IGeometryVector(geometries);
	}

	public synchronized void unloadGeometry(IUnifeyeMobileGeometry geometry) {
		geometries.remove(geometry);
	}

	public void setFreezeTracking(boolean freeze) {
		trackingFrozen = freeze;
	}

	public synchronized void pauseAllMovieTextures() {
		for (IUnifeyeMobileGeometry geometry : geometries) {
			geometry.pauseMovieTexture();
		}
	}

	/** With no renderer, the topmost visible geometry is the last one loaded that is visible. */
	public synchronized IUnifeyeMobileGeometry getGeometryFromScreenCoordinates(int x, int y) {
		// x and y are never read here, so every call returns the same geometry whatever point is
		// given, whereas the SDK's engine picks the geometry under that screen point.
		for (int i = geometries.size() - 1; i >= 0; i--) {
			if (geometries.get(i).getIsVisible()) {
				return geometries.get(i);
			}
		}
		return null;
	}
}
