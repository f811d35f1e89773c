/*
 * Builds and posts Android status-bar notifications for incoming messages and missed calls, and
 * tracks their ids so they can be cancelled later. A message goes through onMessageNotification,
 * which checks a recent-message cache keyed by message id, then onCreateMessageNotification builds
 * the notification from the overridable title, text, ticker, icon, sound, flag and LED methods.
 * Missed calls take a separate path through onMissedCallNotification and submitNotification. Each
 * string key maps to one integer notification id for the notifier's lifetime, so a new
 * notification for the same key replaces the earlier one. A synchronized block map lets callers
 * register sets of notification types under their own keys, and isBlocked reports whether any
 * registered set contains a given type.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.IdGenerator;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.ResourceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.storage.Cache;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class SCNotifier implements INotifier {
    /*-------------------------------------------------------------------------------
     * Attributes
     *-------------------------------------------------------------------------------*/
    private static IdGenerator __idGenerator = new IdGenerator();
    /**
     * Maps a string key to its notification id. An entry is added on first use and is never
     * removed here, so a key always gets the same id back. That is what makes repeated
     * notifications for one key replace each other, and what lets cancelNotification find them.
     */
    private final Map<String, Integer> _notificationIdMap = new HashMap<String, Integer>();

    /**
     * Holds recently posted messages by message id, constructed with 20. onMessageNotification
     * uses it to drop a repeat of a message whose earlier copy came from SIP.
     */
    private final Cache<String, SCMessageNotification> _recentMessageCache = new Cache<String, SCMessageNotification>(20);

    @SuppressWarnings("unused")
    private final long _lastMessageNotification = 0;
    /**
     * Maps each caller-chosen key to a set of blocked types. Putting a key a second time replaces
     * its set instead of merging the two sets.
     */
    private final Map<Object, EnumSet<NotificationType>> _blockMap = new HashMap<Object, EnumSet<NotificationType>>();

    private final INotificationFactory _notificationFactory;

    /*-------------------------------------------------------------------------------
     * ctor()
     *-------------------------------------------------------------------------------*/
    public SCNotifier() {
        super();
        _notificationFactory = new SCNotificationFactory();
    }
    /*-------------------------------------------------------------------------------
     * Utilities
     *-------------------------------------------------------------------------------*/
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Vibrator getVibrator(Context context) {
        return (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /*-------------------------------------------------------------------------------
     * Setter / Getter
     *-------------------------------------------------------------------------------*/
    protected Cache<String, SCMessageNotification> getRecentMessageCache() {
        return _recentMessageCache;
    }

    @Override
    public int getNotifcationIcon(NotificationType type) {
        // Stays 0 for any type other than MissedCall or Message.
        int iconRes = 0;
        switch(type) {
            case MissedCall:
                iconRes = R.drawable.sc_notification_icon_missedcall;
                break;
            case Message:
                iconRes = R.drawable.sc_notification_icon_message;
                break;
        }
        return iconRes;
    }

    /*-----------------------------------------------------------------------------
     * virtuals
     *-----------------------------------------------------------------------------*/
    @Override
    public String getTitle(Context context, SCBaseNotification notification) {
        // Every notification type gets the same app-name title.
        return context.getString(R.string.sc_app_name);
    }

    @Override
    public String getMessageText(Context context, String sender, SCMessageNotification notification) {
        // Adds a ": " separator only when the trimmed sender doesn't already end with a colon. For
        // example, "Anna" becomes "Anna: ", while "Anna: " is kept as it is, which gives "Anna:
        // hello".
        String format = sender;
        if(!sender.trim().endsWith(":"))
            format += ": ";

        String message = notification.getDisplayMessage().trim();
        String value = message;

        // A non-null type means the trimmed text is a rich-message payload. In that case a
        // localized label for the type is shown instead of the raw payload. A type with no case
        // below leaves value equal to the message, so the text is unchanged.
        SCRichMessageType type = SCRichMessagingManager.instance().getRichMessageType(message);

        if(type != null) { // It's a rich message
            switch(type) {
                case Audio: {
                    value = context.getString(R.string.sc_notification_richmessage_audio);
                    break;
                }
                case File: {
                    value = context.getString(R.string.sc_notification_richmessage_file);
                    break;
                }
                case Friend: {
                    // TODO: Implement Notifications Friend Message (A friend has been pinged!)
                    value = context.getString(R.string.sc_notification_richmessage_friend);
                    break;
                }
                case Image: {
                    value = context.getString(R.string.sc_notification_richmessage_image);
                    break;
                }
                case Location: {
                    value = context.getString(R.string.sc_notification_richmessage_location);
                    break;
                }
                case Video: {
                    value = context.getString(R.string.sc_notification_richmessage_video);
                    break;
                }
                case VCard: {
                    value = context.getString(R.string.sc_notification_richmessage_vcard);
                    break;
                }
            }
            message = value;
        }

        Ln.d("fc_tmp", "SCNotifier.getMessageText() - message: %s, media type: %s", message, type);
        return format + message;
    }

    @Override
    public String getMessageTicker(Context context, String sender, SCMessageNotification notification) {
        // The ticker is the raw display message: it isn't trimmed, has no sender prefix and gets
        // no rich-message label.
        return notification.getDisplayMessage();
    }

    @Override
    public String getMessageSender(Context context, SCMessageNotification notification) {
        String sender = null;

        // The name counts as unresolved when the resolver hands back the uid itself. An unresolved
        // uid that is a phone number is shown as the number. Any other unresolved uid is replaced
        // by the localized "unknown" label.
        if (notification.getUid() != null) {
            sender = C2CallSdk.contactResolver().getDisplayNameByUserid(notification.getUid(), true);

            boolean isNameResolved = !notification.getUid().equals(sender);

            Ln.d("fc_tmp", "SCNotifier.onCreateMessageNotification() - isNameResolved: %b (%s)", isNameResolved, notification.getUid());

            if(!isNameResolved && !StringExtra2.isPhoneNumber(notification.getUid()))
                sender = context.getResources().getString(R.string.sc_std_label_unknown);
        } else {
            Ln.w("fc_tmp", "* * * Warning: SCNotifier.onCreateMessageNotification() - message has no userid!");
            sender = context.getResources().getString(R.string.sc_std_label_unknown);
        }

        Ln.d("fc_tmp", "SCNotifier.onMessageNotification() - sender: %s", sender);

		// Maps one fixed sender label, compared after trimming and ignoring case, to its localized
		// resource string.
		if (sender.trim().equalsIgnoreCase("Team FriendCaller:"))
			sender = context.getResources().getString(R.string.sc_std_label_TeamFriendCaller);
        return sender;
    }

    @Override
    public INotificationFactory getNotificationFactory() {
        return _notificationFactory;
    }

    /*-----------------------------------------------------------------------------
     * Interface
     *-----------------------------------------------------------------------------*/
    @Override
    public int getNotificationId(String c2callId) {
       // Assigns an id lazily. The first call for a key takes the next value from the static
       // generator, and later calls return the stored value.
       Integer value = _notificationIdMap.get(c2callId);
       if(value == null) {
           value = __idGenerator.nextId();
           _notificationIdMap.put(c2callId, value);
       }
        Ln.d("fc_tmp", "SCNotifier.getNotificationId() - c2callId: %s -> %d", c2callId, value);
       return value;
    }

    @Override
    public String getMessageNotificationId(SCMessageNotification notification) {
        // Message notifications are keyed by sender uid, so each new message from a sender
        // replaces that sender's previous notification. A null uid becomes a null key, which
        // HashMap accepts, so all messages without a uid share one id.
        return notification.getUid();
    }

    @Override
    public synchronized void blockNotications(Object key,
            EnumSet<NotificationType> types) {
        // Stores the caller's set object under the key.
        _blockMap.put(key, types);
    }

    @Override
    public synchronized void unblockNotifications(Object key) {
        _blockMap.remove(key);
    }

    @Override
    public synchronized  boolean isBlocked(NotificationType type) {
        // Returns true as soon as any registered set contains the type. It returns false when
        // nothing is registered.
        for(EnumSet<NotificationType> value : _blockMap.values()) {
            if(value.contains(type))
                return true;
        }
        return false;
    }

    @Override
    public PendingIntent onCreateMessageIntent(Context context,
            SCMessageNotification notification) {
        // Returns null, so message notifications have no content intent unless a subclass
        // overrides this method.
        return null;
    }

    @Override
    public void onMessageNotification(Context context,
            SCMessageNotification notification) {

        Ln.d("fc_tmp", "SCNotifier.onMessageNotification() - notification: %s", notification);

        // If the cache already holds this message id and the cached copy came from SIP, the new
        // copy is ignored. If a message first arrives from another source and later via SIP, the
        // SIP copy replaces the cache entry and is posted again under the same uid-based id.
        SCMessageNotification contained = _recentMessageCache.get(notification.getMid());
        if (contained != null && contained.getSource() == SCEventSource.SIP) {
            Ln.d("fc_tmp", "SCNotifier.onMessageNotification() - ignore.");
        } else {
            _recentMessageCache.put(notification.getMid(), notification);

            Notification n = onCreateMessageNotification(context, notification);
            int id = getNotificationId(getMessageNotificationId(notification));
            getNotificationManager(context).notify(id, n);
        }
    }

    protected Notification onCreateMessageNotification(Context context, SCMessageNotification notification) {
        Ln.d("fc_tmp", "SCNotifier.onCreateMessageNotification() - notification: %s", notification);

        // The sender is resolved once here and then used to build both the content text and the
        // ticker.
        String sender = getMessageSender(context, notification);
        PendingIntent contentIntent = onCreateMessageIntent(context, notification);
        Notification n = new Notification.Builder(context)
                .setContentTitle(getTitle(context, notification))
                .setContentText(getMessageText(context, sender, notification))
                .setTicker(getMessageTicker(context, sender, notification))
                .setSmallIcon(getNotifcationIcon(NotificationType.Message))
                .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                .getNotification();

        // Sound, flags and LED are set on the built Notification's fields. The flags are OR'd in
        // so that flags already set by the builder are kept.
        setSound(context, n);
        n.flags |= getMessageNotificationFlags();
        setMessageNotificationLed(n);

        return n;
    }

    @Override
    public PendingIntent onCreateMissedCallIntent(Context context,
            SCMissedCallNotification notification) {
        return null;
    }

    @Override
    public void onMissedCallNotification(Context context,
            SCMissedCallNotification notification) {
        PendingIntent intent = onCreateMissedCallIntent(context, notification);

        // The count is always 1, so the text is formatted for a single missed call.
        String msg = buildMissCallNotificationString(context, 1);

        Notification.Builder builder = new Notification.Builder(context);
        Notification n = builder
                .setTicker(msg)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent)
                .setContentTitle(this.getTitle(context, notification))
                .setSmallIcon(this.getNotifcationIcon(NotificationType.MissedCall))
                .setContentText(notification.getDisplayName() + ": " + msg)
                .getNotification();

        n.flags |= getMessageNotificationFlags();
        setMessageNotificationLed(n);

        // All missed calls share the id of their type's key, so each new one replaces the previous
        // one. Unlike messages, they skip the recent-message cache and get no sound.
        int id = getNotificationId(notification.getType().getNotificationId());
        submitNotification(context, id, n);
    }

    /**
     * Subclasses can override this to change how missed-call notifications are posted. The message
     * path calls notify directly and doesn't go through here.
     */
    protected void submitNotification(Context context, int id, Notification n) {
        getNotificationManager(context).notify(id, n);
    }
    /*-----------------------------------------------------------------------------
    * Internals
    *-----------------------------------------------------------------------------*/

    private String buildMissCallNotificationString(Context context, int count) {
        return context.getResources().getString(R.string.sc_notification_missed_call, count);
    }

    @Override
    public boolean cancelNotification(Context context, String c2callId) {
        // Only keys that already got an id from getNotificationId can be cancelled. The map entry
        // is kept, so a later notification for the same key reuses the id.
        Integer id = this._notificationIdMap.get(c2callId);
        if(id == null)
            return false;
        else {
            getNotificationManager(context).cancel((int)id);
            return true;
        }
    }

    protected void setMessageNotificationLed(Notification n) {
        // Opaque green, 300 ms on and 1000 ms off. The LED only lights because
        // getMessageNotificationFlags adds FLAG_SHOW_LIGHTS.
        int argb = 0xFF00FF00;

        n.ledARGB = argb;
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
    }

    protected void setSound(Context context, Notification n) {
        try{
            // Picks the sound in order: first the user's ringtone preference, then the bundled raw
            // resource URI, then the system default sound. Any exception falls back to the default
            // sound.
            String uriString = PreferenceHelper.getStringPref(context, R.string.key_ringtoneMessage, null);
            if(uriString != null) {
                Ln.d("fc_tmp", "SCNotifier.setSound() - uri: %s (byPref)", uriString);
                n.sound = Uri.parse(uriString);
            }
            else {
                uriString = ResourceHelper.getRawResourceUri("sc_ringtone_msg");
                Ln.d("fc_tmp",
                "SCNotifier.setSound() - uri: %s (byRes)", uriString);
            }

            if(uriString != null) {
                n.sound = Uri.parse(uriString);
            } else {
                Ln.d("fc_tmp", "SCNotifier.setSound() - set default sound.");
                n.defaults|= Notification.DEFAULT_SOUND;
            }
        } catch (Exception e){
            e.printStackTrace();
            n.defaults |= Notification.DEFAULT_SOUND;
        }
    }

    protected int getMessageNotificationFlags() {
        // The notification clears when the user taps it and allows the LED settings to take
        // effect.
        return Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
    }

    @Override
    public void clearNotifications(Context context) {
        // Cancels every notification this app has posted, including ones not in the id map. The id
        // map itself is left unchanged.
        getNotificationManager(context).cancelAll();
    }
}
