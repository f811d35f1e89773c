/*
 * Works out a display name for a friend group's owner. It first looks for a stored friend whose
 * id, or else whose email, equals the owner value, and uses that friend's display name. Failing
 * that, it searches the group's own member list, and otherwise it falls back to the unknown label.
 */
package com.belmevia.sdk.pub.db.datamanager;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.List;

public class SCFriendGroupManager {
    private SCFriendGroup _data;

    public SCFriendGroupManager(SCFriendGroup data) {
        this._data = data;
    }

    /**
     * Outcomes: an empty owner gives the unknown label. A stored friend gives their display name.
     * A matching member gives a name built from first name, last name and email. No match gives
     * the unknown label. When getMembers() is null, or when a query throws, the raw owner value is
     * returned.
     */
    public String getModeratorName(Context context){
        String owner = this._data.getOwner();
        // Falls back to the raw owner value if no better name is found
        String ret = owner;
        Ln.d("fc_tmp", "SCGroupDetailDecorator.getModeratorName() - %s,  members: %d", owner,
                _data.getMemberIds() != null ? _data.getMemberIds().size() : -1);
        if (StringExtra2.isEmpty(owner)) {
            ret = context.getString(R.string.sc_std_label_unknown);
        } else {
            boolean found = false;
            try {
                SCFriendData data = SCFriendData.dao().queryForId(owner);
                if (data == null) {
                    // Only the first friend with this email is used when several match.
                    List<SCFriendData> list = SCFriendData.dao().queryForEq("email", owner);
                    if (list != null && list.isEmpty() == false) {
                        data = list.get(0);
                    }
                }

                if (data != null) {
                    ret = data.getManager().getDisplayName();
                } else if (_data.getMembers() != null) {
                    if (_data.getMemberIds() != null) {
                        for (SCFriendGroup.MemberId m : _data.getMemberIds()) {
                            // A member matches on either its id or its email.
                            if (owner.equals(m.id) || owner.equals(m.email)) {
                                ret = ContactExtra.getNameOrDefault(m.firstName, m.lastName, m.email);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found == false) {
                        ret = context.getString(R.string.sc_std_label_unknown);
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return ret;
    }
}
