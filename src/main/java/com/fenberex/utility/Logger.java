/*
 * Sends debug text and exception messages to the Android log under one shared static tag, gated by
 * a static flag that starts false, so nothing is written until a caller sets isDebuggable.
 */
package com.fenberex.utility;

import android.util.Log;

public abstract class Logger extends java.util.logging.Logger {
        public static boolean isDebuggable;
        public static String logTag = "EXAMPLE";
        
        protected Logger(String name, String resourceBundleName) {
                super(name, resourceBundleName);
        }
        
        
    public static void log(int prority, String aString) { 
        if (isDebuggable && aString != null)
            Log.println(prority, logTag, aString); 
    }

        public static void log(String aString) { 
                if (isDebuggable && aString != null)
                   Log.println(Log.DEBUG, logTag, aString);
        }
        
        public static void logException (Exception ex) {
        	if (isDebuggable && ex != null) {
        		// The stack trace goes to standard error; the log line holds only the message, so
        		// a null message is logged as " null".
        		ex.printStackTrace();
        		Log.println(Log.DEBUG, logTag, " " + ex.getMessage());
        	}
        }
}
