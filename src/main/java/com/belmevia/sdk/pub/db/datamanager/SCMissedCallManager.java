/*
 * Keeps one SCMissedCallData row per friend, found by the "friend" column, holding a count and the
 * first and last missed-call times. missedCall loads that row or builds a new one, updates it and
 * stores it through the row's manager. Static helpers clear rows, load a friend's first row and
 * decide whether a call at a given time counts as missed.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCMissedCallData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class SCMissedCallManager {

    private final SCMissedCallData _data;

    public SCMissedCallManager(SCMissedCallData data) {
        _data = data;
    }

    /**
     * A null id writes nothing and returns false. For example, a first call at time 1000 creates
     * count 1 with first and last time 1000; a second call at 2000 sets the last time to 2000 and
     * the count to 2, and the first time stays 1000.
     */
    public static boolean missedCall(String userid) {
        Ln.d("fc_tmp", "MissedCallManager.missedCall() - userid: %s", userid);
        boolean result = false;
        try {
            if (userid != null) {
                final long now = System.currentTimeMillis();
                SCMissedCallData data = load(userid);
                final boolean exists = data != null;
                if (!exists) {
                    // A friend object holding only the id serves as the foreign reference for the
                    // new row.
                    SCFriendData fd = new SCFriendData(userid);
                    data = new SCMissedCallData();
                    data.setFriend(fd);
                    data.setFirstTime(now);
                    data.setLastTime(now);
                    data.setCount(1);
                    data.setUserid(userid);
                }
                else {
                    data.setLastTime(now);
                    data.getManager().incCount();
                }
                data.getManager().store();
                result = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Changes the count only in memory; store() must run afterwards to persist it.
     */
    public int incCount() {
        final int newCount = _data.getCount()+1;
        _data.setCount(newCount);
        return newCount;
    }

    public boolean store() {
        try {
            final Dao<SCMissedCallData, Long> dao = DatabaseHelper.getDefaultDao(SCMissedCallData.class);
            dao.createOrUpdate(_data);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean clearAll() {
        try {
            final ConnectionSource cs = DatabaseHelper.getDefaultConnectionSource();
            TableUtils.clearTable(cs, SCMissedCallData.class);
            return true;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row whose "friend" column equals the id; a null or empty id returns false.
     */
    public static boolean clear(String friendId) {
        if (!StringExtra.isNullOrEmpty(friendId)) {
            try {
                final Dao<SCMissedCallData, Long> dao = DatabaseHelper.getDefaultDao(SCMissedCallData.class);
                final DeleteBuilder<SCMissedCallData, Long> db = dao.deleteBuilder();
                db.where().eq("friend", friendId);
                db.delete();
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the first of the matching rows, or null when there is none or the query fails.
     */
    public static SCMissedCallData load(String friendId) {
        try {
            final Dao<SCMissedCallData, Long> dao = DatabaseHelper.getDefaultDao(SCMissedCallData.class);
            final List<SCMissedCallData> list = dao.queryForEq("friend", friendId);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires a nonzero count and a time strictly after the first miss: with a first time of
     * 1000, a time of 1000 gives false and 1001 gives true.
     */
    public static boolean isMissed(String userid, long time) {
        final SCMissedCallData data = load(userid);
        return data != null && data.getCount() != 0 && time > data.getFirstTime();
    }
}
