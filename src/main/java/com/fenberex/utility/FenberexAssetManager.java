/*
 * Fetches, parses and stores the app's configuration and asset files through static methods that
 * share no state between calls. The remote loaders pick the primary or secondary server at random,
 * and most of them retry the other server once on a non-200 reply. The local loaders run a
 * namespace-aware SAX parser over an XML file, with a handler for each document type that fills a
 * model object owned by the caller. They then derive counts and starting selections from that
 * model. The download methods write HTTP bodies into files, two of them keeping a file whose size
 * already matches the reported length, and the copy and clean helpers move bundled assets into
 * storage and prune the external cache. The public methods catch their own exceptions and report
 * failure as false or an empty list.
 */
package com.fenberex.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenberex.viewer.AdRotorList;
import com.fenberex.viewer.AdRotorXMLHandler;
import com.fenberex.viewer.BaseConfig;
import com.fenberex.viewer.BaseConfigXMLHandler;
import com.fenberex.viewer.ChannelList;
import com.fenberex.viewer.ChannelListXMLHandler;
import com.fenberex.viewer.FenberexView;
import com.fenberex.viewer.FenberexXMLHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fenberex Asset Manager to manage loading of Config Files
 *
 */
public class FenberexAssetManager {
	
	/**
	 * LoadBaseConfig - Loads the Base Configuration file from the Server.
	 * @param baseConfig
	 * @return
	 */
	public static boolean LoadBaseConfig(BaseConfig baseConfig, SharedPreferences settings)
	{

		// Any failure, from parser setup through an unreachable server to a malformed document,
		// lands in the catch below and yields false, so callers never see an exception and cannot
		// tell which step failed.
		try
		{
			Log.d("FenberexAssetManager","Loading");
			// A new namespace-aware SAX parser is built on every call, so concurrent loads share
			// no parser state.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			Log.d("FenberexAssetManager","Started Parser");
			
			URL sourceUrl = null;
			HttpURLConnection connection = null;
			String URLStr;
			
			//Get Server
			boolean useprim = true;
			
			// A coin flip picks which server is tried first, and useprim records that choice so
			// the fallback below can target the other server.
			Random useServerRand = new Random();
			boolean usePrimary = useServerRand.nextBoolean();
			
			if(usePrimary)
			{
				URLStr = FenberexHelper.PrimaryServerURL(settings);
			}
			else
			{
				useprim = false;
				URLStr = FenberexHelper.SecondaryServerURL(settings);
			}
			
			sourceUrl = new URL(URLStr);
            connection = (HttpURLConnection)sourceUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            
            // Only an exact 200 counts as success. Any other status, redirects included, triggers
            // one attempt on the other server, and a second non-200 returns false without parsing
            // anything.
            if(connection.getResponseCode() != 200)
            {
            	connection.disconnect();
            	
            	//Try the other server
            	
            	if(useprim)
            	{
            		URLStr = FenberexHelper.SecondaryServerURL(settings);
            	}
            	else
            	{
            		URLStr = FenberexHelper.PrimaryServerURL(settings);
            	}
            	
            	sourceUrl = new URL(URLStr);
                connection = (HttpURLConnection)sourceUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                
                if(connection.getResponseCode() != 200)
               	{
	            	return false;	  
               	}
            }
            
			// The caller's BaseConfig is handed to the handler, and the method itself returns only
			// the success flag, so any parsed values reach the caller through that object.
			BaseConfigXMLHandler baseConfigHandler = new BaseConfigXMLHandler();
			baseConfigHandler.setBaseConfig(baseConfig);
			xr.setContentHandler(baseConfigHandler);
			
			Log.d("FenberexAssetManager","Opening Stream");
			
				// The document is read from a new stream opened on sourceUrl, which makes a
				// further request to whichever server passed the status check; it does not read
				// the body of the connection that was already checked.
				xr.parse(new InputSource(sourceUrl.openStream()));
			
			Log.d("FenberexAssetManager","Setting the baseConfig");
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			return false;
		}
		
		
	}
	
