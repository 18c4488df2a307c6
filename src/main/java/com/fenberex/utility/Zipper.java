/*
 * Extracts the files of an archive that sits in the folder into that same folder and reports which
 * of them is the model. Entries stream through one reused 4 KB buffer. The first entry that
 * ModelFilter.acceptType accepts, such as robot.obj, becomes the result, and any failure is logged
 * and yields "".
 */
package com.fenberex.utility;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a model archive that lies in the asset folder into that folder.
 */
public class Zipper {

	private String _zipFile;
	private String _folder;

	public Zipper(String zipFile, String folder) {
		_zipFile = zipFile;
		_folder = folder;
	}

	/**
	 * Entries are written under their file name alone, flat in the folder.
	 *
	 * @return the name of the model file in the archive, or "" when there is none or unzipping fails
	 */
	public String unzipModel() {
		String model = "";
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(_folder, _zipFile)))) {
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Only the last path part is kept, so a later entry with the same file name
				// overwrites an earlier one.
				String name = new File(entry.getName()).getName();
				try (OutputStream out = new FileOutputStream(new File(_folder, name))) {
					int len;
					while ((len = zin.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				}
				if (model.length() == 0 && new ModelFilter().acceptType(name)) {
					model = name;
				}
			}
		} catch (Exception e) {
			Log.d("Zipper", "Error unzipping " + _zipFile + " :" + e.getMessage());
			model = "";
		}
		return model;
	}
}
