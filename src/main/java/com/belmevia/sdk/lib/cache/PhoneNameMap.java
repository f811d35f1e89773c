/*
 * Maps phone number strings to contact display names; addContacts fills the map from contact
 * lists, and one static instance shares it.
 */
package com.belmevia.sdk.lib.cache;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.util.HashMap;
import java.util.List;

public class PhoneNameMap extends HashMap<String, String> {

    public void addContacts(List<? extends IBaseFriendData> contacts) {
        try {
            for (IBaseFriendData c : contacts) {

                if (c.getPhoneNumbers() != null) {
                    String name = c.getDisplayName();
                    for (SCPhoneData pd : c.getPhoneNumbers()) {
                        String num = pd.getNumber();
                        // Every number of a contact points to that contact's name; when two
                        // contacts share a number, the one added later wins.
                        put(num, name);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static PhoneNameMap getInstance() {
        return instance;
    }
    private static PhoneNameMap instance = new PhoneNameMap();
}