	/**
	 * Loads the base configuration from one server chosen at random, with no status check and no
	 * fallback. A status of 400 or above makes openStream throw, and the method then returns
	 * false; the same BaseConfigXMLHandler as in LoadBaseConfig fills the caller's BaseConfig.
	 */
	public static boolean RemoteLoadFenberex(BaseConfig baseConfig, SharedPreferences settings)
	{

		try
		{
			Log.d("FenberexAssetManager","LoadFenberexConfig");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			Log.d("FenberexAssetManager","Started Parser");
			
			String URLStr;
			
			Random whatServer = new Random();
			boolean usePrimary = whatServer.nextBoolean();
			
			if(usePrimary)
			{
				URLStr = FenberexHelper.PrimaryServerURL(settings);
			}
			else
			{
				URLStr = FenberexHelper.SecondaryServerURL(settings);
			}
			
			Log.d("FenberexAssetManager","Selected Server :" + URLStr);
			
			URL sourceUrl = new URL(URLStr);
			
			BaseConfigXMLHandler baseConfigHandler = new BaseConfigXMLHandler();
			baseConfigHandler.setBaseConfig(baseConfig);
			xr.setContentHandler(baseConfigHandler);
			
			
			Log.d("FenberexAssetManager","Opening Stream");
			
				xr.parse(new InputSource(sourceUrl.openStream()));
			
			
			
			Log.d("FenberexAssetManager","Setting the baseConfig");
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			return false;
		}
		
		
	}
	
	/**
	 * 
	 * @param baseConfig
	 * @param fenberexView
	 * @param xmlFile
	 * @return
	 */
	public static synchronized boolean LocalLoadFenberex(BaseConfig baseConfig, FenberexView fenberexView, File xmlFile)
	{

		// The method is static synchronized, so it locks the class. It shares that lock with
		// downloadFileCDN, which means a parse waits for a running download and a download waits
		// for a running parse.
		try
		{
			Log.d("FenberexAssetManager","LoadFenberexConfig");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			Log.d("FenberexAssetManager","Started Parser");
			
			// When no view is given, a fresh one is built for the handler, but it is not returned.
			// An existing view has its fenberexHash emptied first, so entries from an earlier load
			// do not survive into the new one.
			if(fenberexView==null){
				fenberexView = new FenberexView();
			}
			else
			{
				fenberexView.fenberexHash.clear();
			}
				
			FenberexXMLHandler fenberexViewHandler = new FenberexXMLHandler();
			fenberexViewHandler.setBaseConfig(baseConfig);
			fenberexViewHandler.setFenberexView(fenberexView);
			// The view's channelId is passed to the handler before parsing, so the channel set on
			// the view before the call is the one the handler works with.
			fenberexViewHandler.setChannel(fenberexView.channelId);
			xr.setContentHandler(fenberexViewHandler);
			
			
			Log.d("FenberexAssetManager","Opening Stream");
			
			// The file is decoded explicitly as UTF-8 through a Reader rather than letting the
			// parser detect the encoding from the bytes. Try-with-resources closes the file stream
			// even when parsing throws.
			try (InputStream is = new FileInputStream(xmlFile)) {

			 Reader reader = new InputStreamReader(is, "UTF-8");
			
			xr.parse(new InputSource(reader));
			}
			
			
			
			Log.d("FenberexAssetManager","Setting the fenberexView");
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			return false;
		}
		
		
	}
	
