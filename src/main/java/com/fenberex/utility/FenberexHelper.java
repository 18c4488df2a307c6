package com.fenberex.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenberex.viewer.BaseConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.Date;

/**
 * The Class FenberexHelper.
 */
public class FenberexHelper {
	
	/**
	 * Primary server url.
	 *
	 * @param settings the settings
	 * @return the string
	 */
	public static String PrimaryServerURL(SharedPreferences settings) {
		return BuildURLString(settings,"PrimaryServer");
	}
	
	/**
	 * Secondary server url.
	 *
	 * @param settings the settings
	 * @return the string
	 */
	public static String SecondaryServerURL(SharedPreferences settings) {
		return BuildURLString(settings,"SecondaryServer");
	}
	
	/**
	 * Builds the url string.
	 *
	 * @param settings the settings
	 * @param Server the server
	 * @return the string
	 */
	public static String BuildURLString(SharedPreferences settings,String Server) {
		String URLString = new StringBuilder()
			.append(settings.getString("Protocol", "http"))
			.append("://")
			.append(settings.getString(Server, ""))
			.append("/")
			.append(settings.getString("AppId", ""))
			.append("/")
			.append(settings.getString("ConfigurationFile", ""))
			.toString();
		return URLString;
	}
	
	/**
	 * Config url.
	 *
	 * @param settings the settings
	 * @param Server the server
	 * @return the string
	 */
	public static String ConfigURL(SharedPreferences settings, String Server) {
		String URLString = new StringBuilder()
			.append(settings.getString("Protocol", "http"))
			.append("://")
			.append(Server)
			.append("/")
			.append(settings.getString("AppId", ""))
			.append("/")
			.append(settings.getString("ConfigurationFile", ""))
			.toString();
		return URLString;
	}
	
	public static String ConfigURL(BaseConfig baseConfig, String Server) {
		// testMode selects TestFile. This form has no AppId or Version segment.
		String cgi = baseConfig.testMode?baseConfig.TestFile:baseConfig.ApplicationFile;
		String URLString = new StringBuilder()
			.append(baseConfig.Protocol)
			.append("://")
			.append(Server)
			.append("/")
			.append(cgi)
			.toString();
		Log.d("Server URL",URLString);
		return URLString;
	}
	
	public static String ChannelURL(BaseConfig baseConfig, String Server) {
		String URLString = new StringBuilder()
			.append(baseConfig.Protocol)
			.append("://")
			.append(Server)
			.append("/")
			.append(baseConfig.AppId)
			.append("/")
			.append(baseConfig.Version)
			.append("/")
			.append(baseConfig.ChannelFile)
			.toString();
		return URLString;
	}
	
	public static String AssetURL(BaseConfig baseConfig, String Server, String Asset) {
		String URLString = new StringBuilder()
			.append(baseConfig.Protocol)
			.append("://")
			.append(Server)
			.append("/")
			.append(baseConfig.AppId)
			.append("/")
			.append(baseConfig.Version)
			.append("/")
			.append(Asset)
			.toString();
		return URLString;
	}
	
	public static String ReportingURL(BaseConfig baseConfig) {
		// The result always ends with a trailing slash.
		String URLString = new StringBuilder()
			.append(baseConfig.Protocol)
			.append("://")
			.append(baseConfig.ReportingServer)
			.append("/")
			.append(baseConfig.ReportingURL)
			.append("/")
			.toString();
		return URLString;
	}
	
	/**
	 * Log file path.
	 *
	 * @param baseConfig the base config
	 * @return the string
	 */
	public static String LogFile(BaseConfig baseConfig) {
		
		// java.io.File collapses the doubled separators. This also overwrites baseConfig.LogFile
		// as a side effect.
		String logFile = new StringBuilder()
			.append(baseConfig.BaseFileDir)
			.append("//")
			.append(baseConfig.AppId)
			.append("//")
			.append("fenberexLog.log")
			.toString();
		
		baseConfig.LogFile = logFile;
		Log.d("Trigger Helper AssetFolder",logFile);
		return logFile;
	}
	
	/**
	 * Base asset folder.
	 *
	 * @param baseConfig the base config
	 * @return the string
	 */
	public static String AssetFolder(BaseConfig baseConfig) {
		
		String assetFolder = new StringBuilder()
			.append(baseConfig.BaseFileDir)
			.append("//")
			.append(baseConfig.AppId)
			.append("//")
			.append("Assets")
			.append("//")
			.toString();
		
		Log.d("Trigger Helper AssetFolder",assetFolder);
		return assetFolder;
	}
	
