package com.fenberex.viewer;

import android.util.Log;

import java.io.File;

public class FenberexBackgroundDownloader implements Runnable {
	
	private Fenberex currentFenberex = null; 
	
	private BaseConfig _baseConfig = null;
	
	private FenberexView _fenberexView =  null;
	
	private boolean _loaded = false;
	
	
	public FenberexBackgroundDownloader(Fenberex theFenberex, BaseConfig theBaseConfig, FenberexView theFenberexView) {
		currentFenberex = theFenberex;
		_baseConfig = theBaseConfig;
		_fenberexView = theFenberexView;
	}

	/**
	 * Marks the fenberex as loading while it runs; it ends not loading, and loaded and playing only
	 * when its overlay file is there and, for a movie, the texture was set.
	 */
	@Override
	public void run() {
		
		currentFenberex.loading = true;
		currentFenberex.loaded = false;
		
		// The movie file is looked up by its overlayLocal name inside the view's asset folder.
		File localFile = new File(_fenberexView.assetLocation, currentFenberex.overlayLocal);
		_loaded = localFile.exists();
		
		if (_loaded) {
			switch (currentFenberex.fenberexType) {
			
			case Fenberex.MOVIE:
				try {
					//Load the Texture
					// Stops the current movie texture before a new file is set on the same
					// geometry.
					currentFenberex.geometry.stopMovieTexture();
					currentFenberex.geometry.setMovieTexture(localFile.getAbsolutePath(),currentFenberex.loopMovie,currentFenberex.hasAlpha);
					currentFenberex.loaded = true;
					
					
				} catch (Exception e) {
					Log.d("FenberexDownloader","The movie [" + currentFenberex.overlayLocal +"] is not playable");
					currentFenberex.loaded = false;
					currentFenberex.loading = false;
					_loaded = false;
					break;
					
				}
				
				break;
				
			}
			
		}
		
		
		currentFenberex.moviePlaying = _loaded;
		currentFenberex.loaded = _loaded;
		currentFenberex.loading = false;
		
	}

}
