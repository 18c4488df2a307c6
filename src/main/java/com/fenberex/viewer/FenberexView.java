/*
 * Holds the state of one view: folder paths derived from a BaseConfig, the tracking file name and
 * its optional CDN URL, the view id, its channel, a type code, and the Fenberex objects keyed by
 * cosId. FenberexXMLHandler fills it while parsing. For each fenberex element it first asks
 * loaded() and then calls addFenberex. FenberexBackgroundDownloader builds each overlay file path
 * under assetLocation, so setFolders or setAssetLocation has to run before that, or the path stays
 * "".
 */
package com.fenberex.viewer;

import android.util.Log;

import com.fenberex.utility.FenberexHelper;

import java.net.URL;
import java.util.Hashtable;

public class FenberexView  {
	
	/**
	 * Type codes for the view. FenberexXMLHandler parses the "type" attribute into type and falls
	 * back to TRIGGARS when the value is not numeric.
	 */
	public static final int TRIGGARS = 1;
	
	public static final int QRCODE = 2;
	
	public static final int BARCODE = 3;
	
	public static final int UNLOADED = 8;
	
	public static final int OTHER = 9;
	
	
	public String assetLocation = "";
	
	public String versionLocation = "";
	
	public String priorVersionLocation = "";
	
	public String trackingFile = "";
		
	public URL trackingFileCDN = null;
	
	public Boolean loaded = false;
	
	public Boolean firstTime  = true;
	
	public int fenberexViewId = 0;

	public int channelId  = 0;
	
	public int type = TRIGGARS;
	
	/**
	 * Hashtable accepts no null keys or values, so addFenberex throws on either.
	 */
	public Hashtable<Integer, Fenberex> fenberexHash = new Hashtable<Integer, Fenberex>();

	public String getAssetLocation() {
		return assetLocation;
	}

	public void setAssetLocation(String assetLocation) {
		this.assetLocation = assetLocation;
	}

	public String getTrackingFile() {
		return trackingFile;
	}

	public void setTrackingFile(String trackingFile) {
		this.trackingFile = trackingFile;
	}

	public Hashtable<Integer, Fenberex> getFenberexHash() {
		return fenberexHash;
	}

	public void setFenberexHash(Hashtable<Integer, Fenberex> fenberexHash) {
		this.fenberexHash = fenberexHash;
	}
	
	/**
	 * The key is the cosId, not the fenberexId. Two fenberex entries with different ids but the
	 * same cosId count as one.
	 */
	public boolean loaded(Integer theCosId) {
		return fenberexHash.containsKey(theCosId);
	}
	
	//Adds a Fenberex to the Hash and returns the amount of triggars currently in the Viewer
	public int addFenberex(Integer theCosId, Fenberex theFenberex) {
		// put replaces any Fenberex already stored under the key, so the returned size counts
		// distinct cosIds. For example, adds under 5, 7 and 5 again return 1, 2, 2.
		fenberexHash.put(theCosId, theFenberex);
		Log.d("FenberexView", String.format("%d", fenberexHash.size()) + " Fenberex Added");
		return fenberexHash.size();
	}
	
	//Sets up the folder locations
	public void setFolders(BaseConfig theBaseConfig) {
		// Fills assetLocation first and then both version folders, all through FenberexHelper from
		// the same config.
		setAssetLocation(theBaseConfig);
		setVersionLocation(theBaseConfig);	
	}
	
	public void setAssetLocation(BaseConfig theBaseConfig) {
		assetLocation = FenberexHelper.AssetFolder(theBaseConfig);
	}
	
	public void setVersionLocation(BaseConfig theBaseConfig) {
		versionLocation =  FenberexHelper.VersionFolder(theBaseConfig);
		priorVersionLocation =  FenberexHelper.PriorVersionFolder(theBaseConfig);
		
	}
	
	public void setVersionLocation(BaseConfig theBaseConfig, String theVersionFolder) {
		versionLocation =  FenberexHelper.VersionFolder(theBaseConfig);
		priorVersionLocation =  FenberexHelper.PriorVersionFolder(theBaseConfig);
		
	}
	
}
