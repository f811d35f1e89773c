package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCDirtyFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A class to store and retrieve user images of SCFriendData instances as local media files.
 * The modification time of each stored image is tracked in the DB.
 */
public class SCUserImageStore {
    private static SCUserImageStore __instance = new SCUserImageStore();
    private final DatabaseHelper _helper;

    public SCUserImageStore(){
        _helper = DatabaseHelper.instance(C2CallSdk.instance().getContext());
    }

    public static SCUserImageStore instance(){
        return __instance;
    }

    /**
     * Gets the stored user image for the contact. Before that, one validation check is made:
     * If last modification time of profile (image) differs from the one we have currently stored
     * in DB, the dirty-flag will be set to true so the image should be updated.
     * In any case the stored image will be returned, if it exists.
     */
    public Bitmap get(String url, SCFriendData contact, Out<Boolean> deleted) {
        // The file path comes only from the host part of the URL, so URLs with the same host share
        // one file. The stored image is returned even when the flag is set, and the caller decides
        // whether to use it. A null contact gives null and leaves the flag untouched.
        Bitmap bmp = null;
        try{
            if(contact == null){
                Ln.d("fc_tmp", "* * * Warning: UserImageStore.get() - contact is null");
            }
            else {
                boolean isDirty = isUpdateNeeded(contact);
                if(deleted != null)
                    deleted.value = isDirty;
                final String uid = UriUtils.getHost(url);
                final String key = MediaUtil.getMediaPath(SCDownloadType.UserImage, uid);
                final File file = new File(key);
                boolean exists = file.exists() && file.isFile();
                Ln.d("fc_tmp", "UserImageStore.get() - file: key: %s / %b", key, exists);
                if(exists)
                    bmp = BitmapFactory.decodeFile(key);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Stores the user image for the contact. Before that, it does a check, if the last
     * modification time for the image differs from the last one, that was stored in the
     * DB (so we dont update the images too often)
     */
    public synchronized boolean store(String url,Bitmap bmp, SCFriendData contact) {
        try{
            final long version = contact.getManager().getImageModTime();
            // A contact without a positive image mod time is never stored and gives false. Every
            // other path returns true, even if writing failed.
            if(version <= 0) {
                Ln.d("fc_tmp", "* * * Warning: UserImageStore.store() - contact is invalid: %s / %d", contact.getId(), version);
                return false;
            }
            final String uid = UriUtils.getHost(url);
            final String key = MediaUtil.getMediaPath(SCDownloadType.UserImage, uid);
            final File file = new File(key);
            boolean exists = file.exists();
            Ln.d("fc_tmp", "UserImageStore.store() -  %s - %s / %s - %b", contact.getId(), uid, key, exists);
            // The file is written only when the DB mod time differs from the contact's, or when no
            // file exists yet.
            if(isUpdateNeeded(contact) || !exists) {
                deleteOldfiles(url, key);
                final FileOutputStream outStr = new FileOutputStream(key);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStr);
                } catch(RuntimeException e) {
                    file.delete();
                    throw e;
                } finally {
                    outStr.close();
                }
                // The DB is updated only after the file is written. If the write throws, the old
                // record stays and the next store call tries again.
                updateDB(contact);
                Ln.d("fc_tmp", "UserImageStore.store() - done");
            }
            else
            {
                Ln.d("fc_tmp", "UserImageStore.store() -  image is uptodate -> do nothing.");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void deleteOldfiles(String url, String key) {
        try{
            Ln.d("fc_tmp","UserImageStore.deleteOldfiles()...");
            File thumbFile = new File(key);
            File imageFile = null;
            // For a thumbnail path, the full-size file is deleted too. For example, "thumb-x.jpg"
            // gives "x.jpg" in the same directory.
            if(key.contains("thumb-")) {
                String newKey = key.replace("thumb-","");
                imageFile = new File(newKey);

            }

            Ln.d("fc_tmp","UserImageStore.deleteOldfiles() - deleting: %s / %s", thumbFile, imageFile);
            if(thumbFile != null && thumbFile.exists())
                thumbFile.delete();
            if(imageFile != null && imageFile.exists())
                imageFile.delete();

            Ln.d("fc_tmp","UserImageStore.deleteOldfiles()... - done");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the contact has a positive mod time, has a row in the dirty table,
     * and that row's mod time differs. A null contact, a missing row or a DB error all give false.
     */
    public boolean isUpdateNeeded(SCFriendData contact) {
        boolean updateNeeded = true;
        if(contact == null){
            updateNeeded = false;
        } else {
            final long version = contact.getManager().getImageModTime();
            if(version <= 0) {
                updateNeeded = false;
            }
            else {
                try {
                    SCDirtyFriendData data = SCDirtyFriendData.dao().queryForId(contact.getId());
                    if(data == null){
                        Ln.d("fc_tmp", "* * * Warning: UserImageStore.isUpdateNeeded() - contact has no entry in dirty-table: %s", contact.getId());
                        updateNeeded = false;
                    }
                    else {
                        if(version == data.getModTime())
                            updateNeeded = false;
                        Ln.d("fc_tmp", "UserImageStore.isUpdateNeeded() -  %s - %d / %d - %b", contact.getId(), version, data.getModTime(), updateNeeded);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    updateNeeded = false;
                }
            }
        }
        return updateNeeded;
    }

    private void updateDB(SCFriendData contact) {
        try {
            Ln.d("fc_tmp", "UserImageStore.updateDB() - contact: %s", contact.getId());
            SCDirtyFriendData dirty = new SCDirtyFriendData(contact.getId());
            // Recording the current mod time makes isUpdateNeeded return false until the contact's
            // image mod time changes.
            dirty.setDirty(false);
            dirty.setModTime(contact.getManager().getImageModTime());
            SCDirtyFriendData.dao().createOrUpdate(dirty);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
