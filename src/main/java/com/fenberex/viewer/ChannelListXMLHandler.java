/*
 * Builds a ChannelList from a channel-list XML document during a SAX parse. The channelList
 * element sets the default position. Each channel element that carries a channelId becomes a
 * ChannelItem, but only if BaseConfig.addThisChannel accepts it, which in offline mode means it is
 * in the cached set. setChannelList must come before setPreferences, which reads the saved
 * "LastChannel" id only when a list is present, and setBaseConfig must come before parsing. While
 * parsing, served positions and the saved id are turned into indexes in the filtered list.
 */
package com.fenberex.viewer;

import android.content.SharedPreferences;
import android.util.Log;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelListXMLHandler extends DefaultHandler {

	// ===========================================
	// Fields
	// ===========================================
	private static BaseConfig baseConfig = null;
	public static ChannelList channelList = null;
	private static SharedPreferences _prefs = null;

	Boolean currentElement = false;
	String currentValue = null;
	/**
	 * Counts every channel element that has an id, accepted or not. It starts at -1 so the first
	 * one counts as position 0.
	 */
	int servedChannel = -1;

	// =========================================== 
	// Constructor
	// =========================================== 
	public ChannelListXMLHandler(){
		super();
	}
	
	// =========================================== 
	// Getter & Setter 
	// =========================================== 
	public  ChannelList getChannelList(){
		return channelList;
	}
	
	public  void setChannelList(ChannelList newChannelList){
		channelList = newChannelList;		
	}

	public void setPreferences(SharedPreferences prefs) {	
		_prefs = prefs;
		if (channelList != null)
		{
			channelList.setPreferences(prefs);
			channelList.LastChannel = _prefs.getInt("LastChannel", -1);
			// Only a positive saved id marks the last channel as required, so the default -1 and
			// an id of 0 do not.
			if (channelList.LastChannel >0) channelList.lastChannelRequired = true;
		}
	}
	
	// =========================================== 
	// Methods 
	// =========================================== 

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentElement = true;
		String currentValue = "";

		if (localName.equals("channelList")) { 
			Log.d("ChannelListXMLHandler","Got ChannelList");
			currentValue = attributes.getValue("DefaultChannel");
			if( currentValue != null) {
				try {
					// A non-numeric DefaultChannel falls back to 0.
					channelList.DefaultChannel = Integer.parseInt(currentValue);
				} catch (Exception e) {
					channelList.DefaultChannel = 0;
				}
			}
		} else if (localName.equals("channel")) {
			Log.d("ChannelListXMLHandler", "Got an channel");
			
			currentValue = attributes.getValue("channelId");
			
			ChannelItem chI = new ChannelItem();

			// The count goes up before the filter, so rejected channels still use up a position.
			// Example: served ids 5, 7, 9, cache "_5_9_" and DefaultChannel 2. Id 9 is at position
			// 2, and the list then holds one item, so DefaultChannel becomes 1.
			if (currentValue != null) servedChannel++;
			if (currentValue != null && baseConfig.addThisChannel(currentValue)) {			
				// DefaultChannel, a position in the served list, becomes a position in this list.
				if (servedChannel == channelList.DefaultChannel) channelList.DefaultChannel = channelList.Channels.size();
								
				try {
					chI.channelId = Integer.parseInt(currentValue);
					// When the stored id first matches, LastChannel becomes a list index. It is the
					// size before the add below, e.g. the third accepted channel gives 2.
					if (!channelList.lastChannelFound && chI.channelId == channelList.LastChannel){
						channelList.lastChannelFound = true;
						channelList.LastChannel = channelList.Channels.size();
					}
				} catch (Exception e) {
					// A non-numeric id is stored as 0, but the item is still added.
					chI.channelId = 0;
				}

				currentValue = attributes.getValue("channelThumbnail");
				if (currentValue != null)
					chI.channelImage = currentValue;

				currentValue = attributes.getValue("channelThumbCDN");
				if (currentValue != null && currentValue != "") {
					try {
						// Decoded as UTF-8 first. On failure the URL stays null and the item is
						// kept.
						chI.channelImageCDN = new URL(
								java.net.URLDecoder.decode(currentValue, "UTF-8"));
					} catch (Exception e) {
						Log.d("ChannelListXML",
								"Exception creating the Channel Image CDN URL :"
										+ e.getMessage());
						chI.channelImageCDN = null;
					}
				}

				currentValue = attributes.getValue("fenberexFile");
				if (currentValue != null)
					chI.fenberexFile = currentValue;

				currentValue = attributes.getValue("fenberexFileCDN");
				if (currentValue != null && currentValue != "") {
					try {
						chI.fenberexFileCDN = new URL(
								java.net.URLDecoder.decode(currentValue, "UTF-8"));
					} catch (Exception e) {
						Log.d("ChannelListXML",
								"Exception creating the Fenberex File CDN URL :"
										+ e.getMessage());
						chI.fenberexFileCDN = null;
					}
				}

				currentValue = attributes.getValue("channelName");
				if (currentValue != null)
					chI.channelName = currentValue;

				currentValue = attributes.getValue("channelTitle");
				if (currentValue != null)
					chI.channelTitle = currentValue;

				currentValue = attributes.getValue("MOTC");
				if (currentValue != null)
					chI.MOTC = currentValue;

				// Added only after all attributes are copied, so the list size seen above is the
				// index this item gets.
				channelList.Channels.add(chI);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			currentValue = new String(ch, start, length);
			currentElement = false;
		}
	}

	public static BaseConfig getBaseConfig() {
		return baseConfig;
	}

	/**
	 * The field is static, so this sets the config for every handler instance.
	 */
	public void setBaseConfig(BaseConfig baseConfig) {
		ChannelListXMLHandler.baseConfig = baseConfig;
	}
}
