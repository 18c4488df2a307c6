/*
 * Base activity for the AR screens. onCreate builds the engine object and a camera surface; on a
 * finger-up, the surface asks the engine for the geometry at that point and hands it to
 * onGeometryTouched. Once per instance, onStart registers the subclass's callback handler,
 * inflates its GUI layout and stacks it full size over the surface. loadTrackingData and
 * loadGeometry pass straight to the engine, so both need onCreate to have run first.
 */
package com.fenberex.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.metaio.unifeye.UnifeyeSurfaceView;
import com.metaio.unifeye.ndk.IUnifeyeMobileAndroid;
import com.metaio.unifeye.ndk.IUnifeyeMobileCallback;
import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;

/**
 * Base activity of the AR viewer: creates the engine and the camera surface, lays the GUI over
 * the surface and hands touches on the surface to the geometry under them.
 */
public abstract class ARViewActivity extends Activity {

	protected IUnifeyeMobileAndroid mMobileSDK;
	protected UnifeyeSurfaceView mUnifeyeSurfaceView;
	protected View mGUIView;
	protected IUnifeyeMobileCallback mMobileSDKCallbackHandler;
	protected boolean started = false;
	protected boolean survivePause = false;
	protected boolean movieStopped = false;
	protected boolean soundStopped = false;

	protected abstract int getGUILayout();

	protected abstract IUnifeyeMobileCallback getMobileSDKCallbackHandler();

	protected abstract void loadUnifeyeContents();

	protected abstract void onGeometryTouched(IUnifeyeMobileGeometry geometry);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMobileSDK = new IUnifeyeMobileAndroid();
		mUnifeyeSurfaceView = new UnifeyeSurfaceView(this);
		mUnifeyeSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					IUnifeyeMobileGeometry geometry = mMobileSDK.getGeometryFromScreenCoordinates((int) event.getX(), (int) event.getY());
					if (geometry != null) {
						onGeometryTouched(geometry);
					}
				}
				// Returning true for ACTION_DOWN keeps the gesture's later events, ACTION_UP among
				// them, coming to this listener.
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again after a restart; without this check a second GUI layer and a second
		// handler registration would be added.
		if (mGUIView == null) {
			mMobileSDK.registerCallback(getMobileSDKCallbackHandler());
			mGUIView = getLayoutInflater().inflate(getGUILayout(), null);
			setContentView(mUnifeyeSurfaceView);
			addContentView(mGUIView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	protected boolean loadTrackingData(String path) {
		return mMobileSDK.loadTrackingData(path);
	}

	protected IUnifeyeMobileGeometry loadGeometry(String path, boolean visible) {
		IUnifeyeMobileGeometry geometry = mMobileSDK.loadGeometry(path);
		// A null geometry from a failed load is returned as is.
		if (geometry != null) {
			geometry.setVisible(visible);
		}
		return geometry;
	}
}
