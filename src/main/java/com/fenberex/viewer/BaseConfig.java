package com.fenberex.viewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import asia.com.amway.scanner.R;

import com.fenberex.utility.FenberexHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds the app configuration, built from string resources, shared preferences and a config XML
 * fetched from the server. One instance is shared through initInstance and getInstance.
 */
public class BaseConfig {

	public static BaseConfig instance = null;
	private String checkedChannelList = "";
	private boolean checkedChannels = false;
	// Server information
	public String Protocol = "";
	// Allow for two primary servers
	// TODO determine if this is still needed
	public String PrimaryServer = "";
	public String SecondaryServer = "";
	// Secondary server site configuration
	public String ReportingServer = "";
	public String ReportingURL = "";
	public String BaseURL = "";
	public URL PrimaryURL = null;
	public URL SecondaryURL = null;
	public URL ConfigFileCDN = null;
	public URL ChannelFileURL = null;
	// Configuration file information
	public String ConfigFile = "";
	// Application Code version
	public String CodeAppVersion = "";
	// Application Build Version
	public String BuildAppVersion = "";

	// Version of application configuration
	public String Version = "";
	// Application Id
	public String AppId = "";
	// Name as used in the services
	public String AppDir = "";
	// Name of Application file to be loaded
	public String ApplicationFile = "";
	// Name of test file to run on startup
	public String TestFile = "";
	// ChannelFile to load
	public String ChannelFile = "";
	public URL ChannelFileCDN = null;
	// Transition flag
	public boolean Transition = false;
	// Save the last loaded channel when closing
	public boolean LoadLastChannel = false;
	// Device in Offline Mode
	public boolean OfflineMode = false;
	// Cached Channels
	public String LoadedChannels = "";
	// Version loaded offline
	public String OfflineVersion = "";
	// Should Stale message be shown?
	public boolean showStaleMsg = false;
	public String staleMsg = "";
	// Adroter file Name
	public String AdRotorFile = "";
	public URL AdRotorFileCDN = null;
	// StreamerURL handling
	public String StreamerSites = ""; // If this is set, it will do an ordered
										// check of the sites listed.
	// If set, does URL checks on fenberex file and resources using HTTP
	// protocol.

	/**
	 * Uses a CDN when checking for fenberex file, AdRotor, and image maps.
	 */
	public boolean useCDN = false;
	// Test Mode Flag
	public boolean testMode = false;
	// Small screen flag
	public boolean screenIsSmall = true;

	// Loaded Flag
	public boolean loaded = false;
	public boolean offline = true;
	public boolean online = true;
	public boolean offlineModePending = true; // is this needed?
	public boolean cachedChannels = false;
	public boolean allowOffline = false;
	public String BaseFileDir = null;
	public Date OfflineCacheDate = null;
	public String LogFile = null;
	private static SharedPreferences _settings;

