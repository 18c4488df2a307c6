/*
 * Plain data holder for one channel. ChannelListXMLHandler fills it from a channel element's
 * attributes, and any field whose attribute is absent stays null, or 0 for the id.
 */
package com.fenberex.viewer;

import java.net.URL;

public class ChannelItem  {
	// =========================================== 
	// Fields
	// =========================================== 

	public int channelId;
	public String channelTitle;
	public String channelImage;
	public URL channelImageCDN;
	public String fenberexFile;
	public URL fenberexFileCDN;
	public String channelName;
	public String MOTC;

	// =========================================== 
	// Constructor
	// =========================================== 
	public ChannelItem() {
		super(); 
	} 
 
}
