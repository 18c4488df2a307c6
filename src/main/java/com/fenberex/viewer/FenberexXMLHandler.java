/*
 * Turns a SAX stream of configuration XML into FenberexView state. A "fenberexView" element sets
 * the view-level fields. A "fenberex" element builds a Fenberex from its attributes and adds it
 * unless its cosId is already in the view. setFenberexView and setBaseConfig must be called before
 * parsing: a fenberexView element dereferences the view, and each new fenberex dereferences both
 * the view and baseConf. setChannel stamps its channel on every Fenberex that follows.
 */
package com.fenberex.viewer;

import android.util.Log;

import com.fenberex.utility.FenberexHelper;

import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FenberexXMLHandler extends DefaultHandler {

	/**
	 * startElement sets this and endElement clears it. characters also clears it after its first
	 * call, so currentValue keeps only the first text chunk after a start tag.
	 */
	Boolean currentElement = false;
	String currentValue = null;
	
	/**
	 * Static, so fenberexView and baseConf are shared by every handler instance and a setter on one
	 * changes them for all.
	 */
	public static FenberexView fenberexView = null;
	
	public FenberexView getFenberexView() {
		return fenberexView;
	}

	public void setFenberexView(FenberexView triggerView) {
		fenberexView = triggerView;
	}
	
	public void setBaseConfig(BaseConfig baseConfig) {
		baseConf = baseConfig;
	}
	
	public static BaseConfig baseConf = null;
	
	/**
	 * Stays 0 unless setChannel is called first.
	 */
	int channelId = 0;
	
	public void setChannel(int theChannel) {
		channelId = theChannel;
	}
	

	// ===========================================================
	// Methods
	// ===========================================================	

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

 		currentElement = true;
		
 		if (localName.equals("fenberexView")) { //Asset Folder and Overlays
 			Log.d("FenberexConfigXML", "Got Fenberex");
 			// Copied as-is, so a missing attribute sets trackingFile to null.
 			fenberexView.trackingFile = attributes.getValue("trackingFile");
 			
 			String testString = attributes.getValue("trackingFileCDN");
 			
 			// A missing or empty trackingFileCDN leaves the previous URL in place. One that fails
 			// to decode or parse sets it to null.
 			if (  testString != null && testString.length() > 0 ) {
 				try {
 					// URLDecoder turns %xx sequences and "+" into characters before URL parsing,
 					// so "a%2Fb" becomes "a/b".
 					fenberexView.trackingFileCDN = new URL(URLDecoder.decode(testString,"UTF-8"));
 				} catch (Exception cme) {
 					Log.d("FenberexXMLHandle", "Exception creating the Tracking File Image CDN URL :" + cme.getMessage());
 					fenberexView.trackingFileCDN = null;
 				}
 				
 			} 
 			
 			try {
 				// A missing attribute makes parseInt(null) throw NumberFormatException, which is
 				// caught here and gives 0.
 				fenberexView.fenberexViewId = Integer.parseInt(attributes.getValue("fenberexViewId"));
 			} catch (Exception e)
 			{
 				fenberexView.fenberexViewId = 0;
 			}
 			
 			testString = attributes.getValue("type");
 			
 			// A missing type keeps the view's current type, while a non-numeric one resets it to
 			// TRIGGARS.
 			if (testString != null ) {
 				try {
 					fenberexView.type = Integer.parseInt(testString);
 				} catch (Exception e) {
 					fenberexView.type = FenberexView.TRIGGARS;
 				}
 			}
 			
	
 			} else if (localName.equals("fenberex")) { //Initial Configuration Data
				// Only fenberexId and cosId are parsed before the duplicate check, so a repeated
				// cosId never reaches the other, stricter parses.
				Fenberex gotFenberex = new Fenberex();
				
				Log.d("FenberexXMLHandler GotFenberex", "" + attributes.getValue("fenberex"));
				
				// fenberexId is required: a missing or non-numeric value throws
				// NumberFormatException and aborts the parse, as do bad contentId, cosId, type,
				// pos and scale values.
				gotFenberex.fenberexId = Integer
						.parseInt(attributes.getValue("fenberexId"));
				gotFenberex.channelId = channelId;
				
				//try getting the cos Id
				if ( attributes.getValue("cosId") != null ) {
					// Without a cosId attribute the Fenberex keeps whatever cosId its constructor
					// gave it.
					gotFenberex.cosId = Integer
						.parseInt(attributes.getValue("cosId"));
				}
				
				//Make sure the fenberex is not loaded; the view keys each one by its cosId
				if (fenberexView.loaded(gotFenberex.cosId)) {
					//Don't load it, it's already there...
					
				} else {
					
					String testString = attributes.getValue("contentId");
					//try getting the content Id
					if ( testString != null ) {
						gotFenberex.contentId = Integer
							.parseInt(attributes.getValue("contentId"));
						
					}

					
					testString = attributes.getValue("fenberex");
					//try getting the fenberex image
					if ( testString != null ) {
						try {
							// The image is kept as the raw attribute string. No decoding is done
							// here, unlike the URL attributes.
							gotFenberex.fenberexImage = testString;
					} catch (Exception e) {
						Log.e("FenberexXMLHandle", "#87..Problem with BaseConf");
						}
					}
					
					testString = attributes.getValue("fenberexCDN");
					
					//try getting the fenberex image CDN URL
					if ( testString != null ) {
						try {
							// Unlike the overlay CDN, an empty value is still tried here. new
							// URL("") throws, which is logged and leaves the field unset.
							gotFenberex.fenberexImageCDN = new URL( URLDecoder.decode(testString,"UTF-8"));
						} catch (Exception e) {
							Log.d("FenberexXMLHander", "Exception creating the Fenberex Image CDN URL :" + e.getMessage());
						}
						
					} 
					
					testString = attributes.getValue("loopMovie");
					
					   // contentEquals is case-sensitive, so only exactly "TRUE" turns looping on,
					   // and "true" gives false. The animation flags below upper-case first.
					   if ( testString != null && testString.contentEquals("TRUE") ) {
						   gotFenberex.loopMovie = true;
					   } else {
						   gotFenberex.loopMovie = false;
					   }
						
					   
					testString = attributes.getValue("hasAlpha");
							
					if ( testString != null && testString.contentEquals("TRUE") ) {
							   gotFenberex.hasAlpha = true;
					} else {
							   gotFenberex.hasAlpha = false;
					}
					
					testString  = attributes.getValue("type");
					
					if ( testString != null ) {
						gotFenberex.fenberexType = Integer
							.parseInt(attributes.getValue("type"));
					}
					
					testString  = attributes.getValue("endAction");
					
					// This runs after loopMovie is read, so endAction="TRUE" always overrides
					// loopMovie to false.
					if (testString != null && testString.contentEquals("TRUE"))
					{
						gotFenberex.hasEndAction = true;
						gotFenberex.loopMovie = false;
					} else {
						gotFenberex.hasEndAction = false;	
					}
					
					testString = attributes.getValue("triggaredURL");
					
					//try getting the triggared URL
					if ( testString != null ) {
						try {
							
							//Check if starts with http, if not add it..
							
							if (! testString.startsWith("http")) {
								testString = "http://" + testString;
							}
							
							gotFenberex.triggaredURL = new URL( URLDecoder.decode(testString,"UTF-8"));
							// A triggaredURL that parses sets hasEndAction even when endAction was
							// absent or not "TRUE". A failed parse leaves the earlier value.
							gotFenberex.hasEndAction = true;
						} catch (Exception e) {
							Log.d("FenberexXMLHander", "Exception creating the Triggared URL :" + e.getMessage());
						}
						
					}
					
					testString = attributes.getValue("touchedURL");
					
					//try getting the touched URL
					if ( testString != null ) {
						// Set before the URL is built, so it stays true even when building
						// touchedURL fails.
						gotFenberex.hasTouchAction = true;
						
						try {
							
							//Check if starts with http, if not add it..
							
							if (! testString.startsWith("http")) {
								testString = "http://" + testString;
							}
							
							gotFenberex.touchedURL = new URL( URLDecoder.decode(testString,"UTF-8"));
							gotFenberex.hasEndAction = true;
						} catch (Exception e) {
							Log.d("FenberexXMLHander", "Exception creating the Touched URL :" + e.getMessage());
						}
						
					} else { //Set Touched URL = to Triggared URL
						// With no touchedURL attribute, a touch reuses whatever triggaredURL
						// holds, but hasTouchAction is false.
						gotFenberex.touchedURL = gotFenberex.triggaredURL;
						gotFenberex.hasTouchAction = false;
					}
					
					
					// The small-screen flag in baseConf picks the low-resolution overlay
					// attributes. The CDN lookup below uses the same choice.
					if (baseConf.screenIsSmall) {
						Log.d("LOAD FENBEREX","Going LoRes");
						testString = attributes.getValue("overlayAndroidLoRes");
					} else {
						Log.d("LOAD FENBEREX","Going FULL Res");
						testString = attributes.getValue("overlayAndroid");
					}
					//try getting the overlay
					if ( testString != null ) {
						gotFenberex.overlayLocal = testString;
						
						Log.d("Overlay Trigger",gotFenberex.overlayLocal);
						
						// The remote name is the same relative name as the local one.
						// FenberexBackgroundDownloader later resolves overlayLocal under the
						// view's assetLocation.
						gotFenberex.overlayRemote = gotFenberex.overlayLocal;
					}
					
					if (baseConf.screenIsSmall) {
						testString = attributes.getValue("overlayAndroidLoResCDN");
					} else {
						testString = attributes.getValue("overlayAndroidCDN");
					}
					//try getting the overlay CDN URL
					if ( testString != null && testString.length() > 0 ) {
						try {
							gotFenberex.overlayRemoteCDN = new URL( URLDecoder.decode(testString,"UTF-8"));
						} catch (Exception e) {
							Log.d("FenberexXMLHander", "Exception creating the Overlay Remote CDN URL :" + e.getMessage());
						}
						
					} 

					testString = attributes.getValue("overlayMoviePanel");
					
					if (testString != null ) {
						Log.d("Reading Overay Movie Panel", "Panel =" + testString);
						// Stored as the panel name; the asset folder is put in front when it is loaded.
						gotFenberex.overlayMoviePanel = testString;
					}
					
					
					if (gotFenberex.overlayMoviePanel == "" ) {
						//Set the rotation based on what type of Fenberex we are dealing with.
						switch (gotFenberex.fenberexType) {
							// Movies get fixed rotations from Fenberex constants and ignore the
							// rotate attributes. rotateY keeps its prior value.
							case Fenberex.MOVIE:
								gotFenberex.rotateX = Fenberex.M_PI_2;
								gotFenberex.rotateX = Fenberex.M_PI_2;
								gotFenberex.rotateZ = Fenberex.M_PI;								
								break;
								
							case Fenberex.IMAGE:
								gotFenberex.rotateX = 0.0f;
								gotFenberex.rotateX = 0.0f;
								gotFenberex.rotateZ = -Fenberex.M_PI;
								break;
								
							// Float.parseFloat(null) throws NullPointerException, so a missing
							// rotate attribute falls to 0.0f just like a malformed one.
							default: //Read the rotation from the Fenberex attributes
								
								testString = attributes.getValue("rotateX");
								
								try {
									gotFenberex.rotateX = Float.parseFloat(testString);
								} catch (Exception e) {
									gotFenberex.rotateX = 0.0f;
								}
								
								testString = attributes.getValue("rotateY");
								
								try {
									gotFenberex.rotateY = Float.parseFloat(testString);
								} catch (Exception e) {
									gotFenberex.rotateY  = 0.0f;
								}
								
								testString = attributes.getValue("rotateZ");
								
								try {
									gotFenberex.rotateZ = Float.parseFloat(testString);
								} catch (Exception e) {
									gotFenberex.rotateZ = 0.0f;
								}
								
								break;
								
							} //end rotate by object type switch 
					}
						
					testString = attributes.getValue("animations");
					
					if (testString != null) {
						
						try {
							// StringTokenizer skips empty tokens, so "walk::run:" gives
							// countTokens 2 and an array of {"walk","run"} that is filled exactly.
							StringTokenizer st = new StringTokenizer(testString,":");
							int offset = 0;
							gotFenberex.animations = new String[st.countTokens()];
							
							while (st.hasMoreTokens()) {
								gotFenberex.animations[offset] = st.nextToken();
								offset++;
							}
						} catch (Exception e) {
							Log.e("FenberexXMLHandle", "Error with Tokenizer on animations:" + testString + " Message:" + e.getMessage());
							gotFenberex.animations = null;
						}
					} 
					
					testString  = attributes.getValue("autoAnimate");	
					// Upper-casing accepts "true" or "True". Anything else leaves the Fenberex
					// default untouched rather than forcing false.
					if (testString != null && testString.toUpperCase().contentEquals("TRUE"))
					{
						gotFenberex.autoAnimate =  true;
					}
					
					testString  = attributes.getValue("animationLoop");	
					if (testString != null && testString.toUpperCase().contentEquals("TRUE"))
					{
						gotFenberex.animationLoop = true;
					}
					
					testString  = attributes.getValue("animateFps");	
					if (testString != null)
					{
						try {
							// A bad fps keeps the Fenberex default.
							gotFenberex.animateFps = Integer.parseInt(testString);	
						} catch (Exception e) {
							Log.d("FenberexXMLHandle","Error extracting animateFPS - using default. Message:" + e.getMessage());
						}
						
					}
					
					testString  = attributes.getValue("posX");	
					if (testString != null)
					{
						// The positions are integers, so a decimal such as "1.5" is rejected here.
						gotFenberex.posX = Integer.parseInt(testString);
					}
					
					testString  = attributes.getValue("posY");	
					if (testString != null)
					{
						gotFenberex.posY = Integer.parseInt(testString);
					}
					
					testString  = attributes.getValue("posZ");	
					if (testString != null)
					{
						gotFenberex.posZ = Integer.parseInt(testString);
					}
					
					testString  = attributes.getValue("scaleX");	
					if (testString != null)
					{
						gotFenberex.scaleX = Float.parseFloat(testString);
						// origScaleX records the parsed scale alongside scaleX. When the attribute
						// is absent, neither field is touched.
						gotFenberex.origScaleX = gotFenberex.scaleX;
					}
					
					testString  = attributes.getValue("scaleY");	
					if (testString != null)
					{
						gotFenberex.scaleY = Float.parseFloat(testString);
						gotFenberex.origScaleY = gotFenberex.scaleY;
					}
					
					testString  = attributes.getValue("scaleZ");	
					if (testString != null)
					{
						gotFenberex.scaleZ = Float.parseFloat(testString);
						gotFenberex.origScaleZ = gotFenberex.scaleZ;
					}
					
					testString  = attributes.getValue("imageX");	
					if (testString != null) {
						// Unlike scale, imageX and imageY have no orig copy.
						gotFenberex.imageX = Float.parseFloat(testString);	
					}
					
					testString  = attributes.getValue("imageY");	
					if (testString != null) {
						gotFenberex.imageY = Float.parseFloat(testString);	
					}
					
										
					// Keyed by cosId; a later fenberex with the same cosId is skipped above.
					fenberexView.addFenberex(gotFenberex.cosId, gotFenberex);
					
					Log.d("BaseConfigXML", "Got Server");				
				}
				

			}

	}
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        
    // Clearing the flag stops text that follows a closing tag from being captured as a value.
    currentElement = false;
    
    }
	
	@Override
	 public void characters(char[] ch, int start, int length) throws SAXException {
     
    if (currentElement) {
         // SAX may deliver one text node in several characters calls, so only the first chunk
         // lands in currentValue.
         currentValue = new String(ch, start, length);
         currentElement = false;
    }
    
}

}
