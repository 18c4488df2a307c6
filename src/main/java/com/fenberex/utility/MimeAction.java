package com.fenberex.utility;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 
 * This class takes a URL or URI in a String or Uri format and uses it
 * to determine whether the WebView should open it in the browser or in 
 * an external application. The same is then used to further determine what
 * the mime or media type is and what it contains. If it has a file
 * extension it will flag the MimeAction as isValid. 
 * 
 *
 */
public class MimeAction {
	// Mime types of files which should be downloaded
    /** The downloadable types. */
    public static final String downloadableTypes = "image";

    /** The downloadable sub types. */
    public static final String downloadableSubTypes = "csv xml  gzip  plain pdf vcard x-aacvnd.google-earth.kml+xml zip";

    // File extensions which should be downloaded
    /** The downloadable ext. */
    public static final String downloadableExt = "doc docx xls xlsx ppt pps pptx ppsx txt gz 7z";

    // Mime Classes being streamed or use an external media players
    /** The streamable types. */
    public static final String streamableTypes = "video audio";

    /** The streamable sub types. */
    public static final String streamableSubTypes = "ogg rss+xml";

    // Streamable file extensions
    /** The streamable ext. */
    public static final String streamableExt = "aac avi mp3 mp4 mpg mpeg mpeg4 mov m4v wmv rss";

    // Sites which are opened in the internal browser rather than an
    // external one
    /** The redirect ur ls. */
    public static final String redirectURLs = "examplelink down.example www.example";

    
    /** The downloadable. */
    public boolean downloadable = false;
    
    /** The streamable. */
    public boolean streamable = false;
	
    /** The use browser. */
    public boolean useBrowser = true;
	
    /** The use ext browser. */
    public boolean useExtBrowser = true;
	
    
    /** The mime type. */
    public String mimeType = "*/*";
	
    /** The mime class. */
    public String mimeClass = "*";
	
    /** The mime sub class. */
    public String mimeSubClass = "*";
	
    
    /** The uri str. */
    public String uriStr = "";
	
    /** The decoded uri. */
    public String decodedUri = "";
	
    /** The uri. */
    public Uri uri = null;
	
    
    /** The file. */
    public String file = "";
	
    /** The extension. */
    public String extension = "";
	
    /** The is valid. */
    public boolean isValid = false;
	
    
    /** The browser sites. */
    public String browserSites = "";
	
    /**
     * Instantiates a new mime action.
     */
    public MimeAction() {}
	
    /**
     * Instantiates a new mime action.
     *
     * @param _uri the _uri
     */
    public MimeAction(Uri _uri) {
		uri = _uri;
		// A null argument throws here. uriStr keeps the text form and uri is used as given.
		uriStr = _uri.toString();
		initialise();
	}
	
        /**
         * Instantiates a new mime action.
         *
         * @param _uriStr the _uri str
         */
        public MimeAction(String _uriStr) {
		try
		{
			// The Uri is parsed from the decoded text, but uriStr below keeps the raw input that
			// the extension lookup uses. Text that won't decode, such as a lone '%', is parsed as given.
			uri = Uri.parse( URLDecoder.decode(_uriStr,"UTF-8"));
		} catch ( IOException | IllegalArgumentException e ) {
			uri = Uri.parse(_uriStr);
		}
		uriStr = _uriStr;
		initialise();	
	}
	
