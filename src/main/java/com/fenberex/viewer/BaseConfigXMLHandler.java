/*
 * Copies attributes from a server configuration XML document onto a BaseConfig while a SAX parser
 * walks the document. BaseConfig.loadBaseConfig creates the handler, calls setBaseConfig(this) and
 * then parses, so startElement writes into the live config whose values came from preferences or
 * resources. The target is a static field, so it must be set before parsing, and each later
 * setBaseConfig call replaces it for every handler instance. An attribute that is missing leaves
 * the earlier value in place. characters stores text in a field that startElement never reads.
 */
package com.fenberex.viewer;

import android.util.Log;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseConfigXMLHandler extends DefaultHandler {

	// =========================================== 
	// Fields
	// =========================================== 
	public static BaseConfig baseConfig = null;
	
	
	// =========================================== 
	// Constructor
	// =========================================== 
	public BaseConfigXMLHandler(){
		super();
	}
	
	// =========================================== 
	// Getter & Setter 
	// =========================================== 
	public  BaseConfig getBaseConfig(){
		return baseConfig;
	}
	
	public  void setBaseConfig(BaseConfig newBaseConfig){
		baseConfig = newBaseConfig;		
	}

	/**
	 * Set to true by each start tag and cleared by endElement or by the first characters callback
	 * after it.
	 */
	Boolean currentElement = false;
	String currentValue = null;

	// =========================================== 
	// Methods 
	// =========================================== 

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = true;
		// This local shadows the currentValue field, so attribute reads here never touch the text
		// kept by characters.
		String currentValue = "";
		
		// The root element carries no attributes that are read here. It is only logged.
		if (localName.equals("fenberexApp")) {
			Log.d("BaseConfigXML","Got Fenberex");
			return;
		}
		// getValue returns null for an absent attribute, so each null check keeps the value
		// already loaded from preferences or resources.
		if (localName.equals("server")) {
			Log.d("BaseConfigXML","Got Server");
			/**
			 * Extract an Attribute
			 */
			currentValue = attributes.getValue("PrimaryServer");
			if( currentValue != null) baseConfig.PrimaryServer = currentValue;
			currentValue = attributes.getValue("SecondaryServer");
			if( currentValue != null) baseConfig.SecondaryServer = currentValue;
			currentValue = attributes.getValue("Protocol");
			if( currentValue != null) baseConfig.Protocol = currentValue;
			
			currentValue = attributes.getValue("ApplicationFile");
			if( currentValue != null) baseConfig.ApplicationFile = currentValue;

			// TestFile is not stored. A value containing "TRANS", e.g. "TRANS_A", sets Transition
			// to true, and nothing here sets it back to false.
			currentValue = attributes.getValue("TestFile");		
			if( currentValue != null && currentValue.contains("TRANS")){ 
				baseConfig.Transition = true;
			}

			return;
		}
		if (localName.equals("app")) {
			Log.d("BaseConfigXML","Got App");
			currentValue= attributes.getValue("ConfigurationFile");
			if( currentValue != null) baseConfig.ConfigFile=currentValue;
			
			// The value is URL-decoded as UTF-8 before a URL is built, so "%2F" becomes "/". A bad
			// escape or a malformed URL clears any earlier ConfigFileCDN to null.
			currentValue= attributes.getValue("ConfigurationFileCDN");
			if( currentValue != null) {
				try {
					baseConfig.ConfigFileCDN = new URL(java.net.URLDecoder.decode(currentValue, "UTF-8"));
				} catch (Exception e) {
					Log.d("BaseCongfigXML","Exception creating the Config File CDN URL :" + e.getMessage());
					baseConfig.ConfigFileCDN = null;
				}
			}
			
			currentValue= attributes.getValue("Version");
			if( currentValue != null) baseConfig.Version=currentValue;

			currentValue= attributes.getValue("AppId");
			if( currentValue != null)baseConfig.AppId=currentValue;
		
			currentValue= attributes.getValue("UseCDN");
			// The match is case-sensitive, so "true" gives false and "TRUE" or "ISTRUE" gives
			// true.
			if( currentValue != null) baseConfig.useCDN = (currentValue.contains("TRUE"));
			
			// writeBaseConfig persists this value after the parse. On the next start the
			// constructor compares the stored value with the bundled resource to decide whether to
			// keep the stored settings.
			currentValue= attributes.getValue("AppVersion");
			if( currentValue != null) {
				baseConfig.CodeAppVersion = currentValue;
			}
			
			currentValue = attributes.getValue("adRotorFile");
			if( currentValue != null) {
				baseConfig.AdRotorFile = currentValue;
			}
			
			currentValue = attributes.getValue("adRotorFileCDN");
			if( currentValue != null) {
				try {
					baseConfig.AdRotorFileCDN = new URL(java.net.URLDecoder.decode(currentValue, "UTF-8"));
				} catch (Exception e) {
					Log.d("BaseCongfigXML","Exception creating the AdRotor File CDN URL :" + e.getMessage());
					baseConfig.AdRotorFileCDN = null;
				}
			}

			currentValue = attributes.getValue("streamerSites");
			if( currentValue != null) {
				baseConfig.StreamerSites= currentValue;
			}
			
			currentValue = attributes.getValue("channelFile");
			if( currentValue != null) {
				baseConfig.ChannelFile = currentValue;
			}

			currentValue = attributes.getValue("channelFileCDN");
			if( currentValue != null) {
				try {
					baseConfig.ChannelFileCDN = new URL(java.net.URLDecoder.decode(currentValue, "UTF-8"));
				} catch (Exception e) {
					Log.d("BaseCongfigXML","Exception creating the Channel File CDN URL :" + e.getMessage());
					baseConfig.ChannelFileCDN = null;
				}
			}
	
			return;
	
			
		}

	};
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		currentElement = false;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only the first text chunk after a start tag is kept, because the flag is cleared right
		// away.
		if(currentElement) 
		{
			currentValue = new String(ch, start, length);
			currentElement = false;
		}
	}
	
	
	
}
