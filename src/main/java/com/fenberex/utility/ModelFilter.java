package com.fenberex.utility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * 
 * 
 * This class implements a simple file filter which allows us to find 
 * model files in a folder and return only the supported types.
 *
 */
public class ModelFilter implements FilenameFilter {		
	
	/** The _model type ext. */
	private String _modelTypeExt = "md2 obj";
	
	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public boolean accept(File dir, String file) {
		return acceptType(file);
	}
	
	/**
	 * Accept type.
	 *
	 * @param file the file
	 * @return true, if successful
	 */
	public boolean acceptType(String file) {
		// The text after the last '.' is lowercased and must equal one of the listed extensions. A
		// name with no dot is tested whole.
		return ( Arrays.asList(_modelTypeExt.split(" ")).contains(
				file.toLowerCase().substring(
						file.lastIndexOf(".")+1,file.length())) );
	}
}
