/*
 * Keeps one pending incoming call and, on commit, stores it as a missed-call lookup record stamped
 * with the current time. prepare replaces the pending call, commit stores it and clear drops it.
 * All three synchronize on the singleton. commit leaves the pending call in place, so a second
 * commit without clear repeats the store.
 */
package com.belmevia.sdk.lib.callevent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;

/**
 * The MissedCallHandler is responsible for receiving missed call events
 * and triggering all the related functionality.
 * <p>
 * Handling a missed call basically means persisting the event
 * with all necessary information to the database.
 * </p>
 */

public class MissedCallHandler {

    private static MissedCallHandler inst = new MissedCallHandler();
    private PendingIncomingCall pendingCall;

    public static MissedCallHandler getInstance() {
        return inst;
    }

    private MissedCallHandler() {
    }


    public synchronized void prepare(String callid, String userid) {
        pendingCall = new PendingIncomingCall(callid, userid);
        Ln.d("fc_tmp", "MissedCallHandler.prepare() - data: %s", pendingCall);
    }

    public synchronized boolean commit() {
        Ln.d("fc_tmp", "MissedCallHandler.commit() - data: %s", pendingCall);
        boolean result = true;
        // StringExtra2.isAnyEmpty checks both the call id and the user id; if either is empty, or
        // nothing was prepared, nothing is stored and the result is false.
        if (pendingCall != null && !StringExtra2.isAnyEmpty(pendingCall.callId, new String[]{pendingCall.userId})) {
            try {
                SCMissedCallLookupData data = new SCMissedCallLookupData(pendingCall.callId, pendingCall.userId, System.currentTimeMillis());
                data.getManager().store();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed store is printed and reported to the caller as false.
                result = false;
            }


        } else {
            Ln.w("fc_tmp", "* * * Warning: MissedCallHandler.commit() - invalid data -> nothing to commit!");
            result = false;
        }

        return result;
    }

    public synchronized void clear() {
        this.pendingCall = null;
    }


    /**
     * Holder for the prepared ids, whose fields commit reads directly.
     */
    public static final class PendingIncomingCall {
        String callId;
        String userId;

        public PendingIncomingCall(String callid, String userid) {
            this.callId = callid;
            this.userId = userid;
        }

        @Override
        public String toString() {
            return "PendingIncomingCall{" +
                    "callid='" + callId + '\'' +
                    ", userid='" + userId + '\'' +
                    '}';
        }
    }
}