	public BaseConfig(Activity parentActivity, SharedPreferences settings) {
		String codeVersion = parentActivity
				.getString(R.string.CodeAppVersion);
		String buildVersion = parentActivity
				.getString(R.string.BuildAppVersion);
		String prefsBuildVersion = settings.getString("BuildAppVersion",
				"");
		// Stored versions default to "", so on a first run they never match the resource versions
		// and the else branch is taken.
		CodeAppVersion = settings.getString("CodeAppVersion", "");

		//TODO Is next line needed?
		if (CodeAppVersion.equals(codeVersion)
				&& buildVersion.equals(prefsBuildVersion)) {

			// Stored settings are reused only when both the stored code and build versions match
			// the resources. Resource values remain the fallback for keys that were never written.
			CodeAppVersion = settings.getString("CodeAppVersion",
					parentActivity.getString(R.string.CodeAppVersion));
			
			BuildAppVersion = settings.getString("BuildAppVersion", 
					parentActivity.getString(R.string.BuildAppVersion));

			Protocol = settings.getString("Protocol",
					parentActivity.getString(R.string.Protocol));

			
			PrimaryServer = settings.getString("PrimaryServer",
					parentActivity.getString(R.string.PrimaryServer));
			SecondaryServer = settings.getString("SecondaryServer",
					parentActivity.getString(R.string.SecondaryServer));
			
			ReportingServer = settings.getString("ReportingServer",
					parentActivity.getString(R.string.ReportingServer));
			ReportingURL = settings.getString("ReportingURL",
					parentActivity.getString(R.string.ReportingURL));

			AppId = settings.getString("AppId",
					parentActivity.getString(R.string.AppId));
			
			testMode = settings.getBoolean("TestMode",
					parentActivity.getString(R.string.TestMode).contains("TRUE"));
			useCDN = settings.getBoolean("useCDN", 
					parentActivity.getString(R.string.UseCDN).contains("TRUE"));

			ApplicationFile = settings.getString("ApplicationFile",
					parentActivity.getString(R.string.ApplicationFile));
			TestFile = settings.getString("TestFile",
					parentActivity.getString(R.string.TestFile));
			BaseURL = settings.getString("BaseURL",
					parentActivity.getString(R.string.BaseURL));
			ChannelFile = settings.getString("ChannelFile",
					parentActivity.getString(R.string.ChannelFile));
			AdRotorFile = settings.getString("AdRotorFile",
					parentActivity.getString(R.string.AdRotorFile));

		} else {
			// The versions differ or nothing is stored yet, so every field comes from the
			// resources and the stored values are ignored.
			CodeAppVersion = codeVersion;
			BuildAppVersion = parentActivity.getString(R.string.BuildAppVersion);
			Protocol = parentActivity.getString(R.string.Protocol);
			PrimaryServer = parentActivity.getString(R.string.PrimaryServer);
			SecondaryServer = parentActivity
					.getString(R.string.SecondaryServer);
			AppId = parentActivity.getString(R.string.AppId);
			testMode = parentActivity.getString(R.string.TestMode).contains("TRUE");
			useCDN = parentActivity.getString(R.string.UseCDN).contains("TRUE");
			ApplicationFile = parentActivity
					.getString(R.string.ApplicationFile);
			TestFile = parentActivity.getString(R.string.TestFile);
			BaseURL = parentActivity.getString(R.string.BaseURL);
			ChannelFile = parentActivity.getString(R.string.ChannelFile);
			AdRotorFile = parentActivity.getString(R.string.AdRotorFile);
			ReportingServer = parentActivity
					.getString(R.string.ReportingServer);
			ReportingURL = parentActivity.getString(R.string.ReportingURL);
		}

		// Read whether or not the versions matched, because this key lives outside the version
		// check.
		LoadLastChannel = settings.getBoolean("LoadLastChannel", 
				parentActivity.getString(R.string.LoadLastChannel).contains(
						"TRUE"));

		LoadedChannels = settings.getString("LoadedChannels", "");
		// When no cache date was ever stored, the current time is used.
		OfflineCacheDate = new Date(settings.getLong("OfflineCacheDate", System.currentTimeMillis()));

		Log.d("BaseConfig", "LoadLastChannel SET:" + LoadLastChannel);

		// cacheChannel relies on this flag to choose between starting a new "_id_" list and
		// appending to the existing one.
		cachedChannels = (LoadedChannels.length() > 0);

		OfflineMode = settings.getBoolean("OfflineMode", false);

		// This must be set before loadBaseConfig, which hands the preferences to FenberexHelper and
		// writes through writeBaseConfig. It is static, so a later instance replaces it for all
		// instances.
		_settings = settings;
		BaseFileDir = parentActivity.getApplicationContext().getFilesDir()
				.getAbsolutePath();

		// The server config is fetched only when FenberexHelper reports a connection. online and
		// offline then reflect whether that fetch and parse succeeded.
		if( FenberexHelper.isOnline(parentActivity)){
			loaded = loadBaseConfig();
			online = loaded; //TODO Need timeout with offline mode if it cannot load
			offline = (online != true);
		}
		else
		{
			offline = true;
			online = false;
			loaded = false;
		}

		// This must run after loadBaseConfig. Version holds the server value only if the parse set
		// it, and is "" otherwise.
		OfflineVersion = settings.getString("OfflineVersion", Version);
	}

	/**
	 * Only the first call builds the instance. Later calls ignore their arguments.
	 */
	public static void initInstance(Activity parentActivity,
			SharedPreferences settings) {
		if (instance == null) {

			// Create the instance
			instance = new BaseConfig(parentActivity, settings);

		}
	}

	/**
	 * Returns null until initInstance has run.
	 */
	public static BaseConfig getInstance() {

		// Return the instances
		return instance;
	}

	/**
	 * Persists the server-derived fields so the next start can reuse them. That only happens while
	 * the stored versions still match the resources. commit() writes synchronously.
	 */
	public void writeBaseConfig() {
		SharedPreferences.Editor editor = _settings.edit();

		editor.putString("PrimaryServer", PrimaryServer);
		editor.putString("SecondaryServer", SecondaryServer);

		editor.putString("ApplicationFile", ApplicationFile);

		editor.putString("CodeAppVersion", CodeAppVersion);
		editor.putString("BuildAppVersion", BuildAppVersion);
		editor.putString("Protocol", Protocol);
		editor.putString("AppId", AppId);
		editor.putBoolean("TestMode", testMode);
		editor.putBoolean("useCDN", useCDN);
		editor.putString("ApplicationFile", ApplicationFile);
		editor.putString("TestFile", TestFile);
		editor.putString("BaseURL", BaseURL);
		editor.putString("ChannelFile", ChannelFile);
		editor.putString("AdRotorFile", AdRotorFile);

		editor.commit();
	}

	/**
	 * The flag is persisted first, so offline mode survives a restart. It also clears the pending
	 * state.
	 */
	public void setOffline() {
		SharedPreferences.Editor editor = _settings.edit();
		editor.putBoolean("OfflineMode", true);
		editor.commit();
		OfflineMode = true;
		offlineModePending = false;
	}

