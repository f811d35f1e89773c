/*
 * Connects rich-message content to downloads, uploads and sends, and builds and parses the string
 * keys that describe that content. For incoming keys, SCRichMessageType gives the type and a local
 * file path. The key then goes to SCRichMessageIncomingWorker on a four-thread pool, or to
 * SCDownloadManager with the one shared SCDownloadListener when it is an action. Outgoing files go
 * to SCRichMessageOutgoingWorker or AwsUploadWorker on a ten-thread pool, or run on the caller's
 * thread when background is false. Locations, places and vCards are sent as plain message text
 * through C2CallServiceMediator or SCCoreFacade, and the static helpers build and take apart the
 * location and friend keys.
 */
package com.belmevia.sdk.pub.richmessage;

import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.lib.service.AwsUploadWorker;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.AddressUtils;
import com.belmevia.sdk.lib.contact2.EmailSender;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.richmessage.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCRichMessagingManager {
    //region + Singleton +
    private static final SCRichMessagingManager __instance = new SCRichMessagingManager();

    public static SCRichMessagingManager instance() {
        return __instance;
    }
    //endregion

    private final ExecutorService _incomingExecutor = Executors.newFixedThreadPool(4);

    /**
     * Uploads and outgoing rich messages share up to ten threads, and extra tasks wait in the
     * queue.
     */
    private final ExecutorService _outgoingExecutor = Executors.newFixedThreadPool(10);

    /**
     * This listener is handed to every download that handleDownloadAction starts, and
     * getDownloadListener exposes it.
     */
    private final SCDownloadListener _downloadListener = new SCDownloadListener(this);


    //region + Helper +
    public SCRichMessageType getRichMessageType(String key) {
        // Returns null when the key names no known rich type, and isRichContent depends on exactly
        // that null.
        return SCRichMessageType.create(key);
    }

    public boolean isRichContent(String key) {
        return getRichMessageType(key) != null;
    }
    //endregion

    //region + Incoming Media +
    public static String getRichMediaFilepath(String key) {
        // The cast picks the SCRichMessageType overload, so the type is then derived from the key
        // itself.
        return getRichMediaFilepath(key, (SCRichMessageType)null);
    }

    public static String getRichMediaFilepath(String key, SCRichMessageType type) {
        // Stays null for a null key or a key with no known type. Any exception while resolving the
        // type or path is printed and also gives null.
        String result = null;
        try {
            if (key != null) {
                if (type == null) {
                    type = SCRichMessageType.create(key);
                }
                if (type != null) {
                    // Only the download type of the rich type decides the folder, through the
                    // SCDownloadType overload.
                    result = getRichMediaFilepath(key, type.getDownloadType());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The key's host, as returned by getHost, is combined with the media path for the download
     * type.
     */
    public static String getRichMediaFilepath(String key, SCDownloadType type) {
        String mediaPath = MediaUtil.getMediaPath(type, UriUtils.getHost(key));
        // A null media path is passed through as null. Otherwise it is rebuilt through File, which
        // normalizes the path string.
        return mediaPath == null ? null : new File(mediaPath).getPath();
    }

    public boolean doesFileExist(String key, SCRichMessageType type) {
        boolean result = false;
        // A null or empty key returns false without touching the file system.
        if(!StringExtra2.isEmpty(key)) {
            String filepath = getRichMediaFilepath(key, type);
            if(filepath != null) {
                File file = new File(filepath);
                // The path must be an existing regular file with at least one byte, so a directory
                // or an empty file counts as not present.
                result = file.exists() && file.isFile() && file.length() > 0;
            }
        }
        return result;

    }


    /**
     * Shares the manager's lock with loadRichMessage and loadFile, so these dispatches do not
     * interleave, while the real work runs later on other threads. A null key, type or data makes
     * the call do nothing.
     */
    public synchronized void onRichMessageAction(final String key, final SCRichMessageType type, final SCBoardEventData data) {
        if(type != null && key != null && data != null) {
            switch(type) {
                case Friend:
                    // Friend keys lead to an invitation instead of a file download.
                    handleFriendAction(key, type, data);
                    break;
                default:
                    handleDownloadAction(key, type, data);
                    break;

            }
        }
    }


    /**
     * Runs on its own thread so the invitation call does not block the caller, and reports
     * progress as SCDownloadEvent posts of type Generic. It posts Error when the friend data
     * cannot be parsed, Started and then Finished or Error around the invitation, and Error with
     * no uri after any exception.
     */
    private void handleFriendAction(final String key, final SCRichMessageType type, final SCBoardEventData message) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Out<Uri> uri = new Out<Uri>();
                    // The struct is parsed from the board message's own rich media key, not from
                    // key, and the parsed Uri is handed back through the Out holder.
                    SCFriendStruct fs = SCFriendStruct.create(message.getManager().getRichMediaKey(), uri);
                    if(fs == null) {
                        EventBus.getDefault().post(new SCDownloadEvent(key, SCDownloadType.Generic, uri.toString(), SCDownloadState.Error));
                    }
                    else {
                        EventBus.getDefault().post(new SCDownloadEvent(key, SCDownloadType.Generic, uri.toString(), SCDownloadState.Started, message));
                        // The invitation carries the parsed name and email plus the invite email
                        // text built from the SDK context.
                        final SCInvitation inv = new SCInvitation(fs.name, null, fs.email, EmailSender.getInviteEmailText(C2CallSdk.context()));

                        // The boolean result of the invitation alone decides between the Finished
                        // and the Error event.
                        if(C2CallServiceMediator.getInstance().inviteFriend(inv, true)) {
                            EventBus.getDefault().post(new SCDownloadEvent(key, SCDownloadType.Generic, uri.toString(), SCDownloadState.Finished, message));
                        }
                        else {
                            EventBus.getDefault().post(new SCDownloadEvent(key, SCDownloadType.Generic, uri.toString(), SCDownloadState.Error));
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // The error event after an exception carries no uri string, unlike the other
                    // events.
                    EventBus.getDefault().post(new SCDownloadEvent(key, SCDownloadType.Generic, null, SCDownloadState.Error));
                }
            }
        }.start();
    }

    private void handleDownloadAction(String key, SCRichMessageType type, SCBoardEventData data) {
        // The target path depends only on the key and the download type of the rich type.
        String filepath = getRichMediaFilepath(key, type.getDownloadType());
        // The sender id is taken from the board event and passed to the download manager along
        // with the event itself.
        String from = data != null ? data.getManager().getFriendId() : null;

        SCDownloadManager.instance().startDownload(key, filepath, from, type.getDownloadType(), _downloadListener, true, data);
    }

    /**
     * Returns true once a worker thread has been started for a key with a known rich type. The
     * download result arrives later and is not part of this value.
     */
    public synchronized boolean loadRichMessage(final String key, final SCBoardEventData message) {
        boolean result = false;
        try {
            // message.getManager() is called before the type check, so a null message throws here,
            // is caught and gives false.
            Ln.d("fc_tmp", "loadRichMessage() - %s / %s / %s", key, message.getManager().getMediaUri(), message.getManager().getMediaThumbUri());
            final SCRichMessageType type = SCRichMessageType.create(key);
            if (type != null) {
                result = internalLoadIncomingMessage(key, message, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Wraps the single recipient in an array and passes every other argument on unchanged.
     */
    public int upload(String to, String from, String mimeType, AwsBucket bucket, String mediaText, boolean encrypt, boolean background) {
        Ln.d("fc_tmp", "SCRichMessagingManager.upload() - to: %s, bucket: %s, path: %s", to, bucket, mimeType);
        return upload(new String[] {to}, from, mimeType, bucket, mediaText, encrypt, background);
    }

    /**
     * Returns -100 when AWS is unavailable and -101 when the feature is not allowed. A background
     * call returns 0 once the task is queued, and a foreground call returns the worker's own error
     * code.
     */
    public int upload(String[] to, String from, String mimeType, AwsBucket bucket, String mediaText, boolean encrypt, boolean background) {
        Ln.d("fc_tmp", "SCRichMessagingManager.upload() - bucket: %s, path: %s", bucket, mimeType);
        if(!AwsHandler.isAvailable("SCRichMessagingManager.upload")) {
            return -100;
        }
        // Only the UserImage bucket skips the affiliate check; every other bucket needs the
        // USE_RICHMESSAGE feature.
        if(bucket != AwsBucket.UserImage && !AffiliateManager.instance().ensureFeature(AppUse.USE_RICHMESSAGE)) {
            return -101;
        }

        SCRichMessageOutgoingWorker runnable = new SCRichMessageOutgoingWorker(this, to, from, mimeType, bucket, mediaText, null);
        if(background) {
            _outgoingExecutor.execute(runnable);
        }
        else {
            // Runs on the caller's thread, so getError already holds the finished upload's code
            // when it is read.
            runnable.run();
            return runnable.getError();
        }
        return 0;
    }

    /**
     * A foreground call returns true only when the upload reports error 0. A background call
     * returns true once the handoff thread starts, before any upload happens.
     */
    public boolean uploadUserImage(String key, String path, boolean encrypt, boolean background) {
        Ln.d("fc_tmp", "SCRichMessagingManager.upload() - key: %s, path: %s", key, path);
        if(!AwsHandler.isAvailable()) {
            return false;
        }
        // SCUserImageUploadRunnable fixes the UserImage bucket and uses no recipients and no
        // listener.
        final AwsUploadWorker runnable = new SCUserImageUploadRunnable(this, path);
        runnable.setPredefinedKey(key);
        if(!background) {
            runnable.run();
            return runnable.getError() == 0;
        }
        else {
            // A short-lived thread submits the task, so the caller gets true before the task is
            // even in the queue.
            new Thread() {
                @Override
                public void run() {
                    _outgoingExecutor.execute(runnable);
                }
            }.start();
            return true;
        }
    }

    /**
     * Works like loadRichMessage, but writes to a path the caller chooses and hands the worker no
     * board message. It returns true once the submitting thread has started.
     */
    public synchronized boolean loadFile(final String key, final String path) {
        boolean result = false;
        try {
            Ln.d("fc_tmp", "loadFile() - %s", key);
            final SCRichMessageType type = SCRichMessageType.create(key);
            if (type != null) {
                try {
                    new Thread() {
                        @Override
                        public void run() {
                            SCRichMessageIncomingWorker runnable = new SCRichMessageIncomingWorker(SCRichMessagingManager.this, key, type, null, path);
                            _incomingExecutor.execute(runnable);
                        }
                    }.start();
                    result = true;
                } catch(Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * The extra thread only puts the worker on the incoming pool. true means that thread started,
     * not that the download succeeded.
     */
    private boolean internalLoadIncomingMessage(final String key, final SCBoardEventData message, final SCRichMessageType type) {
        boolean result;
        try {
            new Thread() {
                @Override
                public void run() {
                    SCRichMessageIncomingWorker runnable = new SCRichMessageIncomingWorker(SCRichMessagingManager.this, key, type, message);
                    _incomingExecutor.execute(runnable);
                }
            }.start();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    //endregion

    //region + Outgoing Media +


    public boolean uploadFile(String key, String to, AwsBucket bucket, IDownloadListener listener, boolean background) {
        // Starts as true so that a queued background upload reports success at once.
        boolean result = true;
        // Here to is the local file to upload, the same position SCUserImageUploadRunnable fills
        // with its local file. An empty value is reported to the listener as Error of type File
        // and returns false.
        if(StringExtra2.isEmpty(to)) {
            Ln.w("fc_tmp", "* * * Warning: SCRichMessagingManager.uploadFile() - path is empty!");
            if(listener != null) {
                listener.onDownloadStatus(key, null, SCDownloadState.Error, SCDownloadType.File);
            }
            result = false;
        }
        else {
            final AwsUploadWorker runnable = new AwsUploadWorker(this, null, to, bucket, listener);
            // A null key leaves the choice of the stored object key to the worker.
            if(key != null) {
                runnable.setPredefinedKey(key);
            }
            if (background) {
                _outgoingExecutor.execute(runnable);
            }
            else {
                runnable.run();
                // In the foreground the result is true only when the worker finished with error 0.
                result = runnable.getError() == 0;
            }
        }
        return result;


    }

    /**
     * An empty path does nothing, and the listener is not called. Otherwise the upload goes to the
     * single recipient userid and is queued from a new thread, so the call returns at once.
     */
    public void sendUserPicture(final String userid, final String key, final String path, final AwsBucket bucket, final IDownloadListener listener) {
        if(!StringExtra2.isEmpty(path)) {
            new Thread() {
                @Override
                public void run() {
                    final AwsUploadWorker runnable = new AwsUploadWorker(SCRichMessagingManager.this, new String[] {userid}, path, bucket, listener);
                    if(key != null) {
                        runnable.setPredefinedKey(key);
                    }
                    _outgoingExecutor.execute(runnable);
                }
            }.start();
        }
    }

    public void sendRichMessage(String to, String from, String path, AwsBucket bucket, String mediaText, boolean background) {
        // Passes a null category on.
        sendRichMessage(to, from, path, bucket, mediaText, null, background);
    }

    public void sendRichMessage(String to, String from, String path, AwsBucket bucket, String mediaText, String cat, boolean background) {
        // The single recipient becomes an array, with no predefined key and no listener.
        sendRichMessage(new String[] {to}, from, path, bucket, null, mediaText, null, cat, background);
    }

    public void sendRichMessage(String to, String from, String path, AwsBucket bucket, SCBoardEventData msg, boolean background) {
        sendRichMessage(to, from, path, bucket, msg, null, background);
    }

    /**
     * background decides whether the worker runs on the outgoing pool or on the caller's thread.
     * It is logged as "threaded".
     */
    public void sendRichMessage(String to, String from, String path, AwsBucket bucket, SCBoardEventData msg, String cat, boolean background) {
        if (!StringExtra2.isEmpty(path)) {
            SCRichMessageOutgoingWorker worker = new SCRichMessageOutgoingWorker(this, new String[]{to}, from, path, bucket, null);
            worker.setPublicKey(cat);
            // With a board event, the worker reuses that message. When the event has a media type
            // and key pair, it also reuses the key, so the upload is tied to the existing entry.
            if (msg != null) {
                worker.setPredefinedMessage(msg);
                StringPair pair = msg.getManager().getMediaTypeAndKey();
                if (pair != null) {
                    worker.setPredefinedKey(pair.second());
                }
            }
            // Logs the caller's thread next to the main thread together with the background flag.
            Ln.d("fc_tmp", "SCRichMessagingManager.sendRichMessage() - threaded: %b, thisThread: %s, mainThread: %s", background, Thread.currentThread(), Looper.getMainLooper().getThread());
            if (background) {
                _outgoingExecutor.execute(worker);
            }
            else {
                worker.run();
            }
        }
    }

    public void sendRichMessage(String[] to, String from, String path, AwsBucket bucket, String key, String mediaText, IDownloadListener listener, boolean background) {
        // Passes a null category on.
        sendRichMessage(to, from, path, bucket, key, mediaText, listener, null, background);
    }

    public void sendRichMessage(String[] to, String from, String path, AwsBucket bucket, String key, String mediaText, IDownloadListener listener, String cat, boolean background) {
        Ln.d("fc_tmp", "SCRichMessagingManager.sendRichMessage() - userid: %s, path: %s, threaded: %b", Arrays.toString(to), path, background);
        // An empty path sends nothing, and the listener, if any, is not called here.
        if(!StringExtra2.isEmpty(path)) {
            final SCRichMessageOutgoingWorker runnable = new SCRichMessageOutgoingWorker(this, to, from, path, bucket, mediaText, listener);
            runnable.setPublicKey(cat);
            // Non-empty media text is given to the worker a second time as multi-message text,
            // beside the constructor argument.
            if(!StringExtra2.isEmpty(mediaText)) {
                runnable.setMultiMessageText(mediaText);
            }
            // A null key leaves the object key to the worker.
            if(key != null) {
                runnable.setPredefinedKey(key);
            }
            Ln.d("fc_tmp", "SCRichMessagingManager.sendRichMessage() - threaded: %b, thisThread: %s, mainThread: %s", background, Thread.currentThread(), Looper.getMainLooper().getThread());
            if (background) {
                _outgoingExecutor.execute(runnable);
            }
            else {
                runnable.run();
            }
        }
    }


    public boolean sendLocation(final String to, final String from, Location location, Address address, String mediaText, boolean background) {
        // Passes a null category on.
        return sendLocation(to, from, location, address, mediaText, null, background);
    }

    /**
     * When background is set, the send runs on a new thread and true is returned before its result is
     * known. Otherwise the send result is returned directly.
     */
    public boolean sendLocation(final String to, final String from, Location location, Address address, String mediaText, String cat, boolean background) {
        String message;
        if(location == null) {
            return false;
        }
        // For example, latitude 48.1 and longitude 11.5 with no address give the Location prefix
        // followed by "48.1x11.5".
        message = toRichMessage(location, address);
        if(StringExtra2.isEmpty(message)) {
            return false;
        }

        if(background) {
            new Thread() {
                @Override
                public void run() {
                    // The result of the background send is not returned to anyone.
                    C2CallServiceMediator.getInstance().sendMessage(to, from, message, false, false, null, mediaText, true);
                }
            }.start();
            return true;
        }
        else {
            return C2CallServiceMediator.getInstance().sendMessage(to, from, message, false, false, null, mediaText, true);
        }
    }

    public boolean sendLocation(final String to, final String from, SimplePlace place, String mediaText, boolean background) {
        // Passes a null category on.
        return sendLocation(to, from, place, mediaText, null, background);
    }

    public boolean sendLocation(final String to, final String from, SimplePlace place, String mediaText, String cat, boolean background) {
        String message;
        if(place == null) {
            return false;
        }
        // A place with no reference gives null here, so the method returns false without sending.
        message = toRichMessage(place);
        if(StringExtra2.isEmpty(message)) {
            return false;
        }

        if(background) {
            new Thread() {
                @Override
                public void run() {
                    // As with the other background send, the result is dropped.
                    C2CallServiceMediator.getInstance().sendMessage(to, from, message, false, false, null, mediaText, true);
                }
            }.start();
            return true;
        }
        else {
            return C2CallServiceMediator.getInstance().sendMessage(to, from, message, false, false, null, mediaText, true);
        }
    }

    public boolean sendVCard(String to, String from, String vcard, String cat, boolean background) {
        // Passes a null key on, so the vCard is sent unencrypted.
        return sendVCard(to, from, vcard, cat, null, background);
    }

    public boolean sendVCard(String to, String from, String vcard, String cat, String key, boolean background) {
        // True when at least one vCard was sent. When background is set, it is true as soon as the
        // sending thread starts.
        return sendVCard(to, from, new String[] {vcard}, cat, key, background) > 0;
    }

    public int sendVCard(final String to, final String from, final String[] vcards, String cat, boolean background) {
        // Passes a null key on, so every vCard is sent unencrypted.
        return sendVCard(to, from, vcards, cat, null, background);
    }

    /**
     * A null or empty array returns 0. With background set, all vCards are counted before sending;
     * otherwise only successful sends are counted. A non-empty key selects the encrypted send for
     * each vCard.
     */
    public int sendVCard(final String to, final String from, final String[] vcards, String cat, final String key, boolean background) {
        if(vcards == null || vcards.length == 0) {
            return 0;
        }
        int count = 0;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for(final String vcard : vcards) {
                    C2CallServiceMediator.getInstance().sendMessage(to, from, vcard, false, false, null, null, true);
                }
            }
        };
        if(background) {
            new Thread(runnable) {
                @Override
                public void run() {
                    // All vCards are sent one after another on a single thread, and their results
                    // are ignored.
                    for(final String vcard : vcards) {
                        if(!StringExtra2.isEmpty(key)) {
                            SCCoreFacade.instance().sendEncrpytedMessage(C2CallSdk.context(), to, from, vcard, key);
                        }
                        else {
                            SCCoreFacade.instance().sendMessage(to, from, vcard);
                        }
                    }
                }
            }.start();
            count = vcards.length;
        }
        else {
            // Each send is counted only when it succeeds, so three vCards with one failed send
            // return 2.
            for(final String vcard : vcards) {
                boolean result;
                if(!StringExtra2.isEmpty(key)) {
                    result = SCCoreFacade.instance().sendEncrpytedMessage(C2CallSdk.context(), to, from, vcard, key);
                }
                else {
                    result = SCCoreFacade.instance().sendMessage(to, from, vcard);
                }
                if(result) {
                    count++;
                }
            }
        }
        return count;
    }

    //endregion

    //region + Getter / Setter +
    public SCDownloadListener getDownloadListener() {
        return _downloadListener;
    }
    //endregion

    //region + Rich Message Helper +
    public static String toRichMessage(String from, String to) {
        String message = null;
        if(!StringExtra2.isAnyEmpty(to, new String[] {from})) {
            Ln.d("fc_tmp", "RichMediaResultHandler.createFriendMessage() - user: %s, friend: %s", from, to);
            SCFriendData user = SCFriendManager.load(to);
            if(user != null) {
                List<StringPair> params = new ArrayList<StringPair>();
                // Email and the fb open id are added only when present, and the display name is
                // always added.
                if(user.getEmail() != null) {
                    params.add(new StringPair("email", user.getEmail()));
                }
                params.add(new StringPair("name", user.getDisplayName()));
                String fbid = user.getManager().getOpenId("fb");
                if(fbid != null) {
                    params.add(new StringPair("fbid", fbid));
                }
                StringBuilder attrs = new StringBuilder();
                for(int i = 0; i < params.size(); i++) {
                    StringPair sp = params.get(i);
                    // Only the values are URI-encoded, so spaces or "&" in a name cannot break the
                    // query; the keys are written as they are.
                    String encoded = Uri.encode(sp.second);
                    attrs.append(sp.first).append("=").append(encoded);
                    if(i < params.size() - 1) {
                        attrs.append("&");
                    }
                }
                message  = String.format("friend://%s?%s", to, attrs.toString());
                Ln.d("fc_tmp", "RichMediaResultHandler.createFriendMessage() - message: %s", message);
            }
        }
        return message;
    }

    public static String toRichMessage(Location location, Address address) {
        if(location == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(SCRichMessageType.Location.getPrefix())
                .append(location.getLatitude()).append("x").append(location.getLongitude());

        if(address != null) {
            String addressStr = AddressUtils.joinAddressLines(address, ", ");
            sb.append("@addr=").append(addressStr);
        }

        return sb.toString();
    }

    public static String toRichMessage(SimplePlace place) {
        // A reference is required, because the "@ref=" part is what queryGooglePlace later reads
        // to look the place up.
        if(place == null || StringExtra2.isEmpty(place.reference)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(SCRichMessageType.Location.getPrefix())
                .append(place.latitude).append("x")
                .append(place.longitude).append("@ref=")
                .append(place.reference);
        return sb.toString();
    }

    public static boolean isThumbKey(String key) {
        if(key != null) {
            // Matches the form that toThumbKey produces.
            return key.contains("://thumb-") ;
        }
        else {
            return false;
        }
    }


    public static String toThumbKey(String key) {
        if(!StringExtra2.isEmpty(key) && key.contains("://")) {
            return key.replace("://", "://thumb-");
        }
        else {
            return null;
        }
    }

    public static SCStringLocation extractLocation(String key) {
        SCStringLocation result = null;
        try {
            SCRichMessageType type = SCRichMessageType.create(key);
            // Only Location keys are parsed, and any other key gives null.
            if(type != null && type == SCRichMessageType.Location) {
                int iend = key.indexOf("x");
                String latstr = key.substring("loc://".length(), key.indexOf("x"));
                int iat = key.indexOf("@");
                String lngstr = key.substring(iend + 1, iat >= 0 ? iat : key.length());
                result = new SCStringLocation(latstr, lngstr);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String extractKey(final String key) {
        String result = null;
        if(!StringExtra2.isEmpty(key)) {
            try {
                Uri uri = Uri.parse(key);
                result = uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String generateMediaLink(final String key) {
        String result = null;
        if(!StringExtra2.isEmpty(key)) {
            try {
                // The bucket comes from the key and the host becomes the object name. Any failure,
                // such as a key with no bucket, is printed and gives null.
                AwsBucket bucket = AwsBucket.createFromKey(key);
                String host = SCRichMessagingManager.instance().extractKey(key);
                result = AwsHandler.instance().generateUrl(bucket.getBucketName(), host);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String extractAddress(String key) {
        String result = null;
        try {
            SCRichMessageType type = SCRichMessageType.create(key);
            if(type != null && type == SCRichMessageType.Location) {
                final String MARKER = "addr=";
                // Everything after the first "addr=" is the address, trimmed. It is null when the
                // marker is missing or the key is not a Location.
                int addrStart = key.indexOf(MARKER);
                if(addrStart >= 0) {
                    result = key.substring(addrStart + MARKER.length()).trim();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "name, formatted address" from a place lookup on the key's reference. It is null
     * when the key is not a Location, has no "ref=", or the lookup gives no formatted address.
     */
    public static String extractAddressByReference(String key) {
        String result = null;
        GooglePlaceDetailResponse response;
        try {
            response = queryGooglePlace(key);
            result = toAddressString(response);

        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static GooglePlaceDetailResponse queryGooglePlace(String key) {
        GooglePlaceDetailResponse result = null;
        try {
            SCRichMessageType type = SCRichMessageType.create(key);
            if(type != null && type == SCRichMessageType.Location) {
                final String MARKER = "ref=";
                int addrStart = key.indexOf(MARKER);
                if(addrStart >= 0) {
                    // The reference runs from after "ref=" to the end of the key, trimmed, and is
                    // passed to GooglePlaces.getDetails.
                    String reference = key.substring(addrStart + MARKER.length()).trim();
                    result = GooglePlaces.getDetails(reference);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toAddressString(GooglePlaceDetailResponse response) {
        String result = null;
        // A formatted address is required, and the name is put before it, as in "Cafe, 1 Main St".
        if(response != null && response.getResult() != null && response.getResult().getFormatted_address() != null) {
            result = response.getResult().getName() + ", " + response.getResult().getFormatted_address();
        }
        return result;
    }

    //endregion
}
