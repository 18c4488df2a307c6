/*
 * Shared state of the ad banner: the parsed ad items plus the counters that the loader and the
 * rotation read and update.
 */
package com.fenberex.viewer;

import java.util.ArrayList;

/**
 * The ad banner's images and its rotation state. DisplayTime is in seconds.
 */
public class AdRotorList {

	public boolean running = false;
	public int CurrentImage = 0;
	public int MaxImages = 0;
	public int TotalDisplayed = 0;
	public int MinDisplay = 0;
	public int FirstDisplay = 0;
	public int DisplayTime = 0;

	public ArrayList<AdRotorItem> AdRotorItems = null;

	public AdRotorList() {
		super();
		AdRotorItems = new ArrayList<AdRotorItem>();
	}
}
