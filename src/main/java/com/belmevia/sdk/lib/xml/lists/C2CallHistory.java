/*
 * Maps a C2CallHistory XML root whose inline C2CallEvent elements become SCBoardEventData;
 * getEvents returns a fresh empty list, not stored, when none were read.
 */
package com.belmevia.sdk.lib.xml.lists;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "C2CallHistory")
public class C2CallHistory {

    @ElementList(entry = "C2CallEvent", inline = true, required = false)
    private List<SCBoardEventData> _events;

    public List<SCBoardEventData> getEvents() {
        return _events == null ? new ArrayList<SCBoardEventData>() : _events;
    }
}
