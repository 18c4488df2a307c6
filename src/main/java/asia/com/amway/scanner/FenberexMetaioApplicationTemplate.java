/*
 * Application subclass whose onCreate reads the debuggable flag from the app's own package info
 * and switches Unifeye logging to match, while onLowMemory only logs. Public static fields hold
 * process-wide references to a trigger view, ad rotor list, channel list and an Integer-keyed
 * Fenberex table; this class declares them but never assigns them beyond their initial values.
 * extractAssets turns extraction failures into a false return, and the static unbindDrawables
 * walks a view tree, detaching background drawables and emptying view groups.
 */
package asia.com.amway.scanner;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.metaio.tools.io.AssetsManager;
import com.metaio.unifeye.UnifeyeDebug;
import com.fenberex.viewer.AdRotorList;
import com.fenberex.viewer.ChannelList;
import com.fenberex.viewer.Fenberex;
import com.fenberex.viewer.FenberexView;

import java.util.Hashtable;

public class FenberexMetaioApplicationTemplate extends Application
{
    /**
     * Set only in onCreate; stays false if the package lookup throws.
     */
    static public boolean isDebuggable;
    static public boolean hasStarted = false;
    static public FenberexView _globalTriggerView = null;
    static public AdRotorList _globalAdRotorList = null;
    static public ChannelList _globalChannelList = null;
    static public Hashtable<Integer, Fenberex> _triggars = null;
    
    @Override
    public void onCreate()
    {
        super.onCreate();

        /*
         * Check whether app is debuggable or not. Enable logging if necessary
         */
        try
        {
            PackageManager manager = this.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(this.getPackageName(), 0);
            // A nonzero result of masking FLAG_DEBUGGABLE means the app is marked debuggable.
            isDebuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            UnifeyeDebug.enableLogging(isDebuggable);
        }
        catch (Exception e){ /* No action needed */ }
        
        Log.d("APPLICATION", "Post Create");

        UnifeyeDebug.log("Application.onCreate");
    }

    @Override
    public void onLowMemory()
    {
        UnifeyeDebug.log(Log.WARN, "TrackingApplication.onLowMemory");
      
        Log.d("APPLICATION", "!!!!!!!!!!!!!! onLowMemory !!!!!!!!!!!");
    }

    /**
     * Extracts all assets of the application
     * @param isDebug
     *          passed on to AssetsManager.extractAllAssets
     *
     * @return true on success, false on error
     */
    public boolean extractAssets(Boolean isDebug)
    {
        boolean result = true;
        try
        {
            AssetsManager.extractAllAssets(this, isDebug);
        }
        catch (Exception e)
        {
            UnifeyeDebug.log(Log.ERROR, "Error extracting assets: "+e.getMessage());
            // Any exception maps to false after its message is logged at error level.
            result = false;
        }
        
        return result;
    }
    
    static public void unbindDrawables(View view) {
    	// Any exception ends the walk silently, leaving views processed so far already detached.
    	try {
	        if (view.getBackground() != null) {
	        // Clearing the callback drops the drawable's reference back to the view.
	        view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	        // Children are recursed into before removeAllViews, so each descendant is cleared
	        // while still reachable.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        	unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	        }
    	}
    	catch(Exception e) {
    		
    	}
    }
}
