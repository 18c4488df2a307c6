/*
 * One ad: its image name and the decoded CDN address, if it has one.
 */
package com.fenberex.viewer;

import java.net.URL;

/**
 * One image of the ad banner. Attributes absent from the XML leave their fields null.
 */
public class AdRotorItem {

	public String adImage;
	public URL adImageCDN;

}
