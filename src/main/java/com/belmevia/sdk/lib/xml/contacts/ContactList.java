/*
 * Maps a ContactList XML root whose inline C2CallContact elements become SCFriendExtraData; the
 * list is optional, so getContacts may return null when there were none.
 */
package com.belmevia.sdk.lib.xml.contacts;

import com.belmevia.sdk.pub.db.data.SCFriendExtraData;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ContactList")
public class ContactList {

    @ElementList(entry = "C2CallContact", inline = true, required = false)
    private List<SCFriendExtraData> _contacts;

    public List<SCFriendExtraData> getContacts() {
        return _contacts;
    }
}
