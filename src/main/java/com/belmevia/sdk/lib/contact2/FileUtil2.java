/*
 * Static helpers for reading text from streams, raw resources and files, looking up MIME types,
 * renaming with overwrite, and copying files. The text readers read line by line and re-append the
 * platform line separator, so any non-empty result ends with a separator. Errors are printed and
 * turned into null or false rather than thrown to the caller.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.MimeTypeMap;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class FileUtil2 {
	/**
	 * Shared by all the text readers, so line endings in their output follow the platform rather
	 * than the source; a file with CRLF endings comes back with the platform separator.
	 */
	public static String lineSeparator = System.getProperty("line.separator");

	public static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		Scanner scanner = new Scanner(is);
		while (scanner.hasNextLine()) {
			sb.append(scanner.nextLine()).append(lineSeparator);
		}
		return sb.toString();
	}

	/**
	 * Returns null if opening or reading the resource throws.
	 */
	public static String readRawResource(Context context, int res) {
		String s = null;
		try {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(res);

			s = readStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Resolves the name as a raw resource in the package of the SDK's global context, not that of
	 * the passed context, and returns null when no such resource exists (id 0).
	 */
	public static InputStream openRawResourceByName(Context context, String name) {
		Resources r = context.getResources();
		int id = r.getIdentifier(name, "raw", C2CallSdk.context().getPackageName());
		return id == 0 ? null : r.openRawResource(id);
	}
	/**
	 * Read the File. Must be an text file. Return the content as string.
	 * @param file
	 * @return If the File doesn't exist, the method returns null.
	 */
	public static String readFile(File file) {
		// A null or missing file gives null. A read error returns whatever lines were read before
		// it, possibly an empty string.
		String s = null;

		if (file != null && file.exists()) {
			StringBuilder sb = new StringBuilder();

			try {
				InputStream is = new FileInputStream(file);
				Scanner scanner = new Scanner(is);
				while (scanner.hasNextLine()) {
					sb.append(scanner.nextLine()).append(lineSeparator);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			s = sb.toString();
		}

		return s;
	}



	/**
	 * Returns null for an empty url or an unknown extension. The extension comes from
	 * MimeTypeMap's URL parsing, so "a/b.png" yields "png" and then "image/png".
	 */
	public static String getMimeType(String url) {
		String type = null;
		if (!StringExtra2.isEmpty(url)) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			if (extension.length() >= 0) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				type = mime.getMimeTypeFromExtension(extension);
			}
		}
		return type;
	}

	/**
	 * Only an existing regular file is moved, and an existing target is deleted first so renameTo
	 * can take its place. Returns false for empty paths, a missing or non-file source, or a failed
	 * rename; in that last case the old target may already be deleted.
	 */
	public static boolean renameFile(String oldFilepath, String newFilepath) {
		boolean ok = false;
		if (!StringExtra2.isEmpty(oldFilepath) && !StringExtra2.isEmpty(newFilepath)) {

			try {
				File source = new File(oldFilepath);

				if (source.exists() && source.isFile()) {
					File target = new File(newFilepath);
					if (target.exists()) {
						target.delete();
					}
					ok = source.renameTo(target);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ok;
	}

    /**
     * copy file from src to dest
     * @param from
     * @param to
     * @return true if the file has been copied
     */
    public static boolean copyFile(String from, String to){
        // A missing source makes the FileInputStream constructor throw FileNotFoundException, an
        // IOException, which is logged and gives false before the target is touched.
        boolean success = false;
        try{
            File fromFile = new File(from);
            File toFile = new File(to);
            InputStream is = new FileInputStream(fromFile);
            success = copyStream(is, toFile);
        } catch(IOException ex) {
            Ln.e("fc_error", "* * * Error: FileExtra.copyFile() - %s -> %s", from, to);
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Returns false if the target cannot be opened or the copy throws; the byte copying itself is
     * done by StreamExtra.copyStream.
     */
    public static boolean copyStream(InputStream is, File targetFile) throws FileNotFoundException, IOException {
        boolean ok = false;

        try {
            OutputStream output   = new FileOutputStream(targetFile);

            StreamExtra.copyStream(is, output);

            ok = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return ok;
    }
}