	/**
	 * Load the AdRotor Config
	 * @param baseConfig
	 * @param adRotorList
	 * @param xmlFile
	 * @return
	 */
	public static boolean LocalLoadAdRotor(BaseConfig baseConfig, AdRotorList adRotorList, File xmlFile)
	{

		try
		{
			Log.d("FenberexAssetManager","LoadAdRotor");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			Log.d("FenberexAssetManager","Started Parser");
			
			// The caller's AdRotorList is filled by the handler and then adjusted below, so a null
			// list fails at the size read after parsing and the method returns false.
			AdRotorXMLHandler adRotorHandler = new AdRotorXMLHandler();
			adRotorHandler.setBaseConfig(baseConfig);
			adRotorHandler.setAdRotor(adRotorList);
			xr.setContentHandler(adRotorHandler);


			Log.d("FenberexAssetManager","Opening Stream - Ad Rotor");

			try (InputStream is = new FileInputStream(xmlFile)) {

			Reader reader = new InputStreamReader(is, "UTF-8");

			xr.parse(new InputSource(reader));
			}



			Log.d("FenberexAssetManager","Setting the AdRotor");

			// MaxImages is derived from the parsed item count, so it matches AdRotorItems after
			// every successful load.
			adRotorList.MaxImages = adRotorList.AdRotorItems.size();
			
			// When FirstDisplay is negative and there is more than one image, a start index is
			// picked at random; for example, 4 items give an index from 0 to 3. With zero or one
			// image, the negative value is left unchanged.
			if((adRotorList.FirstDisplay<0) && (adRotorList.MaxImages>1))
			{
				Random r = new Random();
				adRotorList.FirstDisplay = r.nextInt(adRotorList.MaxImages);
			}
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			return false;
		}
		
		
	}
	
	
	/**
	 * Load the Channel List from a Local file
	 * @param baseConfig
	 * @param channelList
	 * @param xmlFile
	 * @return
	 */
	public static boolean LocalLoadChannels(BaseConfig baseConfig, ChannelList channelList, File xmlFile, SharedPreferences prefs)
	{

		try
		{
			Log.d("FenberexAssetManager","Load Channels");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			Log.d("FenberexAssetManager","Started Parser");
			
			
			ChannelListXMLHandler channelListHandler = new ChannelListXMLHandler();

			channelListHandler.setBaseConfig(baseConfig);
			channelListHandler.setChannelList(channelList);
			channelListHandler.setPreferences(prefs);
			xr.setContentHandler(channelListHandler);

			Log.d("FenberexAssetManager","Opening Stream - Channel");

			try (InputStream is = new FileInputStream(xmlFile)) {

			Reader reader = new InputStreamReader(is, "UTF-8");

			xr.parse(new InputSource(reader));
			}



			Log.d("FenberexAssetManager","Setting the AdRotor");

			// Both counts come from the parsed Channels list, so they agree with each other and
			// with the list after every successful load.
			channelList.MaxChannels = channelList.Channels.size();
			channelList.ChannelCount = channelList.MaxChannels;
			
			// The lastChannelRequired, lastChannelFound and LastChannel values tested here are
			// read after the parse, so whatever the handler set them to decides the starting
			// channel. This block acts only when the base config and the list both ask for the
			// last channel: a found channel replaces DefaultChannel, otherwise SetSelected(-1) is
			// called.
			if(baseConfig.LoadLastChannel)
			{
				if(channelList.lastChannelRequired)
				{
					if(channelList.lastChannelFound)
					{
						channelList.DefaultChannel = channelList.LastChannel;
					}
					else
					{
						channelList.SetSelected(-1);
					}
				}
			}
			
			// When no last channel was found, CurrentChannel starts at DefaultChannel if that is
			// positive, else at 0. For example, a DefaultChannel of 3 gives 3, while 0 or -1 gives
			// 0. When one was found, CurrentChannel is left as earlier steps set it.
			if(channelList.lastChannelFound==false)
			{
				if(channelList.DefaultChannel>0)
				{
					channelList.CurrentChannel = channelList.DefaultChannel;
				}
				else
				{
					channelList.CurrentChannel = 0;
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			return false;
		}
		
		
	}
	
	//PUBLIC METHOD TO DOWNLOAD AN ASSET THAT DOESNT HAVE A CDN SPECIFIED
	public static boolean downloadFile(BaseConfig baseConfig, String AssetName, File xiFileToGet) 
	{
		try
        {


			Log.d("FenberexAssetManager","Starting Download");
			
			URL sourceUrl = null;
	        HttpURLConnection connection = null;
	        
	        Log.d("FenberexAssetManager","File to get :" + xiFileToGet.getPath());
	        
			//LOAD FROM THE SERVER
		            
		            String URLStr;
		
		            // As in the config loaders, a coin flip chooses the first server, and first
		            // records whether that was the primary so the retry targets the other one.
		            Random useServerRand = new Random();
		            boolean usePrimary = useServerRand.nextBoolean();
		            
		            boolean first = true;
		            
		            if(usePrimary)
		            {
		            	URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.PrimaryServer, AssetName);
		            }
		            else
		            {
		            	URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.SecondaryServer, AssetName);
		            	first = false;
		            }

		            Log.d("FenberexAssetManager","Download URL: " + URLStr);

		            sourceUrl = new URL(URLStr);

					connection = (HttpURLConnection)sourceUrl.openConnection();
		            connection.setRequestMethod("GET");
		            connection.connect();
		            
		            
		            
		            // Only status 200 proceeds. Anything else closes this connection and tries the
		            // other server once, returning false if that also fails, before any file is
		            // touched.
		            int status = connection.getResponseCode();
		            
		            Log.d("FenberexAssetManager","Connection Status :" );
		            if(status != 200)
		            {
		            	Log.d("FenberexAssetManager","Trying alt");
		            	//Stop Processing and try the second
		           		connection.disconnect();
		           		
		           		if(first)
		           		{
		           			URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.SecondaryServer, AssetName);
		           		}
		           		else
		           		{
		           			URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.PrimaryServer, AssetName);
		           		}
		
		           		Log.d("FenberexAssetManager","Second go Download URL: " + URLStr);

		           		sourceUrl = new URL(URLStr);          		
		           		
		           		connection = (HttpURLConnection)sourceUrl.openConnection();
		                connection.setRequestMethod("GET");
		                connection.connect();
		                
		                if(connection.getResponseCode() != 200)
		               	{
		               		return false;
		               	}
		            }
		     
			
			// The target is created if missing and then overwritten by the stream. Unlike
			// downloadFileCDN there is no size comparison, so an existing copy is replaced on
			// every successful request.
			xiFileToGet.createNewFile();		            
	        try (OutputStream gotFile = new FileOutputStream(xiFileToGet);
	        InputStream in = connection.getInputStream()) {
	        
	        
	        byte[] buffer = new byte[4096];
	        
	        int len = 0;
	        
	        // read returns -1 at the end of the stream, which ends the loop; a zero-byte read also
	        // stops it.
	        while((len = in.read(buffer))>0)
	        {
	        	gotFile.write(buffer,0,len);
	        }

	        
	        gotFile.flush();
	        gotFile.close();
	       
	        in.close();
	        }
            
