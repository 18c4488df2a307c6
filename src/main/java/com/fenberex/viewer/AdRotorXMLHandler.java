/*
 * SAX handler that fills the static adRotorList. An adRotor element sets its DisplayTime,
 * MinDisplay and FirstDisplay, and each ad element appends one AdRotorItem in document order. The
 * list is static, so every handler instance writes to the same one until setAdRotor replaces it.
 */
package com.fenberex.viewer;

import android.util.Log;

import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the AdRotorList from the ad rotor XML. setAdRotor and setBaseConfig must be called
 * before parsing.
 */
public class AdRotorXMLHandler extends DefaultHandler {

	// ===========================================
	// Fields
	// ===========================================
	private static BaseConfig baseConfig = null;
	public static AdRotorList adRotorList = null;

	// ===========================================
	// Getter & Setter
	// ===========================================
	public void setAdRotor(AdRotorList newAdRotorList) {
		adRotorList = newAdRotorList;
	}

	public void setBaseConfig(BaseConfig newBaseConfig) {
		baseConfig = newBaseConfig;
	}

	// ===========================================
	// Methods
	// ===========================================

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equals("adRotor")) {
			Log.d("AdRotorXMLHandler", "Got AdRotor");
			// A missing or non-numeric value leaves the current value.
			adRotorList.DisplayTime = readInt(attributes, "DisplayTime", adRotorList.DisplayTime);
			adRotorList.MinDisplay = readInt(attributes, "MinDisplay", adRotorList.MinDisplay);
			adRotorList.FirstDisplay = readInt(attributes, "FirstDisplay", adRotorList.FirstDisplay);
		} else if (localName.equals("ad")) {
			Log.d("AdRotorXMLHandler", "Got an ad");
			AdRotorItem ari = new AdRotorItem();
			ari.adImage = attributes.getValue("adImage");

			String currentValue = attributes.getValue("adImageCDN");
			if (currentValue != null && currentValue.length() > 0) {
				try {
					ari.adImageCDN = new URL(java.net.URLDecoder.decode(currentValue, "UTF-8"));
				} catch (Exception e) {
					Log.d("AdRotorXML", "Exception creating the Ad Image CDN URL :" + e.getMessage());
					ari.adImageCDN = null;
				}
			}
			adRotorList.AdRotorItems.add(ari);
		}
	}

	/**
	 * Integer.parseInt throws on null as well as on text, so both fall back. FirstDisplay="-1"
	 * gives -1, since no range is checked.
	 */
	private static int readInt(Attributes attributes, String name, int current) {
		try {
			return Integer.parseInt(attributes.getValue(name));
		} catch (Exception e) {
			return current;
		}
	}
}