	/**
	 * Gets the version folder.
	 *
	 * @param baseConfig the base config
	 * @return the version folder
	 */
	public static String VersionFolder(BaseConfig baseConfig) {
		// BaseFileDir "/d", AppId "a" and Version "VER3" give "/d//a/VER3/", with a trailing
		// slash.
		String assetFolder = new StringBuilder()
			.append(baseConfig.BaseFileDir)
			.append("//")
			.append(baseConfig.AppId)
			.append("/")
			.append(baseConfig.Version)
			.append("/")
			.toString();
		
		return assetFolder;
	}
	/**
	 * Gets the highest numbered version folder other than the current one.
	 *
	 * @param baseConfig the base config
	 * @return the prior version folder, or an empty string if there is none
	 */
	public static String PriorVersionFolder(BaseConfig baseConfig) {
		String assetFolder = "";
		String priorVersion = null;
		int priorInt = 0;
	 
		String directoryPath = new StringBuilder()
			.append(baseConfig.BaseFileDir)
			.append("//")
			.append(baseConfig.AppId)
			.toString();
		
		File filePath = new File(directoryPath);
		
		int thisVer = 0;
		// Check the current version is a number
		try {
			// Every "VER" is removed before parsing, so "VER12" gives 12. A version that won't
			// parse returns "".
			thisVer = Integer.parseInt(baseConfig.Version.replace("VER", ""));
		} catch ( Exception e ) {
			return assetFolder;
		}

		if ( filePath.exists() && filePath.isDirectory() ) {
			String[] list = filePath.list();
			
			for ( String sourceFileName : list ) {
				int verNum = 0;
				try {
					// Names that don't parse are ignored. The highest number other than the
					// current one wins, even if it is newer. Because priorInt starts at 0,
					// versions 0 or below are never chosen.
					verNum = Integer.parseInt(sourceFileName.replace("VER",""));
					if ( verNum > priorInt && verNum != thisVer ) {
						priorVersion = sourceFileName;
						priorInt = verNum;
					}
				} catch (Exception e) {}
			}
		}
		
		// Unlike VersionFolder, this path has no trailing slash.
		if ( priorVersion != null )
			assetFolder = new StringBuilder()
			.append(baseConfig.BaseFileDir)
			.append("//")
			.append(baseConfig.AppId)
			.append("/")
			.append(priorVersion)
			.toString();
		return assetFolder;
	}
	
	/**
	 * Gets the help file folder.
	 *
	 * @param baseConfig the base config
	 * @return the help file folder
	 */
	public static String HelpFile(BaseConfig baseConfig) {
		// This is a relative path with no base directory.
		String assetFolder = new StringBuilder()
			.append(baseConfig.AppId)
			.append("/")
			.append(baseConfig.Version)
			.append("/")
			.toString();
		
		return assetFolder;
	}
	
	/**
	 * Asset folder.
	 *
	 * @param Server the server
	 * @param baseConfig the base config
	 * @return the string
	 */
	public static String RemoteAssetFolder(String Server, BaseConfig baseConfig) {
		return new StringBuilder()
			.append(baseConfig.Protocol)
			.append("://")
			.append(Server)
			.append("/")
			.append(baseConfig.AppId)
			.append("/")
			.append(baseConfig.Version)
			.append("/")
			.toString();
	}
	
	/**
	 * Reachable.
	 *
	 * @param addr the addr
	 * @param openPort the open port
	 * @return true, if successful
	 */
	public static boolean Reachable(InetAddress addr, int openPort) {
		// Returns true only if a TCP connect finishes within 2000 ms. Any exception, including a
		// timeout, gives false.
		boolean exists = false;
		
		try {
			SocketAddress sockaddr = new InetSocketAddress(addr, openPort);
			Socket sock = new Socket();
			int timeoutMs = 2000; // 2 seconds
			sock.connect(sockaddr, timeoutMs);
			exists = true;
			sock.close();
		} catch(Exception e) {
		}
		
		return exists;
	}
	
	/**
	 * Checks if is online.
	 *
	 * @param context the context
	 * @return true, if is online
	 */
	public static boolean isOnline(Context context) 
	{
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connection that is still being set up counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Gets the date part.
	 *
	 * @param date the date
	 * @return the date part
	 */
	public static Calendar getDatePart(Date date){
	    // Midnight is taken in the default time zone.
	    Calendar cal = Calendar.getInstance();       // get calendar instance
	    cal.setTime(date);   
	    cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
	    cal.set(Calendar.MINUTE, 0);                 // set minute in hour
	    cal.set(Calendar.SECOND, 0);                 // set second in minute
	    cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

	    return cal;                                  // return the date part
	}

	/**
	 * Days between.
	 *
	 * @param startDate the start date
	 * @param endDate the end date
	 * @return the long
	 */
	public static long daysBetween(Date  startDate, Date endDate)
	{
	  Calendar sDate = getDatePart(startDate);
	  Calendar eDate = getDatePart(endDate);

	  long daysBetween = 0;
	  // Counts calendar days by stepping one day at a time, so a 23:59 to 00:01 span gives 1. An
	  // end before the start gives 0, never a negative number.
	  while (sDate.before(eDate)) {
	    sDate.add(Calendar.DAY_OF_MONTH, 1);
	    daysBetween++;
	  }
	  return daysBetween;
	}
}
