package com.fenberex.viewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fenberex Log Item Class
 * <p/>
 * This class handles the tracking of the Usage log locally for logging to the server so we can see
 * what types of views, channels, triggars, etc the users are using.  The data is logged to the local device
 * then sent to the server.
 */

public class FenberexLogItem implements Parcelable, Serializable {

	// ======================================================
	// Fields
	// ======================================================

	/**
	 * The Type of Item being logged.
	 * Types:
	 * O=Off - Log is being reset or the off (user exists the app.
	 * C=Channel - Log entry for a channel
	 * T=Fenberex Hit
	 */
	String itemType;

	/**
	 * The Channel Id 
	 */
	int channelId;

	/**
	 * The FenberexId of the Fenberex being logged
	 */
	int fenberexId;

 	/**
	 * The Content Id of the Fenberex being logged
	 */
	int contentId;
	
	/**
	 * If the screen is small
	 */
	boolean screenIsSmall;
	
	/**
	 * String representation of Date
	 */
	String dateString;

	// ======================================================
	// constructors
	// ======================================================

	/**
	 * Constructor
	 * @param theItemType
	 * @param theChannelId
	 * @param theFenberexId
	 * @param theContentId
	 * @param theScreenIsSmall
	 */
	public FenberexLogItem(String theItemType, int theChannelId,
			int theFenberexId, int  theContentId, boolean theScreenIsSmall) {
		itemType = theItemType;
		channelId = theChannelId;
		fenberexId = theFenberexId;
		contentId = theContentId;
		screenIsSmall = theScreenIsSmall;
		// The date is fixed when the item is created, so it records when the event happened, not
		// when it was sent.
		dateString = getDate();

	}
	
	/**
	 * Constructor
	 * @param theFenberex
	 */
	public FenberexLogItem(Fenberex theFenberex, boolean theScreenIsSmall) {
		itemType = "T";
		channelId = theFenberex.channelId;
		fenberexId = theFenberex.fenberexId;
		contentId = theFenberex.contentId;
		screenIsSmall = theScreenIsSmall;
		dateString = getDate();
	}
	
	/**
	 * FenberexLogItem
	 * @param theScreenIsSmall
	 */
	public FenberexLogItem(boolean theScreenIsSmall) {
		// Off items carry no channel, fenberex or content, so all three ids are zero.
		itemType = "O";
		channelId = 0;
		fenberexId = 0;
		contentId = 0;
		screenIsSmall = theScreenIsSmall;
		dateString = getDate();
	}
	
	/**
	 * FenberexLogItem
	 * @param theChannelId
	 */
	public FenberexLogItem(int theChannelId, boolean theScreenIsSmall) {
		itemType = "C";
		channelId = theChannelId;
		fenberexId = 0;
		contentId = 0;
		screenIsSmall = theScreenIsSmall;
		dateString = getDate();
	}

	// ======================================================
	// private methods
	// ======================================================

	/**
	 * Get Date
	 * Returns the Current Date in the format we want
	 */
	private String getDate() {
		// Minute precision only, so items created in the same minute share a dateString.
		Log.d("TLI - getDate:", "DateString:" + DateFormat.format("yyyy-MM-ddTHH:mm",new Date()) );
		return (String)DateFormat.format("yyyy-MM-ddTHH:mm",new Date());
	}

	// ======= Parcelable =======

    /**
     * Log Item Parcelable
     * @param theParcel
     */
	public FenberexLogItem(Parcel theParcel) {
		// The count and order must match writeToParcel: type, channel, fenberex, content, screen
		// flag, date.
		String[] data = new String[6];

		theParcel.readStringArray(data);
		
		itemType = data[0];
		// The ids always round-trip, because writeToParcel writes them with String.valueOf; any
		// other text throws NumberFormatException.
		channelId = Integer.parseInt(data[1]);
		fenberexId = Integer.parseInt(data[2]);
		contentId = Integer.parseInt(data[3]);
		// Boolean.valueOf gives false for anything but "true" in any case.
		screenIsSmall = Boolean.valueOf(data[4]);
		dateString = data[5];

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { itemType,
				String.valueOf(channelId), String.valueOf(fenberexId),
				String.valueOf(contentId),String.valueOf(screenIsSmall),dateString });
	}

	public static final Parcelable.Creator<FenberexLogItem> CREATOR = 
			new Parcelable.Creator<FenberexLogItem>() {

				@Override
				public FenberexLogItem createFromParcel(Parcel source) {
					return new FenberexLogItem(source);
				}

				@Override
				public FenberexLogItem[] newArray(int size) {
					return new FenberexLogItem[size];
				}
			};

	/**
	 * Writes the log data to the file passed in
	 * 
	 * @param fileLocation
	 * @param logDataArray
	 */
	public static final boolean writeToFile(String fileLocation, 
			ArrayList<FenberexLogItem> logDataArray) {

		boolean writeSuccess = false;

		File writeFile = new File(fileLocation);

		try {

			// createNewFile returns false when the file already exists, so this overload only
			// writes a new file and otherwise returns false; exceptions also give false.
			if (writeFile.createNewFile()) {
				writeSuccess = writeToFile(writeFile, logDataArray);
			}
		} catch (Exception e) {

		}

		return writeSuccess;

	}	

	/**
	 * writes the log data to the file passed in
	 * 
	 * @param file
	 * @param logDataArray
	 */
	public static final boolean writeToFile(File file, ArrayList<FenberexLogItem> logDataArray) {

		boolean writeSuccess = false;

		try {

			// Open a file stream for output
			try (FileOutputStream fileOutput = new  FileOutputStream(file)) {

			// Serialize the ArrayList to an output stream
			ObjectOutputStream output = new ObjectOutputStream(fileOutput);
			// The whole list is serialized as one object; readToArrayList reads it back as one
			// ArrayList. With no declared serialVersionUID, changing this class's fields changes
			// the computed id, and older files then fail to read.
			output.writeObject(logDataArray);
			output.close();
			}
			
			writeSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return writeSuccess;
	}


	/**
	 * Reads log data from a disk file stored in disk
	 * into an array of FenberexLogItems ready for processing. 
	 * 
	 * @param file
	 */
	public static final ArrayList<FenberexLogItem> readToArrayList(File file) {

		// Any read failure returns this empty list, never null.
		ArrayList<FenberexLogItem> logDataArray = new ArrayList<FenberexLogItem>();

		try {

			// Open a file stream for input
			try (FileInputStream fileInput = new  FileInputStream(file)) {

			// Deserialize the ArrayList from an input stream
			ObjectInputStream input = new ObjectInputStream(fileInput);

			logDataArray = (ArrayList<FenberexLogItem>) input.readObject();

			input.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

			//Clear the File when its contents can't be read back
			if (e instanceof ClassNotFoundException) {
				file.delete();
			}
		}

		return logDataArray;
	}



}
