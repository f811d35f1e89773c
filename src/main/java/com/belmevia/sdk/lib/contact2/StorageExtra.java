package com.belmevia.sdk.lib.contact2;

import android.os.Environment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Validate;

import java.io.File;
import java.io.IOException;

/**
 * Provides the directory into which downloaded media files are stored.
 */
public class StorageExtra {
	/**
	 * Evaluated when the class is first loaded, so the SDK context must already exist by then, or
	 * class initialization fails.
	 */
	private static String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + C2CallSdk.instance().getContext().getPackageName() + "/" + DataFolderNames.getDataFolderName(C2CallSdk.context());
	
	/**
	 * Replaces the directory used for downloads. The checks run in order, and the first failing
	 * one raises an IOException naming the directory.
	 */
	public static void setStorageDirectory(File directory) throws IOException {
		Validate.notNull(directory, "directory must not be null");
		
		// Test for existence and access rights
		if(directory.exists() && directory.isDirectory() == false) {
			throw new IOException("The given file is not a directory: " + directory);
		} else if(!directory.exists() && directory.mkdirs() == false && directory.exists() == false) {
			throw new IOException("Unable to create directory: " + directory);
		} else if (directory.canRead() == false) {
			throw new IOException("No read permission for directory: " + directory);
		} else if (directory.canWrite() == false) {
			throw new IOException("No write permission for directory: " + directory);
		}
		
		// Reached only when all checks above passed.
		Validate.isTrue(directory.exists() && directory.isDirectory(), "Failed: exists() && isDirectory()");
		
		// Assign to member variable
		storageDirectory = directory.getAbsolutePath();
	}

	/**
	 * Get the default download directory.
	 *
	 * If 'createDownloadDirectory' is set, the directory is created if it
	 * doesn't exist yet.<br>
	 *
	 * If 'createDownloadDirectory' is not set, then the directory location will be
	 * returned immediately, without any check.
	 *
	 * @param createDownloadDirectory
	 * @return Path to the download directory, or null if the path exists but is not a directory.
	 */
	public static String getDefaultDownloadDirectory(boolean createDownloadDirectory) {
		// The storage state is only logged; an unmounted external storage does not stop the path
		// from being returned.
		Ln.d("fc_tmp", "StorageExtra.getDefaultDownloadDirectory() - %s", Environment.getExternalStorageState());
		if(!createDownloadDirectory){
			return storageDirectory;
		}

		File file = null;

		// The path is not cached as a File; every call with the flag set rechecks and may create
		// it.
		file = StorageExtra.ensureDirectory(storageDirectory);

		if(file == null){
			return null;
		}

		return storageDirectory;
	}

	/**
	 * Return the directory for the given path, creating it if missing.
	 * Returns null if the path denotes an existing file or an error occurs.
	 */
	public static File ensureDirectory(final String path){
		File file = null;
		try {
			File candidate = new File(path);
			// An existing non-directory is left alone and yields null.
			if (!candidate.exists() || candidate.isDirectory()) {
				Ln.d("fc_tmp", "StorageExtra.enuserDirectoryExists() - %b / %s", candidate.exists(), path);
				if (!candidate.exists()) {
					// A failed creation yields null unless the directory exists by now.
					if (!candidate.mkdirs() && !candidate.isDirectory()) {
						return null;
					}
				}
				file = candidate;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return file;
	}
}
