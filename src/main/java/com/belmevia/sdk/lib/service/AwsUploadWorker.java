/*
 * Uploads one local media file to an S3 bucket, encrypted when a public key is set, along with a
 * generated thumbnail, and reports each stage to listeners. run checks AWS availability and the
 * file, derives the media key and url, makes a thumbnail for image and video types, encrypts, and
 * then builds put requests. It uploads the thumbnail before the original. Each status and progress
 * change goes to the optional direct listener, the manager's download listener and the event bus.
 * Protected no-op hooks let subclasses act after each step; setPublicKey and setPredefinedKey only
 * take effect if called before run.
 */
package com.belmevia.sdk.lib.service;

import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.reflect.thumbnail.ThumbnailReflect;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStartEvent;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStopEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AwsUploadWorker implements Runnable {
    /**
     * Recipient ids; only the first one is used, as the encryption recipient in handleEncryptFile.
     */
    private final String[] _userid;
    private final String _path;
    private final AwsBucket _bucket;
    private final SCRichMessagingManager _manager;
    /**
     * When non-null, the file is encrypted before upload and thumbnails are blurred with radius
     * 40.
     */
    private String _publicKey;
    private String _predefinedKey = null;
    /**
     * Last code set by onError and stays 0 until then: -1 for request or general failure, -2 for a
     * missing file, -100 for clock skew, -103 for cancel.
     */
    private int _error;
    /**
     * Volatile because cancel is called from another thread, while the progress listener and run
     * read the flag on the upload thread.
     */
    private volatile boolean _canceled;
    private IDownloadListener _directDownloadListener;

    /**
     * Pairs the url, which decides the message type, with the storage key used for the upload.
     */
    public static class MediaKey {
        public String key;
        public String url;

        public MediaKey() {

        }

        public MediaKey(String url, String key) {
            this.key = key;
            this.url = url;
        }
    }

    public static final int ERROR_CREATING_AWS_REQUEST_FAILED = -1;
    public static final int ERROR_FILE_NOT_FOUND = -2;

    public AwsUploadWorker(SCRichMessagingManager manager, String[] userid, String path, AwsBucket bucket,
                           IDownloadListener directDownloadListener) {
        this._manager = manager;
        this._path = path;
        this._bucket = bucket;
        this._userid = userid;
        this._directDownloadListener = directDownloadListener;
    }

    /**
     * Replaces the listener given to the constructor; it must be set before run to see every
     * event.
     */
    void setDirectDownloadListener(IDownloadListener listener) {
        this._directDownloadListener = listener;
    }

    public SCRichMessagingManager getManager() {
        return _manager;
    }

    public void setPublicKey(String publicKey) {
        _publicKey = publicKey;
    }

    public String getPublicKey() {
        return _publicKey;
    }

    public String getPath() {
        return _path;
    }

    public int getError() {
        return _error;
    }

    public AwsBucket getBucket() {
        return _bucket;
    }

    public String[] getUserids() {
        return _userid;
    }

    public void setPredefinedKey(String predefinedKey) {
        this._predefinedKey = predefinedKey;
    }

    public String getPredefinedKey() {
        return this._predefinedKey;
    }

    /**
     * Returns the path to upload: the original path when no public key is set, the encrypted
     * file's path on success, or null when encryption throws.
     */
    public String handleEncryptFile() {
        String path = this._path;

        Ln.d("fc_tmp", "AwsUploadWorker.handleEncryptFile() - publicKey: %s", this._publicKey);

        if (this._publicKey != null) {
            try {
                EventBus.getDefault().post(new SCEncryptFileStartEvent(path));
                // The file is encrypted for the first user id only.
                path = SCSecurityFacade.instance().encryptFile(C2CallSdk.context(), path,
                        this._publicKey, this._userid[0]);
            } catch (Exception e) {
                // encryption failed: the original file must not be uploaded
                Ln.e("fc_error", "* * * Error: AwsUploadWorker.handleEncryptFile() - encryption failed: %s", this._path);
                e.printStackTrace();
                path = null;
            } finally {
                // Posted in finally with the original path, so each start event is matched by a
                // stop event even when encryption fails.
                EventBus.getDefault().post(new SCEncryptFileStopEvent(this._path));
            }
        }

        return path;
    }

    /**
     * This only sets the flag. Progress reports stop, and once the original's putObject returns,
     * run reports -103 instead of finishing.
     */
    public void cancel() {
        Ln.d("tmp", "AwsUploadWorker.cancel() - file: %s", _path);
        _canceled = true;
    }

    public boolean isCanceled() {
        return _canceled;
    }


    @Override
    public void run() {
        // These holders are filled by createPutRequest and are declared outside try so finally can
        // clear the pending transfer. If run exits before the request is built, the value there is
        // still null.
        Out<String> origKey = new Out<String>();
        Out<String> thumbKey = new Out<String>();
        // Stays null until the original request exists, so errors raised before that point report
        // no key.
        String key = null;
        String thumbPath = null;
        SCRichMessageType msgType = null;
        try {
            // Returns without onError, so listeners get no status at all when AWS is unavailable.
            if (!AwsHandler.isAvailable("AwsUploadWorker.run()")) {
                return;
            }

            File file = new File(_path);
            if (!file.exists() || !file.isFile()) {
                Ln.d("fc_error",
                        "* * * Error: AwsUploadWorker.run() - error reading file: %s", _path);
                onError(ERROR_FILE_NOT_FOUND);
                return;
            }

            MediaKey mediaKey = onCreateMediaKey();
            // The type, derived from the url, chooses the thumbnail method and the download type
            // for every notification.
            msgType = SCRichMessageType.create(mediaKey.url);
            // The thumbnail is made from the unencrypted original, before handleEncryptFile runs.
            thumbPath = createThumb(_path, "thumb-" + mediaKey.key, msgType);
            onPostCreateThumb(mediaKey.url, thumbPath);

            // Measured on the original rather than the encrypted output; this length is the
            // denominator for progress percentages.
            long size = file.length();
            String uploadPath = handleEncryptFile();
            if (uploadPath == null) {
                // Encryption failure reports -1 with a null key, because no request has been
                // created yet.
                onError(-1, key, _path, msgType.getDownloadType());
                return;
            }

            PutObjectRequest reqOrg = (PutObjectRequest) AwsHandler.instance().createPutRequest(uploadPath, _bucket,
                    false, mediaKey.key, origKey);

            // The transfer is registered at 0% before the null check; if the request is missing,
            // finally clears it again.
            SCDownloadManager.instance().setPendingTransfer(origKey.value, 0);
            if (reqOrg == null) {
                Ln.e("fc_error",
                        "* * * Error: AwsUploadWorker.run() - creation of request failed: %s / %s",
                        _path, _bucket);
                onError(ERROR_CREATING_AWS_REQUEST_FAILED);
                return;
            }
            onPostCreateOrigReguest(reqOrg, origKey.value);

            Ln.d("fc_tmp", "AwsUploadWorker.run() - request created  %s (enc: %s) // %s", _path, uploadPath, origKey.value);
            key = origKey.value;

            // A thumbnail is uploaded only when one was saved. Its request derives from the
            // original's key with the thumbnail flag set.
            if (thumbPath != null) {
                PutObjectRequest reqThumb = (PutObjectRequest) AwsHandler.instance().createPutRequest(thumbPath, _bucket, true,
                        reqOrg.getKey(), thumbKey);

                String tKey = thumbKey.value;

                if (reqThumb != null) {
                    onPostCreateThumbRequst(reqThumb, tKey);

                    // The thumbnail is reported Finished, with its local path, before its upload
                    // is submitted.
                    notifyDownloadStatus(tKey, thumbPath, SCDownloadState.Finished, SCDownloadType.Thumb,
                            null, false);

                    // A length of -1 attaches no progress listener, so the thumbnail upload sends
                    // only a Started status.
                    submitFile(reqThumb, tKey, -1, msgType);

                    onPostSubmitThumb(reqThumb, tKey);
                }
            }

            submitFile(reqOrg, origKey.value, size, msgType);
            // Cancellation is checked only after the original's putObject returns. In that case
            // neither Finished nor onFinishedUpload is sent.
            if (_canceled) {
                SCDownloadType downloadType = msgType == null ? null : msgType.getDownloadType();
                onError(-103, key, _path, downloadType);
                return;
            }
            onPostSubmitFile(reqOrg, origKey.value);

            // Finished carries the local original path, not the encrypted file's path.
            notifyDownloadStatus(origKey.value, _path, SCDownloadState.Finished, msgType.getDownloadType(), null, false);

            onFinishedUpload(reqOrg, origKey.value);

        } catch (AmazonS3Exception ex) {
            ex.printStackTrace();
            int errorCode = -1;
            // A 403 with RequestTimeTooSkewed means the device clock is too far from the server's;
            // it maps to -100, and any other S3 error maps to -1.
            if (ex.getStatusCode() == 403 && ex.getErrorCode().equals("RequestTimeTooSkewed")) {

                errorCode = -100;
            }
            onError(errorCode, key, _path, msgType.getDownloadType());
        } catch (Exception ex) {
            ex.printStackTrace();

            SCDownloadType downloadType = msgType == null ? null : msgType.getDownloadType();
            onError(-1, key, _path, downloadType);
        } finally {
            // Clears the pending-transfer entry whatever the outcome.
            SCDownloadManager.instance().setPendingTransfer(origKey.value, null);
        }
    }

    @NonNull
    protected MediaKey onCreateMediaKey() {
        Out<String> out = new Out<String>();
        String url = AwsHandler.createKey(_path, _bucket, this._predefinedKey, out, false);
        onMediaUrlCreated(url, out.value);
        return new MediaKey(url, out.value);
    }

    protected void onMediaUrlCreated(String url, String key)
    {}

    /**
     * The order of delivery is the direct listener if one is set, then the manager's listener,
     * then an SCUploadEvent on the bus.
     */
    private void notifyDownloadStatus(String key, String path, SCDownloadState status, SCDownloadType type, Object obj,
                                      boolean error) {
        if (_directDownloadListener != null) {
            _directDownloadListener.onDownloadStatus(key, path, status, type, obj, error);
        }
        _manager.getDownloadListener().onDownloadStatus(key, path, status, type, obj, error);
        EventBus.getDefault().post(new SCUploadEvent(key, type, path, status));
    }

    /**
     * Bus progress events carry the Pending state plus the percentage.
     */
    protected void notifyDownloadProgress(String key, String path, int progress, SCDownloadType type) {
        if (_directDownloadListener != null) {
            _directDownloadListener.onDownloadProgress(key, progress, type);
        }
        _manager.getDownloadListener().onDownloadProgress(key, progress, type);
        EventBus.getDefault().post(new SCUploadEvent(key, type, path, SCDownloadState.Pending, progress));
    }

    /**
     * Reports the error with a null key, path and type.
     */
    protected void onError(int error){
        Ln.e("fc_error", "* * * Error: AwsUploadWorker.onError(): %d", error);
        onError(error, null, null, null);
    }

    protected void onError(int error, String key, String path, SCDownloadType type) {
        Ln.e("fc_error", "* * * Error: AwsUploadWorker.onError(): %d", error);
        _error = error;
        // The error code travels as the status object, while the error flag argument stays false.
        notifyDownloadStatus(key, path, SCDownloadState.Error, type, error, false);
    }





    /**
     * Blocks the calling thread in putObject until the upload ends or throws, after first sending
     * a Started status.
     */
    private void submitFile(PutObjectRequest request, final String key, final long length, final SCRichMessageType type) {
        Ln.d("fc_tmp", "AwsHandler.subimtFile() - %s / %s", request.getKey(), key);
        // Thumbnail progress is forwarded to listeners but never updates the pending-transfer
        // entry.
        final boolean isThumb = SCRichMessagingManager.isThumbKey(key);
        ProgressListener listener = new ProgressListener() {

            private long transferred = 0;
            @Override
            public void progressChanged(ProgressEvent event) {
                // Bytes add up across events. For example, with a length of 2,000,000 and 500,000
                // bytes sent, prog = round(25.0) = 25.
                this.transferred += event.getBytesTransfered();
                int prog = (int)Math.round(((double)this.transferred / (double)length) * 100);
                // This is the request's file, which is the encrypted file when encryption ran.
                String path = request.getFile().getAbsolutePath();
                if (!_canceled) {
                    Ln.d("fc_tmp", "AwsHandler.subimtFile() - Progress: %d / %d, path: %s", this.transferred, prog, path);
                    if (!isThumb) {
                        SCDownloadManager.instance().setPendingTransfer(key, prog);
                    }

                    notifyDownloadProgress(key, path, prog, type.getDownloadType());
                }else {
                    // On cancel the listener removes itself from the request, so no further
                    // progress is reported.
                    request.setProgressListener(null);
                }
            }
        };

        // Limiting the listener to a positive length keeps the division away from the thumbnail's
        // -1 and from empty files of length 0.
        if (length > 0) {
            request.setProgressListener(listener);
        }

        notifyDownloadStatus(key, request.getFile().getAbsolutePath(), SCDownloadState.Started, type.getDownloadType(), null, false);

        AmazonS3Client client = (AmazonS3Client) AwsHandler.instance().getS3client();
        client.putObject(request);
    }

    /**
     * Returns null for types without a thumbnail, for unhandled types, and when image or video
     * creation fails; the upload then goes on without a thumbnail.
     */
    private String createThumb(String in, String key, SCRichMessageType msgType) {
        String thumb = null;
        if (msgType.isThumbAvailable()) {
            switch (msgType) {
                case Image:
                case UserImage:
                    thumb = createImageThumb(in, key, msgType);
                    break;
                case Video:
                    thumb = createVideoThumb(in, key);
                    break;
                default: {
                    Ln.e("fc_tmp",
                            "AwsHandler.createImageThumb() - thumb not handled for file: %s / %s",
                            in, msgType);
                }
            }
        }

        return thumb;
    }

    private String createImageThumb(String in, String key, SCRichMessageType msgType) {
        String thumb = null;

        if (!StringExtra2.isEmpty(in)) {
            try {
                // Scaled to the type's thumbnail size; any exception here leaves thumb null.
                Bitmap bitmap = BitmapLoader.loadScaled(in, msgType.getThumbWidth(), msgType.getThumbHeight());

                // The thumbnail is uploaded without encryption, so with a public key set it is
                // blurred with radius 40 before saving.
                thumb = saveThumb(key, _publicKey != null ? BitmapLoader.blur(bitmap, 40) : bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thumb;
    }

    private String createVideoThumb(String in, String key) {
        String thumb = null;
        if (!StringExtra2.isEmpty(in)) {
            // Devices older than FROYO get no video thumbnail.
            if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                try {
                    Ln.d("fc_error", "* * * Error: AwsUploadWorker.createVideoThumb() - %s / %s", in, key);
                    Bitmap bitmap = ThumbnailReflect.createVideoThumbnail(in, MediaStore.Images.Thumbnails.MINI_KIND);

                    Ln.d("fc_error", "* * * Error: AwsUploadWorker.createVideoThumb() - %s", bitmap);

                    thumb = saveThumb(key, _publicKey != null ? BitmapLoader.blur(bitmap, 40) : bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return thumb;
    }

    /**
     * A null bitmap gives a null path. Otherwise the bitmap is written as PNG to the thumbnail
     * media path and then recycled, so the bitmap must not be used afterwards.
     */
    private String saveThumb(String key, Bitmap bitmap) throws FileNotFoundException, IOException {
        String thumb;
        if (bitmap == null) {
            Ln.d("fc_error", "* * * Error: AwsUploadWorker.saveThumb() - error creating thumbnail!");
            thumb = null;
        }else {
            thumb = MediaUtil.getMediaPath(SCDownloadType.Thumb, key, true);

            OutputStream os = new BufferedOutputStream(new FileOutputStream(thumb));
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            os.close();
            bitmap.recycle();
        }
        return thumb;
    }

    /**
     * The hooks fire in this order: onMediaUrlCreated, onPostCreateThumb (its path may be null),
     * onPostCreateOrigReguest, onPostCreateThumbRequst, onPostSubmitThumb, onPostSubmitFile and
     * onFinishedUpload. The thumbnail hooks fire only when a thumbnail request exists.
     */
    protected void onPostCreateThumb(String mediaUrl, String localPath)
    {}

    
    protected void onPostCreateOrigReguest(PutObjectRequest reqOrg, String key)
    {}
    
    protected void onPostCreateThumbRequst(PutObjectRequest reqThumb, String key)
    {}
    
    protected void onPostSubmitThumb(PutObjectRequest reqThumb, String key)
    {}
    
    protected void onPostSubmitFile(PutObjectRequest reqOrg, String key)
    {}
    
    protected void onFinishedUpload(PutObjectRequest reqOrg, String key)
    {}
}