			return true;
        
        }
        catch(Exception e)
        {
        	Log.d("FenberexAssetManager", "Exception :" + e.getMessage());
        	return false;
        }
		
		
	}
	
	/**
	 * Downloads an asset either from a given CDN URL or from one of the two servers, and writes it
	 * to the target file while broadcasting progress. An existing file whose size matches the
	 * reported length is kept.
	 */
	public static synchronized boolean downloadFileCDN(Context xiContext, BaseConfig baseConfig, String AssetName, URL AssetCDN, File xiFileToGet) 
	{
			Log.d("FenberexAssetManager","Starting Download");
			
			//LOAD FROM THE SERVER
			URL sourceUrl = null;
	        HttpURLConnection connection = null;
	        // in is declared outside the try so the finally block can close it on every path,
	        // including when the copy throws.
	        InputStream in = null;
	        
	        Log.d("FenberexAssetManager","File to get :" + xiFileToGet.getPath());
	        
            int lenghtOfFile; 

	        try
	        {

		            boolean first = true;
		            String URLStr;
		        
				
				// With useCDN set, AssetName plays no part in the URL. The caller's AssetCDN is
				// fetched directly, and a failure is retried on that same URL.
				if(baseConfig.useCDN)
				{
					Log.d("FenberexAssetManager","Using CDN");
					sourceUrl = AssetCDN;
					
				}
				else
				{
					 Log.d("FenberexAssetManager","Using Built");
			            Random useServerRand = new Random();
			            boolean usePrimary = useServerRand.nextBoolean();
			            
			            if(usePrimary)
			            {
			            	URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.PrimaryServer, AssetName);
			            }
			            else
			            {
			            	URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.SecondaryServer, AssetName);
			            	first = false;
			            }
			            
			            sourceUrl = new URL(URLStr);
				}

								            
			            Log.d("FenberexAssetManager","Download URL: " + sourceUrl.toString());

						connection = (HttpURLConnection)sourceUrl.openConnection();
			            connection.setRequestMethod("GET");
			            connection.connect();
			            
			            int status = connection.getResponseCode();
			            
			            Log.d("FenberexAssetManager","Connection Status :" );
			            
			            if(status != 200)
	            		{
				            // This check comes before any retry, so in offline mode neither a
				            // second request nor the size comparison happens once a local copy
				            // exists.
				            if(baseConfig.OfflineMode && xiFileToGet.exists())
				            {
				            	//If in Offline mode and the file exists, the existing file is used.
				            	return true;
				            }
				            
				            //Try again, on the CDN or on the other server
				            if(baseConfig.useCDN)
				            {
				            	Log.d("FenberexAssetManager","Trying CDN Again");
				            	connection.disconnect();
				            }
				            else
				            {
				            	Log.d("FenberexAssetManager","Trying alt");
				            	connection.disconnect();
				           		
				           		if(first)
				           		{
				           			URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.SecondaryServer, AssetName);
				           		}
				           		else
				           		{
				           			URLStr = FenberexHelper.AssetURL(baseConfig, baseConfig.PrimaryServer, AssetName);
				           		}
				           		
				           		sourceUrl = new URL(URLStr); 	
				            }
			           		
			           		Log.d("FenberexAssetManager","Second go Download URL: " + sourceUrl.toString());		           		
			           		
			           		// The second attempt reopens sourceUrl, which is unchanged on the CDN
			           		// path and points at the other server on the built path. A second
			           		// non-200 returns false and leaves any existing file untouched.
			           		connection = (HttpURLConnection)sourceUrl.openConnection();
			                connection.setRequestMethod("GET");
			                connection.connect();
			                
			                int tryAgainStatus = connection.getResponseCode();
			                
			                if(tryAgainStatus != 200)
			               	{
			               		//IF we get here, then the file cannot be found.
				     			connection.disconnect();
				     			return false;
			               	}
			            }

	            	    // getContentLength returns -1 when the server sends no length, which never
	            	    // equals a file's size, so an existing copy is then deleted and fetched
	            	    // again. For a 50,000-byte body, an existing 50,000-byte file is kept.
	            	    lenghtOfFile = connection.getContentLength();

	            	    if(xiFileToGet.exists() && xiFileToGet.length()!=lenghtOfFile)
	            	    {
	            	    	//Have to delete the file
	            	    	xiFileToGet.delete();
	            	    }

	            		// A file that survived the size check is left in place, and the connection
	            		// body is never read; the method still returns true.
	            		if(xiFileToGet.exists() == false)
	            		{
	            			xiFileToGet.createNewFile();		            
	      					        try (OutputStream gotFile = new FileOutputStream(xiFileToGet)) {
	      					        in = new BufferedInputStream(connection.getInputStream(), 8192);

	      					    	int count;
	      					    	byte[] buffer = new byte[1024];
	      					    	
	      					    	// maxloops is computed from the reported length; for example,
	      					    	// 50,000 bytes gives 50000 / 10240 + 1 = 5. It goes out as
	      					    	// MAXVAL with RESETFILEPROGRESS before any update is sent.
	      					    	int maxloops = lenghtOfFile / (1024 * 10) + 1;

	      					    	Intent pbIntent = new Intent("ProgressBarReciever");
	      					        pbIntent.putExtra("PROGRESSBAR", "RESETFILEPROGRESS");
	      							pbIntent.putExtra("MAXVAL", maxloops);
	      							LocalBroadcastManager.getInstance(xiContext).sendBroadcast(pbIntent);

	      					    	// One update intent is built once and resent for every update.
	      					    	// It carries only the UPDATEFILEPROGRESS marker and no byte
	      					    	// count.
	      					    	pbIntent = new Intent("ProgressBarReciever");
	      					        pbIntent.putExtra("PROGRESSBAR", "UPDATEFILEPROGRESS");
	      					        
	      					        int loops = 0;
	  								
	      					        Log.d("DOWNLOAD","Length :" + lenghtOfFile);
	      					        Log.d("DOWNLOAD","LOOPS :" + loops);

	      					        while ((count = in.read(buffer)) > 0) {
	      					        	gotFile.write(buffer, 0, count);
	      					        		// loops counts the reads since the last update. An
	      					        		// update goes out on the eleventh read and the count
	      					        		// resets, so with full 1024-byte reads that is one
	      					        		// update per 11,264 bytes, against the 10,240 bytes
	      					        		// per step that maxloops assumes.
	      					        		loops++;
		      							
		  									//Send a progress update every 10 reads
		  									if(loops>10)
		  									{
		  										LocalBroadcastManager.getInstance(xiContext).sendBroadcast(pbIntent);
		  										loops=0;
		  									}
	      					        
	      					        }
	      					        
	      					        gotFile.flush();
	      					        gotFile.close();
	      					       
	      					        in.close();
	      					        }
	      						}
	      					        
	            		Log.d("FenberexAssetManager","Got File is :" + xiFileToGet.getAbsolutePath());
	            		Log.d("FenberexAssetManager","Got File exists :" + xiFileToGet.exists());

			
			return true;
	        }
	        catch(Exception e)
	        {
	        	// Any exception, including one thrown partway through writing, deletes the target
	        	// file, so a truncated download does not pass the size check on a later call.
	        	Log.d("FenberexAssetManager Exception","Exception :" + e.getMessage());
	        	xiFileToGet.delete();
	        	Log.d("FenberexAssetManager","Deleted File :" + !xiFileToGet.exists());
	        	return false;
	        }
	        finally
	        {
	        	 // Closing here covers the exception path. On success the stream was already
	        	 // closed inside the copy block, and closing a closed stream has no effect.
	        	 if (in != null) {
    	              try {
    	                  in.close();
    	              } catch (IOException e) {
    	                  e.printStackTrace();
    	              }
    	          }
	        }
		
		
	}
	
	/**
	 * Downloads any URL into the asset folder, at the path taken from the URL itself, with no
	 * server choice and no retry.
	 */
	public static boolean downloadFileFromURLToAsset(BaseConfig baseConfig, String urlToGet) 
	{
			Log.d("FenberexAssetManager","Starting Download");
			
			//LOAD FROM THE SERVER
			URL sourceUrl = null;
	        HttpURLConnection connection = null;
	        
	        try
	        {
			            Log.d("FenberexAssetManager","Download File URL: " + urlToGet);
		
				sourceUrl = new URL(urlToGet);
				
				//Get the filepath from the URL Specified.
				
				String URLString = sourceUrl.getFile();
				
			            Log.d("FenberexAssetManager","Download File to: " + URLString);

	            		// The URL's file part, which is the path plus any query, is resolved under
	            		// the asset folder; for example, a path of /img/a.png becomes img/a.png
	            		// inside it.
	            		File fileToGet = new File(FenberexHelper.AssetFolder(baseConfig),URLString);
	            		File assetDir = new File(FenberexHelper.AssetFolder(baseConfig), ".").getCanonicalFile();
	            		
	            		// Both sides are canonical, so a path such as /../x that resolves above
	            		// the asset folder fails the prefix test. The added separator also rejects
	            		// a sibling folder whose name merely starts with the asset folder's name,
	            		// and it rejects the folder itself.
	            		if(!fileToGet.getCanonicalPath().startsWith(assetDir.getPath() + File.separator))
	            		{
	            			Log.d("FenberexAssetManager","File path is outside the asset folder: " + URLString);
	            			return false;
	            		}
			
						connection = (HttpURLConnection)sourceUrl.openConnection();
			            connection.setRequestMethod("GET");
			            connection.connect();
			            
			            int status = connection.getResponseCode();
			            
			            Log.d("FenberexAssetManager","Connection Status :" );
			            
			            // Any non-200 reply ends the call with false before the file is touched;
			            // there is no second server here.
			            if(status != 200)
	            		{
	            			return false;
	            		}

	            	    // As in downloadFileCDN, an existing file is kept only when its size
	            	    // equals the reported length. An unknown length of -1 always forces a
	            	    // fresh download.
	            	    long lenghtOfFile = connection.getContentLength();

	            	    if(fileToGet.exists() && fileToGet.length()!=lenghtOfFile)
	            	    {
	            	    	//Have to delete the file
	            	    	fileToGet.delete();
	            	    }

	            		if(fileToGet.exists() == false)
	            		{
	            			// mkdirs creates the subfolders named in the URL path, such as img for
	            			// /img/a.png, before the file itself is created.
	            			fileToGet.getParentFile().mkdirs();
	            			fileToGet.createNewFile();
	      					        try (OutputStream gotFile = new FileOutputStream(fileToGet);
	      					        InputStream in = connection.getInputStream()) {
	      					        
	      					        byte[] buffer = new byte[1024];
	      					    	int count;
	      					        while ((count = in.read(buffer)) > 0) {
	      					        	gotFile.write(buffer, 0, count);
	      					        }

	      					        gotFile.close();
	      					        }
	      						}

			
			return true;
        
	        }
	        catch(Exception e)
	        {
	        	Log.d("FenberexAssetManager", "Exception :" + e.getMessage());
	        	return false;
	        }
		
		
	}
	
	/**
	 * Copies the plain files directly inside one bundled asset folder into a destination folder,
	 * without descending into subfolders. It returns the names of those files.
	 */
	public static ArrayList<String> copyBundledAssets(AssetManager xiAM, String xiFolderToGet, File xiDestination)
	{
		
		ArrayList<String> outFileList = new ArrayList<String>();
		
		try
		{
		  //Copy to the destination folder
			InputStream is = null;
			String destinationpath = xiDestination.getAbsolutePath();
			 try {
			        String fileList[] = xiAM.list(xiFolderToGet);
			        for(String currFile : fileList)
			        {
			        	try {				
			        		String destpath = destinationpath + "/" + currFile;	
			        		String sourceFile = xiFolderToGet + "/" + currFile;
			        		Log.d("CopyFile","Source File :" + sourceFile);
			        		//A bundled folder lists entries of its own
			        		if(xiAM.list(sourceFile).length == 0)
			        		{
			        			try
			        			{
			        				is = xiAM.open(sourceFile);
			        				// With replace false, a file already at the destination is
			        				// kept as it is, yet its name is still added. The result
			        				// therefore names files present at the destination, not only
			        				// files just written.
			        				copyFile(is, destpath, false);
			        				outFileList.add(currFile);
			        			}
			        			catch(Exception e)
			        			{
			        				// A failure on one file is logged and the loop moves on, so
			        				// one bad asset does not stop the rest; the failed name is
			        				// left out of the result.
			        				Log.d("FenberexAssetManager","Error Copying File :" + e.getMessage());
			        			}
			        		}
			        	
			        	} catch (Exception e) {
			  	          Log.d("FenberexAssetManager", "Error Copying File :" + e.getMessage());
			  	        }
			        	finally
			        	{
			        		if(is!=null)
			        		{
			        			is.close();
			        		}
			        	}
			        }  
			  } catch (Exception e) {
			          Log.d("FenberexAssetManager", "Error Running Copy :" + e.getMessage());
			  }
  		}
		catch(Exception e)
		{
			 Log.d("FenberexAssetManager", "Error Running Copy :" + e.getMessage());
		}
		
		return outFileList;
		
	}
	
	/**
	 * 
	 * @param is
	 * @param outputPath
	 * @param replace
	 * @throws IOException
	 */
	 private static void copyFile(InputStream is, String outputPath, boolean replace) throws IOException {
		byte[] buffer = new byte[4096];
		int len = 0;
	
		OutputStream fos = null;
		try 
		{
		  // With replace false an existing file is left as it is and the stream is only closed;
		  // with replace true the file is deleted and written fresh.
		  File file = new File(outputPath);
		  boolean shouldWrite = false;
		  if (file.exists()) {
		    if (replace) {
		      file.delete();
		      shouldWrite = true;
		    }
		  } else {
		    //the file does not exist. write it, and create first.
		    shouldWrite = true;
		  }
	
		  if (shouldWrite) {
		    file.createNewFile();
		    Log.d("CopyFile", "Copying contents: " + file);
		    Log.d("CopyFile", "InputStream Length: " + is.available());
		    fos = new BufferedOutputStream(new FileOutputStream(file));
		    // BufferedOutputStream batches the 4096-byte writes. The finally block flushes and
		    // closes it and also closes the caller's stream, so is cannot be reused after this
		    // call.
		    while ((len = is.read(buffer)) > 0) {
		      fos.write(buffer, 0, len);
		    }
		  }
		} 
		catch(Exception e)
		{
			Log.d("CopyFile","Exception :" + e.getMessage());
			//Leave no partial file for a later copy to skip
			new File(outputPath).delete();
			// The exception is rethrown after the cleanup, which makes copyBundledAssets leave
			// this name out of its result.
			throw e;
		}
		finally 
		{
		  if (fos != null) {
		    fos.flush();
		    fos.close();
		  }
		  if (is != null) {
		    is.close();
		  }
		}
	}
	
    /**
     * Copies one file to another with FileChannel.transferFrom, overwriting the destination. It
     * reports success as a boolean instead of throwing.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            // Opening a FileOutputStream truncates the destination, so a longer earlier copy
            // leaves no trailing bytes. The transfer starts at position 0 and asks for the full
            // size of the source.
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // A failure while closing returns false from the finally block, which overrides the
            // true already returned by the try.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    return false;
                }
            }
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }
    
    /**
     * 
     * @param xiMainContext
     */
    public static void cleanCache(Context xiMainContext,boolean all){
        
        try
        {
            // The external cache folder is listed once by name, and each entry is then rebuilt as
            // a File against that same folder.
            File cacheFolder = new File(xiMainContext.getExternalCacheDir().getPath());
                    
            String[] allCacheFiles = cacheFolder.list();
            
            //Get a date from 3 months ago. 
            Calendar cal = Calendar.getInstance();
            // Calendar is lenient by default, so a month below zero rolls into the previous year.
            // For example, in February month 1 minus 3 gives -2, which becomes November of the
            // year before.
            cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 3);
            
            for(String currCacheFile : allCacheFiles)
            {
                 try
                 {
                     Log.d("CleanCahche","Cleaning file: " + currCacheFile);
                     File currFile = new File(xiMainContext.getExternalCacheDir(),currCacheFile);
                     
                     Log.d("CleanCahche","Cleaning file date: " + currFile.lastModified());
                     Log.d("CleanCahche","Calenadar date: " + cal.getTimeInMillis());
                     
                     // With all true, every entry is deleted regardless of age. Otherwise only
                     // entries last modified before the cutoff are deleted; the cutoff keeps the
                     // current time of day as well as the date three months back.
                     if(currFile.lastModified()<cal.getTimeInMillis()||all)
                     {
                         //delete the file
                         Log.d("CleanCache","Cleaning file!");
                         currFile.delete();
                     }
                 }
                 catch(Exception cacheFileEx)
                 {
                     // A failure on one entry is logged and the remaining entries are still
                     // processed. Failures before the loop, such as having no external cache
                     // folder, fall to the outer catch.
                     Log.d("CleanCache","Couldnt clean file: " + currCacheFile);
                 }
            }
        }
        catch(Exception e)
        {
            Log.d("CleanCahche","Couldnt clean CacheFiles: " + e.getMessage());
        }
        
    }
}
