// Stand-in for the AR SDK (no registry serves it): a copy of the engine's loaded geometries.
package com.metaio.unifeye.ndk;

import java.util.ArrayList;
import java.util.List;

public class IGeometryVector {
	private final ArrayList<IUnifeyeMobileGeometry> geometries;

	public IGeometryVector(List<IUnifeyeMobileGeometry> geometries) {
		this.geometries = new ArrayList<IUnifeyeMobileGeometry>(geometries);
	}

	public boolean isEmpty() {
		return geometries.isEmpty();
	}

	public long capacity() {
		return geometries.size();
	}

	public IUnifeyeMobileGeometry get(int i) {
		return geometries.get(i);
	}
}
