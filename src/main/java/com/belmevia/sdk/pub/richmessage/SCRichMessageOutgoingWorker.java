/*
 * Uploads a file to an AWS bucket for one or more recipients and keeps matching outgoing board
 * messages in step with the upload. The constructor subscribes the worker to the core event bus
 * and registers it with the deferred message handler. run removes that subscription when the
 * upload ends. When the thumbnail is ready, onPostCreateThumb creates and stores one temporary
 * message per user id. onFinishedUpload then fills in each message's media location and hands the
 * messages to the deferred handler, while onError gives them status 3.
 */
package com.belmevia.sdk.pub.richmessage;

import android.net.Uri;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.AwsUploadWorker;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.messages.CounterMap;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemDeleteEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SCVCardUtil;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsContentType;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SCRichMessageOutgoingWorker extends AwsUploadWorker {

    /**
     * One entry per user id, filled in onPostCreateThumb; it stays null until then, which onEvent
     * and onFinishedUpload check for.
     */
    private SCBoardEventData _tmpMessages[];
    private String _multiMessageText;
    /**
     * When set, this one object is used as the temporary message for every recipient instead of a
     * newly created one.
     */
    private SCBoardEventData _predefinedMessage = null;
    /**
     * Stored only to be passed to the deferred message handler on submit.
     */
    private String _xcallerid;

    public SCRichMessageOutgoingWorker(SCRichMessagingManager manager, String[] userids, String xcallerid, String path, AwsBucket bucket, String multiMessageText) {
        this(manager, userids, xcallerid, path, bucket, multiMessageText, null);
    }

    public SCRichMessageOutgoingWorker(SCRichMessagingManager manager, String[] userids, String xcallerid, String path, AwsBucket bucket, String multiMessageText, IDownloadListener listener) {
        super(manager, userids, path, bucket, listener);

        // Subscribing here lets onEvent see board deletions while the upload runs; run removes the
        // subscription in its finally block.
        SCCoreFacade.instance().subscribe(this);
        SCDeferredMessageHandler.instance().registerWorker(this);

        this._xcallerid = xcallerid;
        this._multiMessageText = multiMessageText;
    }

    public void setMultiMessageText(String text) {
        this._multiMessageText = text;
    }

    @Override
    public void cancel() {
        // The deferred handler is told about the cancel before the base upload is cancelled.
        SCDeferredMessageHandler.instance().cancel(this);
        super.cancel();
    }

    @Override
    public void run() {
        try {
            // Exceptions from the upload are printed rather than thrown, and the finally block
            // unsubscribes on every exit path.
            super.run();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            SCCoreFacade.instance().unsubscribe(this);
        }
    }

    // Cancels this upload if one of its temporary messages was deleted from the board
    @SCEventCallback
    private void onEvent(SCBoardItemDeleteEvent e) {
        if(e.getValue() != null && _tmpMessages != null) {
            Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onEvent() - evt: %s, messages: %s", Arrays.toString(e.getValue().toArray()), Arrays.toString(_tmpMessages));
            for(SCBoardEventData data : _tmpMessages) {
                // The event value is a list of deleted ids; one match is enough to cancel the
                // upload for all recipients.
                if(e.getValue().indexOf(data.getId()) >= 0) {
                    Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onEvent() - cancelled message: %s, this: %s", data, this);
                    this.cancel();
                    return;
                }
            }
        }
    }

    /**
     * For the Vcard bucket, sets the upload key to the bucket prefix, a random UUID with its
     * dashes removed (32 hex digits), the vCard extension and the query string from
     * getParamsString. Other buckets leave the key unchanged.
     */
    private void setPredefinedKeyForVcard() {
        switch(getBucket()) {
            case Vcard:
                String guid = UUID.randomUUID().toString();
                guid = guid.replace("-", "");
                String predefinedKey = String.format("%s%s.%s%s", AwsBucket.Vcard.getFilePrefix(), guid, AwsContentType.Vcard.getExtension(), getParamsString());
                setPredefinedKey(predefinedKey);
            default:
                break;
        }
    }

    /**
     * Returns an empty string when there are no parameters, otherwise "?" followed by each
     * key=value pair. For example, a vCard whose display name is Ann Lee gives ?name=Ann%20Lee.
     */
    private String getParamsString() {
        List<StringPair> paramList = getParams();
        if(paramList == null || paramList.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder("?");
        for(StringPair p : paramList) {
            sb.append(p.first).append("=").append(p.second);
        }
        return sb.toString();
    }

    /**
     * Only the Vcard bucket produces a parameter: the URI-encoded display name read from the file
     * at getPath(). An empty name gives an empty list.
     */
    private List<StringPair> getParams() {
        List<StringPair> paramList = new LinkedList<StringPair>();
        switch(getBucket()) {
            case Vcard:
                String displayName = SCVCardUtil.extractDisplayName(new File(getPath()));
                if(!StringExtra2.isEmpty(displayName)) {
                    paramList.add(new StringPair("name", Uri.encode(displayName)));
                }
            default:
                break;
        }
        return paramList;
    }

    public void setPredefinedMessage(SCBoardEventData data) {
        this._predefinedMessage = data;
    }

    @Override
    protected void onPostCreateThumb(String origKey, String thumbPath) {
        Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onPostCreateThumb() - origKey: %s, thumbPath: %s", origKey, thumbPath);
        // One slot per recipient, so each array index matches the index into getUserids().
        _tmpMessages = new SCBoardEventData[getUserids().length];

        for(int i = 0; i < _tmpMessages.length; ++i) {
            // With a predefined message, every slot holds that same object, so the steps below run
            // on it once per recipient.
            _tmpMessages[i] = _predefinedMessage != null ? _predefinedMessage : createTemporaryMessage(getUserids()[i], getPath(), thumbPath, getBucket(), origKey);
            final SCBoardEventData data = _tmpMessages[i];
            data.setStatus(-1);
            Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onPostCreateThumb() - %s // %s", data.getManager().getRichMediaKey(), _tmpMessages[i].getUserid());


            // The original key and the thumbnail path are set on the message's media record before
            // the message is stored.
            SCMediaData media = _tmpMessages[i].getManager().createOrGetMediaData();
            if(media != null) {
                media.setMediaKey(origKey);
                media.setThumbLocation(thumbPath);
            }
            Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onPostCreateThumb() - media: %s", media);

            // Stores the message, then records its status (-1) in the counter map under the
            // message id.
            data.getManager().storeAll(true);
            CounterMap.getInstance().putCount(_tmpMessages[i].getId(), Integer.valueOf(_tmpMessages[i].getStatus()));
        }
    }

    @Override
    protected void onError(int errorCode, String errorStatus, String location, SCDownloadType errorType) {
        try {
            Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onError() - %s / %s", errorStatus, location);

            // If no temporary message exists yet, this loop throws. The catch prints the
            // exception, so the finally block still reports the error and cancels the deferred
            // send.
            for(SCBoardEventData data : _tmpMessages) {
                if(data != null) {
                    // Each message gets status 3 here, the value this worker uses when the upload
                    // fails.
                    data.setStatus(3);
                    Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onError() - insert into MessagUploadTable... - %s", errorStatus);
                    data.getManager().storeAll(false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            super.onError(errorCode, errorStatus, location, errorType);

            // The deferred handler is cancelled only after the base class has handled the error.
            SCDeferredMessageHandler.instance().cancel(this);
        }
    }

    @Override
    protected void onFinishedUpload(PutObjectRequest req, String origKey) {
        Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onFinishedUpload() - origKey: %s, path: %s, canceled: %b", origKey, getPath(), this.isCanceled());
        // Without temporary messages, or after a cancel, nothing is handed to the deferred
        // handler.
        if(_tmpMessages == null || _tmpMessages.length == 0 || isCanceled()) {
            Ln.e("fc_error", "* * * Error: SCRichMessageOutgoingWorker.onFinishedUpload() - Message is null or cancelled!");
            return;
        }

        try {
            for(SCBoardEventData data : _tmpMessages) {
                SCMediaData media = data.getManager().createOrGetMediaData();
                if(media != null) {
                    // After the upload, the media record gets the uploaded key and the local file
                    // path as its location.
                    media.setMediaKey(origKey);
                    media.setLocation(getPath());
                }
                Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.onFinishedUpload() - media: %s, media: %s", data, media);
                data.getManager().storeMedia(false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // This submit runs even when storing the media above threw, because the catch only prints
        // the exception.
        SCDeferredMessageHandler.instance().submit(this, this._xcallerid, this._tmpMessages, this._multiMessageText);
    }

    // If the last board event lies in the future, the new message is placed 1 msec after it.
    private long createMessageTimestamp() {
        // For example, a clock reading of 1000 with a last event at 1500 gives 1501, while a last
        // event at 900 leaves 1000.
        long timestamp = System.currentTimeMillis();
        SCBoardEventData lastEvent = SCBoardEventManager.getLastEvent();

        if(lastEvent != null) {
            final long lastEventTime = lastEvent.getTimestamp();
            Ln.d("fc_tmp", "SCRichMessageOutgoingWorker.createMessageTimestamp() - timestamp: %d, lastEventTime: %d", timestamp, lastEventTime);
            if(lastEventTime > timestamp) {
                Ln.w("fc_tmp", "* * * Warning: SCRichMessageOutgoingWorker.createMessageTimestamp() - suspicious message timestamp: %d (previous Event: %d)", timestamp, lastEventTime);
                timestamp = lastEventTime + 1;
                Ln.w("fc_tmp", "* * * Warning: SCRichMessageOutgoingWorker.createMessageTimestamp() - corrected timestamp to: %d", timestamp);
            }
        }

        return timestamp;
    }

    private SCBoardEventData createTemporaryMessage(String userId, String path, String thumbPath, AwsBucket bucket, String origKey) {
        // One new call id names both the board event and its media record.
        final String id = C2CallServiceMediator.getInstance().createNewCallId();
        // The description is the upload key plus any query string; for example, key abc with no
        // vCard name stays abc.
        final String description = origKey + getParamsString();
        final SCBoardEventData data = new SCBoardEventData(id);
        // storeAll() writes the message's friend: the receiver's stored record keeps its name and key
        final SCFriendData stored = ContactExtra.getFriendFromDatabase(userId);
        final SCFriendData friend = stored != null ? stored : new SCFriendData(userId);
        final SCMediaData media = new SCMediaData(id);
        final SCBoardEventExtraData extra = new SCBoardEventExtraData();
        data.setFriend(friend);
        data.setMediaData(media);
        data.setExtra(extra);
        data.setType(SCBoardEventType.MessageOut.toString());
        data.setUserid(userId);
        data.setTimestamp(createMessageTimestamp());
        data.setDescription(description);
        // Starts at -1; onError later sets 3.
        data.setStatus(-1);
        media.setLocation(path);
        media.setThumbLocation(thumbPath);
        return data;
    }
}
