// Stand-in for the AR SDK (no registry serves it): the camera surface. There are no camera
// frames and no rendering; queued events run in order on one thread, as on a render thread.
package com.metaio.unifeye;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnifeyeSurfaceView extends View {
	private final ExecutorService renderThread = Executors.newSingleThreadExecutor();

	public UnifeyeSurfaceView(Context context) {
		super(context);
	}

	public void queueEvent(Runnable event) {
		renderThread.execute(event);
	}
}
