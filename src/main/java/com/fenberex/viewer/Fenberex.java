/*
 * Mutable record for one overlay item that is shown when its target is tracked. It holds ids,
 * trigger and touch URLs, local, remote and CDN content locations, a geometry handle, a transform
 * (position, scale with its original values, rotation, offsets), animation settings, and load and
 * playback flags. fenberexType is meant to hold one of the MOVIE, IMAGE, MODEL or TEST codes
 * declared at the end, and the PI constants are float versions of Math.PI for the rotation fields.
 */
package com.fenberex.viewer;

import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;

import java.net.URL;

public class Fenberex {
	// =========================================== 
	// Fields 
	// =========================================== 

	// Storage Properties
	public int channelId = 0;
	public int fenberexId = 0;
	public URL triggaredURL;
	public URL touchedURL;
	public int contentId = 0;
	public int cosId = 0;
	/**
	 * Geometry object from the metaio Unifeye library. It stays null until it is assigned.
	 */
	public IUnifeyeMobileGeometry geometry;
	public boolean loopMovie = false;
	public String fenberexImage = "";
	public URL fenberexImageCDN;
	public int fenberexType = 0;
	public boolean hasEndAction = false;
	public boolean hasTouchAction = false;
	public boolean hasAlpha = false;
	public String overlayLocal = "";
	public String overlayRemote = "";
	public String overlayMoviePanel = "";
	public URL overlayRemoteCDN = null;
	public int posX = 0; // Change these to floats?
	public int posY = 0;
	public int posZ = 0;
	public int currentAnimation = 0;
	/**
	 * Frame rate for animations, 50 by default.
	 */
	public int animateFps = 50;
	public String[] animations = null;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public float scaleZ = 1.0f;
	/**
	 * The original scales are separate fields that start equal to the current scales, so changing
	 * scaleX does not change origScaleX.
	 */
	public float origScaleX = 1.0f;
	public float origScaleY = 1.0f;
	public float origScaleZ = 1.0f;
	/**
	 * π/2 radians, i.e. 90 degrees, per axis by default.
	 */
	public float rotateX = M_PI_2;
	public float rotateY = M_PI_2;
	public float rotateZ = M_PI_2;
	public float imageX = 0.0f;
	public float imageY = 0.0f;
	public float xOffset = 0.0f;
	public float yOffset = 0.0f;
	public boolean tracked = false;
	public boolean loaded = false;
	public boolean moviePlaying = false;
	public boolean loading = false;
	public boolean movieFullScreen = false;
	public boolean movieShouldStop = false;
	public boolean autoAnimate = false;
	public boolean animationLoop = false;
	public boolean animationStartPlayed = false;
	/**
	 * Starts at 0. Nothing in this class increments it.
	 */
	public int loadAttempts = 0;
	public boolean loadPrimary = false;

	// Type for movie panels
	public final static int MOVIE = 1;
	public final static int IMAGE = 2;
	public final static int MODEL = 3;
	public final static int TEST = 9;

	/**
	 * These are static, so they are set before any instance field such as rotateX reads M_PI_2.
	 */
	public final static float M_PI = (float) Math.PI;
	/**
	 * Float quarter and half of pi, about 0.785 and 1.571 radians.
	 */
	public final static float M_PI_4 = (float) Math.PI / 4;
	public final static float M_PI_2 = (float) Math.PI / 2;
	
}
