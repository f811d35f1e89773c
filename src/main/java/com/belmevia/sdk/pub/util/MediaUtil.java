/*
 * Builds the on-disk layout for downloaded and profile media, registers saved images and videos
 * with the Android media store, resolves content URIs to local paths and makes thumbnails. Paths
 * come from getMediaPath and getProfileMediaFolder, which hang a type sub-folder or a profile
 * folder off the storage root and can drop a .nomedia marker so the media scanner skips them. The
 * two store writes call isFileStored first and share the class lock with it, so within this class
 * a check and its insert are not interleaved by another call. Most methods print exceptions and
 * return null or false.
 */
package com.belmevia.sdk.pub.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.reflect.thumbnail.ThumbnailReflect;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.StorageExtra;
import com.belmevia.sdk.lib.contact2.StreamExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MediaUtil
{
	
	/**
	 * The leading dots make these hidden file names. deleteTemporaryFiles removes only the first
	 * two, from the image media folder.
	 */
	public static final String TMP_IMAGE = ".c2call_tmp_picture.png";
	public static final String TMP_IMAGE_CROP = ".c2call_tmp_picture_crop.png";
	public static final String TMP_USER_IMAGE_CROP = ".c2call_tmp_user_picture_crop.png";

    /**
     * Maps a download type to a relative folder ending in "/", which getMediaPath appends to the
     * storage root. Image and every unlisted type share "richmedia_files/" with File, and a null
     * type throws at the switch.
     */
    public static String getSubFolder(SCDownloadType eType){
        String strResult = null;

        switch(eType){
            case Thumb:{
                strResult = "thumbs/";
                break;
            }
            case File:{
                strResult = "richmedia_files/";
                break;
            }
            case UserImage:{
                strResult = "usr_images/";
                break;
            }
            default:{
                strResult = "richmedia_files/";
                break;
            }
        }

        return strResult;
    }

    /**
     * The id is appended with no separator, so id "42" gives "<root>/profile42".
     */
    private static String getProfileMediaFolder(final String strProfileId){
        return StorageExtra.getDefaultDownloadDirectory(true) + "/profile" + strProfileId;
    }

    /**
     * Empty ids are ignored. Otherwise the folder and its .nomedia marker, which keeps the media
     * scanner out, are created if missing, and failures are only printed.
     */
    private static void initProfileMediaFolder(final String strProfileId){
        if(StringExtra2.isEmpty(strProfileId))
            return;

        try {
            final String strRoot = getProfileMediaFolder(strProfileId);
            final File dir = new File(strRoot);

            if(!dir.exists()){
                dir.mkdirs();
            }

            final File f = new File(strRoot + "/.nomedia");

            if(!f.exists()){
                f.createNewFile();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prepares the very same profile folder, with the same steps, as initProfileMediaFolder.
     */
    private static void initUserImagesMediaFolder(final String strProfileId){
        if(StringExtra2.isEmpty(strProfileId))
            return;

        try {
            final String strRoot = getProfileMediaFolder(strProfileId);
            final File dir = new File(strRoot);

            if(!dir.exists()){
                dir.mkdirs();
            }

            final File f = new File(strRoot + "/.nomedia");

            if(!f.exists()){
                f.createNewFile();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For example, id "42" and name "42.png" give "<root>/profile42/42.png". The mkdirs on the
     * parent also covers names that contain sub-folders, and any exception gives null.
     */
    public static File getProfileMediaFile(final String strProfileId, final String strFileName){
        File result = null;

        try {
            initProfileMediaFolder(strProfileId);

            final String strRoot = getProfileMediaFolder(strProfileId) + "/" + strFileName;

            result = new File(strRoot);
            result.getParentFile().mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static void setMediaRootDirectory(final File dir) throws IOException {
        StorageExtra.setStorageDirectory(dir);
    }

    /**
     * Returns null when the storage layer reports no download directory.
     */
    public static File getMediaRootDirectory(){
        final String strDownloadDir = StorageExtra.getDefaultDownloadDirectory(false);

        return strDownloadDir != null ?
                    new File(strDownloadDir)
                :   null;
    }

    /**
     * Always prepares the folder, as the three-argument form does when doInitFolder is true.
     */
    public static String getMediaPath(final SCDownloadType eType,
                                      final String strId){
        return getMediaPath(eType, strId, true);
    }

    /**
     * For example, root "/m", type Thumb and id "a.png" give "/m/thumbs/a.png", and a null id
     * gives just the folder path with its trailing separator. With doInitFolder the folder is
     * created first. For types that do not create a media link, a .nomedia file is also written so
     * the scanner does not list the folder.
     */
    public static String getMediaPath(final SCDownloadType eType,
                                      final String strId,
                                      final boolean doInitFolder){

        String strResult = StorageExtra.getDefaultDownloadDirectory(false)
                                        + "/"
                                        + getSubFolder(eType);

        if(doInitFolder) {
            StorageExtra.ensureDirectory(strResult);

            if(!eType.doCreateMediaLink()){
                try {
                    File f = new File(strResult + "/.nomedia");

                    if(!f.exists()){
                        f.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Guarantees a separator before the id, whatever getSubFolder returned.
        if(!strResult.endsWith(File.separator))
            strResult += File.separator;

        strResult += StringExtra2.nullToEmpty(strId);

        return strResult;
    }

	/**
	 * Asks the media store whether an image row has exactly this path in its data column. Any
	 * exception, including one raised by a null cursor, yields false, so a failed query reads as
	 * "not stored".
	 */
	public static synchronized boolean isFileStored(Context ctx, String strPath){
		boolean result = false;
		
		try {
			final ContentResolver resovler = ctx.getContentResolver();
			final String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};

			Cursor c = resovler.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection
					, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{strPath}, null);
			
			if(c != null && c.getCount() > 0){
				result = true;
			}
			
			Ln.d("fc_tmp", "MediaExtra.isFileStored() - %s / %d -> %b", strPath, c.getCount(), result);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
            Ln.d("fc_tmp", "* * * Warning: MediaExtra.isFileStored() - Exception -> false");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns null without inserting when the path is already in the store, so repeated calls add
	 * no duplicate rows. lTimeStamp is in milliseconds, as the date taken is; the dates added and
	 * modified take it in seconds. The format becomes the MIME subtype, e.g. "png" gives "image/png".
	 */
	public static synchronized Uri saveImageToMediaStore(Context ctx, String strImagePath, String strFormat, String strTitle, String strDescription, long lTimeStamp, int iOrientation, Location location){
		Uri uri = null;

		if(isFileStored(ctx, strImagePath))
			return uri;
		
		final ContentValues values = new ContentValues();

		values.put(MediaStore.Images.ImageColumns.TITLE, strTitle);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, strTitle);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, strDescription);
		values.put(MediaStore.Images.ImageColumns.DATE_ADDED, lTimeStamp / 1000);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, lTimeStamp);
		values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, lTimeStamp / 1000);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + strFormat);
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, iOrientation);

        File f = new File(strImagePath);
        // File.length() is 0 for a missing file, so the row then records size 0 instead of
        // failing.
        values.put(MediaStore.Images.ImageColumns.SIZE, f.length());

		// Coordinates are optional; without a location the row gets no latitude or longitude.
		if (location != null) {
			values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
		}

		values.put(MediaStore.Images.ImageColumns.DATA, strImagePath);

		// The media store returns the new row's URI. The stored path is what isFileStored matches
		// on later calls.
		uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		return uri;
	}

	/**
	 * Mirrors saveImageToMediaStore for the video table. A path that is already registered returns
	 * null without an insert. The timestamp in milliseconds is kept for the date taken but divided
	 * by 1000 for the dates added and modified, so 12345 gives 12. The format becomes the MIME
	 * subtype, e.g. "mp4" gives "video/mp4".
	 */
	public static synchronized Uri saveVideoToMediaStore(Context ctx, String strVideoPath, String strFormat, String strTitle, String strDescription, long lTimeStamp, int iOrientation, Location location){
		Uri uri = null;

		if(isFileStored(ctx, strVideoPath))
			return uri;

		final ContentValues values = new ContentValues();

		values.put(MediaStore.Video.VideoColumns.TITLE, strTitle);
		values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, strTitle);
		values.put(MediaStore.Video.VideoColumns.DESCRIPTION, strDescription);
		values.put(MediaStore.Video.VideoColumns.DATE_ADDED, lTimeStamp / 1000);
		values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, lTimeStamp);
		values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, lTimeStamp / 1000);
		values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/" + strFormat);
        File f = new File(strVideoPath);
        values.put(MediaStore.Video.VideoColumns.SIZE, f.length());

		if (location != null) {
			values.put(MediaStore.Video.VideoColumns.LATITUDE, location.getLatitude());
			values.put(MediaStore.Video.VideoColumns.LONGITUDE, location.getLongitude());
		}

		values.put(MediaStore.Video.VideoColumns.DATA, strVideoPath);

		uri = ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

		return uri;
	}	
	
	public static void deleteTemporaryFiles(){
        try {
            // Passing true creates the image media folder even when there is nothing to delete.
            // Image maps to "richmedia_files/".
            final String strTmpImage = MediaUtil.getMediaPath(SCDownloadType.Image, MediaUtil.TMP_IMAGE, true);
            final String strTmpImageCropped = MediaUtil.getMediaPath(SCDownloadType.Image, MediaUtil.TMP_IMAGE_CROP, true);

            final File fileTmp = new File(strTmpImage);
            // The isFile test keeps a directory of the same name from being touched. The result of
            // delete is not checked.
            if(fileTmp.exists() && fileTmp.isFile()){
                fileTmp.delete();
            }

            final File fileTmpCrop = new File(strTmpImageCropped);
            if(fileTmpCrop.exists() && fileTmpCrop.isFile()){
                fileTmpCrop.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
	}

    /**
     * Moves a picture into the current user's profile folder as "<id>.png" and returns its new
     * absolute path. Null comes back for an empty or missing source, for a profile without an id,
     * or for a failed rename, and in each of these cases the source stays where it was.
     */
    public static String movePictureToProfileFolder(final String strRichMediaUrl){
        String strResult = null;

        if(StringExtra2.isEmpty(strRichMediaUrl))
            return strResult;

        try {
            final File fileSrc = new File(strRichMediaUrl);

            if(!fileSrc.exists() || !fileSrc.isFile()){
                return strResult;
            }

            final SCProfile contact = ServiceAccessors.getUserProfileData().getProfile();

            if(contact == null || StringExtra2.isEmpty(contact.getId()))
                return strResult;

            final String strFileName = contact.getId() + ".png";
            final File fileDst = getProfileMediaFile(contact.getId(), strFileName);

            // The old picture is deleted first so the rename targets a free name.
            if(fileDst.exists()){
                fileDst.delete();
            }

            if(fileSrc.renameTo(fileDst))
                strResult = fileDst.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * A URI whose path is an existing file is returned as it is. Otherwise the content resolver is
     * asked for the data column of the first row. A null or empty cursor throws inside the try, so
     * those cases, like any other failure, give null.
     */
    public static String getLocalVideoPath(Context ctx, Uri videoUri){

        if(videoUri == null)
            return null;

        if(MediaUtil.isLocalFile(videoUri)){
            return videoUri.getPath();
        }

        String strResult = null;
        Cursor cursor = null;

        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = ctx.getContentResolver().query(videoUri, proj, null, null, null);

            cursor.moveToFirst();
            strResult = cursor.getString(cursor.getColumnIndex(proj[0]));

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            strResult = null;
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return strResult;
    }

    /**
     * The URI must not be null, since its path is read before the try. A URI without a path makes
     * the File constructor throw, which is caught and gives false.
     */
    public static boolean isLocalFile(final Uri uri){
        Ln.d("fc_tmp", "MediaExtra.isLocalFile() - %s", uri.getPath());

        boolean result = false;

        try {
            final File f = new File(uri.getPath());
            result  = f.exists();

            Ln.d("fc_tmp", "MediaExtra.isLocalFile() - %b", result);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Resolves an image URI the same way getLocalVideoPath resolves a video URI, with one extra
     * case for URIs matched by the provider check below. For those, the image is copied into local
     * storage instead. Returns null when nothing could be resolved.
     */
    public static String getLocalImagePath(final Context ctx, final Uri uri) throws FileNotFoundException {
        String strResult = null;

        if(uri == null)
            return strResult;

        if(MediaUtil.isLocalFile(uri))
            return uri.getPath();

        Cursor c = null;

        try {
            final String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
            c = ctx.getContentResolver().query(uri, proj, null, null, null);
            c.moveToFirst();

            // picasa image: stream it into a local file
            if(uri.toString().contains(".provider/picasa/")){
                Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - This seems to be a picasa image!");

                if(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) != -1){
                    final InputStream is = ctx.getContentResolver().openInputStream(uri);
                    final String strFile = getMediaPath(SCDownloadType.Image, StringExtra2.randomUuid() + ".jpg");

                    Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - Streaming image to file: %s", strFile);
                    StreamExtra.saveStreamToFile(is, strFile);
                    Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - Streaming image... - done.");

                    strResult = strFile;
                }
            }
            // else read the path from the data column
            else{
                strResult = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            // The cursor is closed on every path, including the streaming branch and failures.
            try {
                if(c != null && !c.isClosed())
                    c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return strResult;
    }

    /**
     * Both location overloads render by first building a rich-message string, which
     * createLocationThumb then parses the location back out of.
     */
    public static Bitmap createThumb(Location location, Address addr, int iWidth, int iHeight){

        return MediaUtil.createLocationThumb(SCRichMessagingManager.toRichMessage(location, addr), iWidth, iHeight);
    }
    public static Bitmap createThumb(SimplePlace place, int iWidth, int iHeight){
        return MediaUtil.createLocationThumb(SCRichMessagingManager.toRichMessage(place), iWidth, iHeight);
    }

    /**
     * Returns null when no location can be extracted from the message. The Out holder passed to
     * the bitmap call is not read afterwards.
     */
    public static Bitmap createLocationThumb(String strRichMessage, int iWidth, int iHeight){
        final SCStringLocation location = SCRichMessagingManager.extractLocation(strRichMessage);
        return location == null
                ?
                null
                :
                GooglePlaces.getLocationBitmap(location, iWidth, iHeight, new Out<String>());
    }

    /**
     * Images are decoded scaled to the requested size, and videos go through ThumbnailReflect with
     * the mini kind. Audio and contact cards get a fixed icon that ignores the path and the size.
     * Any other type, or any exception, gives null.
     */
    public static Bitmap createThumb(final Context context, final String strPath, final SCRichMessageType eType, final int iWidth, final int iHeight){
        Bitmap bitmap = null;

        try {

            switch (eType) {
                case Image:
                case UserImage:{
                    bitmap = BitmapLoader.decodeScaledBitmap(strPath, iWidth, iHeight);
                    break;
                }
                case Audio:{
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mic_24dp);
                    break;
                }
                case Video:{
                    bitmap = ThumbnailReflect.createVideoThumbnail(strPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    break;
                }
                case VCard:{
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sc_newmessage_icon_contact);
                    break;
                }
                default:{
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
