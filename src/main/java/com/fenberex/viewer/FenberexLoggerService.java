package com.fenberex.viewer;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fenberex.utility.FenberexHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fenberex Logger Service
 * <p/>
 * This class supports logs Fenberex events to the server that "X" number of times a particular view was hit.  
 * <p/>
 * Usage: 
 * Create an intent service call pass a FenberexLogItem and start the service.  The service will then receive the intent and call this process, 
 * add the item to a local record and update the report on the reporting server if possible.
 */

public class FenberexLoggerService extends IntentService {

	/**
	 * The shared BaseConfig
    */
	private BaseConfig _baseConfig = null;
	
	private String logFile = null;
	
	private int displayW =0;
	
	private int displayH = 0;
	
	public FenberexLoggerService() {
		super("FenberexLoggerService");
		
		// Resolves the config and log file path when the service is created; onHandleIntent
		// retries if this failed.
		setBaseConfig();
	}
	
	/**
	 * Tries BaseConfig.getInstance up to six times, sleeping 100 ms between tries (at most 500 ms
	 * in all), and stops early once a PrimaryServer is set. Returns true whenever a config was
	 * obtained, even without a PrimaryServer; an interrupted sleep returns false.
	 */
	public boolean setBaseConfig() {
		boolean result = false;
		
		//Tries up to 6 times to get a base config that has a primary server
		int count = 0;

		boolean exit = false;
			
			do {
				if (count < 6) {

					if (count > 0) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							return result;
						}
					}
					
					_baseConfig = BaseConfig.getInstance();
					
					if (_baseConfig != null && _baseConfig.PrimaryServer != null) {
						exit = true;
					}
					
				} else {
					exit = true;
				}
				
				count += 1;
				
			} while (!exit);

		if (_baseConfig != null) {
			logFile = FenberexHelper.LogFile(_baseConfig);
			
			result = true;
		} 
		
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent theIntent) {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
		Display display = wm.getDefaultDisplay();
		
		// Display.getSize needs API 13; older devices use getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= 13){
			Point size = new Point();
			display.getSize(size);
			displayW = size.x;
			displayH = size.y;
		
		} else {
			displayW = display.getWidth();
			displayH = display.getHeight();	
		}
			

		FenberexLogItem logItem = null;
			
		try {
			logItem = theIntent.getParcelableExtra("FenberexLogItem");	
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		//Log the Item to a file so that if we are offline it can be uploaded later
		if (_baseConfig != null || setBaseConfig()) {
			//Item is logged to a file
			boolean success = false;
			File logData = new File(_baseConfig.LogFile);
			
			ArrayList<FenberexLogItem> logDataArray;
			
			// Without a log file the list starts empty; a file that can't be read also yields an
			// empty list.
			if (!logData.exists()) {
				logDataArray = new ArrayList<FenberexLogItem>();
			} else { //Read the data in
				logDataArray = FenberexLogItem.readToArrayList(logData);
			}
			
			//Add to the Array
			logDataArray.add(logItem);
			
			
			//Write to Disk
			success =  FenberexLogItem.writeToFile(logData, logDataArray);
			
			// Items are sent only after the local write succeeded, so unsent items stay on disk
			// for a later intent.
			if (success) {
				
				//Post to the reporting server; items sent successfully are removed from the copy written back to disk
				ArrayList<FenberexLogItem> writeArray = (ArrayList<FenberexLogItem>)logDataArray.clone();
				
				if (!_baseConfig.offline) {
					//Read individual items out and write to the server
					for (FenberexLogItem tlo : logDataArray) {
						// ReportingURL is joined directly to "T=", so it must carry its own query
						// separator. SC is 0 for a small screen and 1 otherwise, taken from the
						// config, not the item.
						String logURL = _baseConfig.Protocol + "://" + _baseConfig.ReportingServer + "/" + _baseConfig.ReportingURL
								 +"T=" + tlo.itemType + "&P=A" +"&V=" + android.os.Build.VERSION.SDK_INT + "&ChId=" + tlo.channelId + "&CoId=" + tlo.contentId
								 + "&TR=" + tlo.fenberexId + "&DT=" + tlo.dateString + "&SC=" + (_baseConfig.screenIsSmall ? 0:1)  + "&h=" + displayH + "&w=" + displayW ;
								
						Log.d("LOGGER SERVICE","Log URL: " + logURL);
						HttpURLConnection urlc = null;
						try {
							//Check to see if we have a connection, if we do we'll get a response code of 200 for success..
							URL url = new URL(logURL);
						    urlc = (HttpURLConnection) url.openConnection();						    
						    urlc.setRequestMethod("GET");
						    urlc.connect();
						    int code = urlc.getResponseCode();	
							
						    // The first non-200 response stops sending and leaves the rest for
						    // later; an exception only skips that item.
						    if (code == 200) {
						    	//If Success, remove the Item from the Arraylist and write the data to disk
						    	writeArray.remove(tlo);
						    	// The file is rewritten after each success, so progress is kept if
						    	// the loop stops part way.
						    	FenberexLogItem.writeToFile(logData, writeArray);

						    } else {
						    	//Failed to send to server, stop all attempts to send
						    	break;
						    }
						    
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (urlc != null) urlc.disconnect();
						}
					}
				}
			}
		}

	}

}
