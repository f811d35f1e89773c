/*
 * Maps a UserList XML root with inline User elements as SCFriendData; getUsers may return null
 * when none are present.
 */
package com.belmevia.sdk.lib.xml.lists;

import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "UserList")
public class UserList {
    @ElementList(entry = "User", inline = true, required = false)
    private List<SCFriendData> _users;

    public List<SCFriendData> getUsers() {
        return _users;
    }
}