	/**
	 * Initialise.
	 */
	private void initialise() {
		String fileExt = MimeTypeMap.getFileExtensionFromUrl(uriStr);
		// Every call, including the one from setUri, puts redirectURLs in front of the current
		// value. On the first call browserSites is empty, so it equals redirectURLs.
		if (browserSites != null ) browserSites = redirectURLs + browserSites;
		else browserSites = redirectURLs;
	
		// Check is a file extension, encoding the last segment
		// to handle spaces in file names
		if ( null == fileExt || fileExt.length() == 0 ) {
			// Fallback path: spaces are stripped from the last segment and the segment is encoded
			// before the extension is looked up again. Any exception, such as a null last segment,
			// leaves no extension and the raw string as decodedUri.
			try {
				fileExt =  MimeTypeMap.getFileExtensionFromUrl(
						URLEncoder.encode(
								uri.getLastPathSegment().replace(" ",""), 
						"UNICODE"));
				decodedUri = URLDecoder.decode(uriStr,"UTF-8");
			} catch (Exception e) {
				fileExt = null;
				decodedUri = uriStr;
			}
		}
		
		// isValid depends only on finding an extension. The MIME lookup below can still fail.
		if ( fileExt != null && fileExt.length() > 0 ) {
			isValid = true;
			extension = fileExt;
	
			try { decodedUri = URLDecoder.decode(uriStr,"UTF-8"); 
			} catch (IOException | IllegalArgumentException e) { decodedUri = uriStr; }
			file = decodedUri.substring(decodedUri.lastIndexOf("/")+1,decodedUri.length());
	
			MimeTypeMap mtm = MimeTypeMap.getSingleton();
			// An unknown extension returns null. mimeClass and mimeSubClass then stay "*" and
			// neither flag is set.
			mimeType = mtm.getMimeTypeFromExtension(fileExt);
	
			if ( mimeType != null && mimeType.length() > 0 ) {
				// Map results have the form type/subtype, so "application/pdf" splits into
				// "application" and "pdf".
				mimeClass = mimeType.substring(0,mimeType.indexOf("/"));
				mimeSubClass = mimeType.substring(mimeType.indexOf("/")+1,mimeType.length());
	
				if ( mimeClass.length() > 0 )
					// Check mime class either a direct match or part of a 
					// string of values with a space separator
					if (downloadableTypes.contains(mimeClass))
						downloadable = true;
	
				// Check mime sub class either a direct match or part of a
				// string of values with a space separator
				if (!downloadable && mimeSubClass.length() > 0) 
					downloadable = downloadableSubTypes.contains(mimeSubClass);
	
				// Check file extension either a direct match or part of a
				// string of values with a space separator
				if (!downloadable) 
					downloadable = downloadableExt.contains(fileExt);
	
				// Download takes precedence, so a type on both lists is never streamable.
				if (downloadable) streamable = false;
	
				// If not designated for download might be streaming type
				if (!downloadable) {
	
					// Check mime class is streaming type
					// either a direct match or part of a string of 
					// values with a space separator
					streamable = 
						(mimeClass.length() > 0 && streamableTypes.contains(mimeClass));
	
					// Check whether the mime sub class is a streaming type
					// either a direct match or part of a string 
					// of values with a space separator
					if (!streamable && mimeSubClass.length() > 0) 
						streamable = streamableSubTypes.contains(mimeSubClass);
	
					// Check the file extension against the streaming
					// sub types
					if (!streamable) 
						streamable = streamableSubTypes.contains(fileExt);
				}
	
				// For any other type useBrowser stays true.
				if (downloadable || streamable) useBrowser = false;
			}
		}
	
		// Both branches above set decodedUri, so by this point it is never left unset.
		Log.d("MIME ACTION","URL: "+decodedUri);
	
		// Downloadable or streamable targets skip the site check, so useExtBrowser stays true for
		// them.
		if ( downloadable || streamable ) return;
		for ( String redirectSite : browserSites.split(" ") ) {
			if (decodedUri.contains(redirectSite)) {
				useBrowser = true;
				useExtBrowser = false;
				break;
			}
		}
	}
	
	/**
	 * Sets the uri.
	 *
	 * @param _uri the new uri
	 */
	public void setUri(Uri _uri) {
		// Fields from an earlier run go back to their defaults before initialise.
		downloadable = streamable = isValid = false;
		useBrowser = useExtBrowser = true;
		mimeType = "*/*";
		mimeClass = mimeSubClass = "*";
		file = extension = decodedUri = "";
		uri = _uri;
		uriStr = _uri.toString();
		initialise();
	}
	
	/**
	 * Downloadable mime type.
	 *
	 * @param urlStr the url str
	 * @return true, if successful
	 */
	public static boolean downloadableMimeType(String urlStr) {
		// The throwaway instance gives true only when an extension was found and it matched a
		// download list.
		MimeAction ma = new MimeAction(urlStr);
		return ( ma.isValid && ma.downloadable );
	}
	
	/**
	 * Streamable mime type.
	 *
	 * @param urlStr the url str
	 * @return true, if successful
	 */
	public static boolean streamableMimeType(String urlStr) {
		MimeAction ma = new MimeAction(urlStr);
		return ( ma.isValid && ma.streamable );
	}
}
