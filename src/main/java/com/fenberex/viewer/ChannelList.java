/*
 * Holds the parsed ChannelItem list and two cursors over it. CurrentChannel is the active channel
 * and DisplayChannel is the one being browsed, and both wrap within MaxChannels, which is kept as
 * a separate field from Channels.size(). setDisplayToCurrent moves the browsed position into the
 * active one and saves that channel's id under "LastChannel". The preferences are static, so
 * setPreferences affects every instance.
 */
package com.fenberex.viewer;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class ChannelList {
	
	public static ChannelList instance = null;

	private static SharedPreferences _settings;
	
	public int ChannelCount = 0;
	public int DefaultChannel = 0;
	public int CurrentChannel = 0;
	public int DisplayChannel = 0;
	public int LastChannel = 0;
	public int MaxChannels = 0;
	
	public Boolean lastChannelFound = false;
	public Boolean lastChannelRequired = false;
	
	public ArrayList<ChannelItem> Channels = null;

	// =========================================== 
	// Constructor
	// =========================================== 
	public ChannelList() {
		super(); 
		Channels = new ArrayList<ChannelItem> ();
	} 

	public static ChannelList getInstance() {

		return instance;
	}
	
	public int next(){
		// Wraps to the start, e.g. with MaxChannels 3, next from 2 gives 0.
		if (CurrentChannel == MaxChannels - 1) {
			CurrentChannel = 0; 
		} else {
			CurrentChannel = CurrentChannel + 1;
		}
		return CurrentChannel;
	}
	
	public int prev(){
		// Wraps to the end, e.g. with MaxChannels 3, prev from 0 gives 2.
		if (CurrentChannel == 0) {
			CurrentChannel = MaxChannels - 1; 
		} else {
			CurrentChannel = CurrentChannel - 1;
		}
		return CurrentChannel;
	}
	
	public int displayNext(){
		if (DisplayChannel == MaxChannels - 1) {
			DisplayChannel = 0; 
		} else {
			DisplayChannel = DisplayChannel + 1;
		}
		return DisplayChannel;
	}
		
	public int displayPrev(){
		if (DisplayChannel == 0) {
			DisplayChannel = MaxChannels - 1; 
		} else {
			DisplayChannel = DisplayChannel - 1;
		}
		return DisplayChannel;
	}
	
	public int setDisplayToCurrent(){
		CurrentChannel = DisplayChannel;
		SetSelected(CurrentChannel);
		return CurrentChannel;
		
	}
	
	public void setPreferences(SharedPreferences newSettings) {

		// A null argument is ignored, so the earlier preferences stay in use.
		if (newSettings != null) {
			_settings = newSettings;
		}
		
	}

	public void SetSelected(int selected) {

		if (_settings != null) {
			SharedPreferences.Editor editor = _settings.edit();

			// The saved value is the channel's id, not its index. An out-of-range index makes get
			// throw, and then -1 is saved instead.
			try {
				editor.putInt("LastChannel", Channels.get(selected).channelId);
				editor.commit();
			} catch (Exception e) {
				editor.putInt("LastChannel", -1);
				editor.commit();
			}
		}
	}
}
