/*
 * Writes text to a file, or copies a file, into a per-package folder on external storage, and also
 * copies between any two files. Each method returns the resulting File, or null when an argument
 * is missing or an I/O step throws. Those exceptions are printed and turn into the null result.
 */
package com.belmevia.sdk.pub.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belmevia.sdk.lib.contact2.StreamExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{

	/**
	 * Creates the folder on demand, so callers can open the returned path for writing at once. For
	 * example, "log.txt" becomes the package's folder joined with "/log.txt".
	 */
	private static String getOutputFilePath(Context ctx, String strFileName){
		File folder = new File(String.format("/sdcard/c2call/%s",
				ctx.getPackageName()));
		
		// make sure output folder exists
		if(!folder.exists()){
			folder.mkdirs();
		}
		
		return folder.getAbsolutePath() + "/" + strFileName;
		
	}
	@SuppressLint("WorldReadableFiles")
	public static File writeToFile(Context ctx, String strFileName, String strText){
		File result = null;
		
		if(StringExtra2.isEmpty(strFileName))
			return result;
		
		FileOutputStream fos = null;
		String strFilePath = null;
		
		try {
			strFilePath = getOutputFilePath(ctx, strFileName);
			
			fos = new FileOutputStream(strFilePath);
			// getBytes without a charset uses the platform default encoding, and the stream
			// overwrites any existing file rather than appending to it.
			fos.write(strText.getBytes());
			
			result = new File(strFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		
		return result;
	}
	

	
	public static File copyFileToDebugFolder(Context ctx, File srcFile, String strFileName){
		File result = null;
		
		if(srcFile == null 
				|| !srcFile.exists()
				|| StringExtra2.isEmpty(strFileName)){
				return null;
		}
		
		try {
			final String strOutputFile = getOutputFilePath(ctx, strFileName);
			final File dstFile = new File(strOutputFile);
			
			result = FileUtil.copyFile(ctx, srcFile, dstFile);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public static File copyFile(Context ctx, File srcFile, File dstFile){
		if(srcFile == null 
			|| !srcFile.exists() 
			|| dstFile == null){
			return null;
		}
		
		// Parent folders are created before the destination is opened. dstFile must have a parent,
		// because the result of getParentFile() is used without a null check.
		dstFile.getParentFile().mkdirs();
		
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		
		try {
			inStream = new FileInputStream(srcFile);
			outStream = new FileOutputStream(dstFile);
		
			StreamExtra.copyStream(inStream, outStream);
		} catch (Exception e) {
			// Nulling dstFile here is what makes a failed copy return null instead of the
			// destination.
			dstFile = null;
			e.printStackTrace();
		} finally{
			if(outStream != null){
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return dstFile;
	}
	
}
