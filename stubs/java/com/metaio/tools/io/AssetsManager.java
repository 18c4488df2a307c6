// Stand-in for the AR SDK (no registry serves it): copies the app's assets into its files folder.
package com.metaio.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Recursively copies assets into the files folder; paths listing nothing count as files, kept if
 * present unless overwrite is set.
 */
public class AssetsManager {

	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context.getAssets(), "", context.getFilesDir(), overwrite);
	}

	private static void extract(AssetManager assets, String path, File destination, boolean overwrite) throws IOException {
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			if (!destination.exists() || overwrite) {
				destination.getParentFile().mkdirs();
				InputStream in = assets.open(path);
				OutputStream out = new FileOutputStream(destination);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			return;
		}
		for (String name : names) {
			extract(assets, path.length() == 0 ? name : path + "/" + name, new File(destination, name), overwrite);
		}
	}
}