	public void cancelOffline() {
		SharedPreferences.Editor editor = _settings.edit();
		editor.putBoolean("OfflineMode", false);
		editor.commit();
		OfflineMode = false;
	}

	/**
	 * LoadedChannels has the form "_3_12_". Each id is wrapped in underscores, so "_1_" is not
	 * found inside "_12_" and ids already present are not appended again.
	 */
	public void cacheChannel(int channelId) {
		if (cachedChannels == false) {
			LoadedChannels = "_" + channelId + "_";
		} else {
			if (LoadedChannels.contains("_" + channelId + "_") == false) {
				LoadedChannels += channelId + "_";
			}
		}
		commitCachedChannels();
		cachedChannels = true;
	}
	
	/**
	 * Replaces the cached list with the ids gathered since startChecking. If checkedChannel was
	 * never called, "" is stored and the next cacheChannel starts a new list.
	 */
	public void commitCheckedChannels(){
		LoadedChannels = checkedChannelList;
		cachedChannels = checkedChannels;
		commitCachedChannels();
	}
	
	/**
	 * Writes the list together with the current config Version, so the cache records which Version
	 * it was built from.
	 */
	public void commitCachedChannels() {
		SharedPreferences.Editor editor = _settings.edit();
		editor.putString("LoadedChannels", LoadedChannels);
		editor.putString("OfflineVersion", Version);
		OfflineCacheDate = new Date(System.currentTimeMillis());
		editor.putLong("OfflineCacheDate", OfflineCacheDate.getTime());
		editor.commit();

	}
	
	/**
	 * Call this before a round of checkedChannel calls, so the first call starts a new list.
	 */
	public void startChecking(){
		checkedChannels = false;
		checkedChannelList = "";
	}
	
	/**
	 * Same "_id_" format and duplicate rule as cacheChannel, but the list is kept in memory only.
	 */
	public void checkedChannel(int channelId){
		if (checkedChannels == false) {
			checkedChannelList = "_" + channelId + "_";
		} else {
			if (checkedChannelList.contains("_" + channelId + "_") == false) {
				checkedChannelList += channelId + "_";
			}
		}
		checkedChannels = true;				
	}

	/**
	 * Outside offline mode every channel is accepted. In offline mode the id must appear as
	 * written in LoadedChannels, so "12" matches but "012" does not.
	 */
	public boolean addThisChannel(String channelString) {
		// If not in offline mode, all channels should be loaded
		boolean rv = true;
		if (OfflineMode) {
			// If in offline mode, only the cached channels should be added to
			// the list
			rv = LoadedChannels.contains("_" + channelString + "_");
		}
		return rv;
	}

	public boolean addThisChannel(int channelInt) {
		// If not in offline mode, all channels should be loaded
		boolean rv = true;
		if (OfflineMode) {
			// If in offline mode, only the cached channels should be added to
			// the list
			rv = LoadedChannels.contains("_" + channelInt + "_");
		}
		return rv;
	}

	public String buildConfigFileLoc(String location) {
		String rv = "";

		return rv;
	}

	/**
	 * Returns true only when fetch, parse, save and the channel URL all succeed. Any exception is
	 * logged and returns false, but fields the handler set before the failure keep their new
	 * values.
	 */
	public boolean loadBaseConfig() {
		boolean rv = false;

		try {
			/**
			 * Handling XML
			 */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			try {
				// These stop the parser from fetching entities that the downloaded document
				// references. A parser without the features throws, and that is ignored.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// Parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();

			/**
			 * Get the XMLReader of the SAXParser we created
			 */
			XMLReader xr = sp.getXMLReader();
			// Pick one of the two servers at random
			Random pickServer = new Random();
			if ( pickServer.nextBoolean() ) { 
				FenberexHelper.PrimaryServerURL(_settings);
			}
			else {
				FenberexHelper.SecondaryServerURL(_settings);
			}
			
			String URLStr = FenberexHelper.ConfigURL(this, PrimaryServer);

			URL sourceUrl = new URL(URLStr);
			// The handler keeps this config in a static field, so all handler instances write into
			// whichever config was set last.
			BaseConfigXMLHandler baseConfigHandler = new BaseConfigXMLHandler();
			baseConfigHandler.setBaseConfig(this);
			
			/**
			 * Create the proper object and feed it the input stream
			 */
			xr.setContentHandler(baseConfigHandler); 
			  
			/**
			 * Create a little stream reader
			 */
			
			try (InputStream urlStream = sourceUrl.openStream()) {
			InputSource inputStream = new InputSource(urlStream);
  

			/**
			 * Feed in the prepared URL
			 */
			xr.parse(inputStream);
			}

			// Runs only after a successful parse, so a failed fetch leaves the stored settings
			// untouched.
			writeBaseConfig();
			
			//Set the base Location of the channel file that is to be loaded
			ChannelFileURL = new URL (FenberexHelper.ChannelURL(this, PrimaryServer));

			rv = true;

		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e);
			e.printStackTrace();

		}

		return rv;
	}
}
