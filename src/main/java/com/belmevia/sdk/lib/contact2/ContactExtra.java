/*
 * Builds SCFriendData contacts and SCFriendGroup groups from several sources, and derives display
 * names and image URLs for them. createFriendByType picks the source. An id that is a phone number
 * gives a bare record. User type 5 loads from the device address book through ContactAPI, filling
 * phone numbers, display name and email. Any other type reads the ORMLite friend table. Group
 * creation fetches group XML through the service mediator, parses it, and copies the large image
 * of the friend stored under the same id. Many methods catch exceptions, print them, and return
 * null or a partly filled object.
 */
package com.belmevia.sdk.lib.contact2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.android.lib.contactapi.common.PhoneType;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact.PhoneNumberLookup;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.groupdetail.controller.GroupDetailFactory;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stateless holder: every member is static and there are no fields, so calls may be made in any
 * order.
 */
public class ContactExtra {

    /**
     * A stored large image wins, and the manager then supplies the URL for the requested size.
     * Otherwise the open id under key "fb" is resolved with no user id, so the result is a
     * Facebook Graph picture URL or null. A null friend gives null.
     */
    public static String getFriendImage(SCFriendData friendData, boolean isLarge) {
        if(friendData != null) {
            if(!StringExtra2.isEmpty(friendData.getImageLarge())) {
                return friendData.getManager().getImage(isLarge);
            }

            return resolveImageUrl(friendData.getManager().getOpenId("fb"), null, isLarge);

        }
        return null;
    }

    /**
     * Always requests the large variant through getFriendImage.
     */
    public static String getPictureUrl(SCFriendData friendData, boolean useCache) {
        return getFriendImage(friendData, true);
    }

    /**
     * An empty open id gives null. Otherwise the Graph picture path is built, and "?type=large" is
     * appended for large images, so id 123 ends in "/123/picture?type=large".
     */
    public static String getFacebookPictureUrl(String openId, boolean bLarge) {
        String url= null;
        if(StringExtra2.isEmpty(openId) || StringExtra2.isEmpty(openId))
            return null;

        url = "http://graph.facebook.com/" + openId + "/picture";
        if(bLarge)
            url += "?type=large";
        return url;
    }

    /**
     * bFacebook chooses between the Graph picture path and getUserImageUrl. getUserImageUrl
     * returns null for an empty id.
     */
    public static String getImageUrl(String id, boolean bFacebook, boolean bLarge) {
        String url = null;
        if(bFacebook) {
            url = "http://graph.facebook.com/" + id + "/picture";
            if(bLarge)
                url += "?type=large";
        }
        else {
            url = getUserImageUrl(id, bLarge);
        }
        return url;
    }

    /**
     * A user id takes precedence over an open id. The result is null when both are empty.
     */
    private static String resolveImageUrl(String openId, String userId, boolean isLarge) {
        if(!StringExtra2.isEmpty(userId)) {
            return getImageUrl(userId, false, isLarge);
        }
        else if(!StringExtra2.isEmpty(openId)) {
            return getImageUrl(openId, true, isLarge);
        }

        return null;
    }

    public static String getUserImageUrl(String userId, boolean bLarge) {
        String url = null;
        if(!StringExtra2.isEmpty(userId)) {
            // Small images get "thumb-" inserted between the prefix and the id. For id abc, small
            // gives prefix + "thumb-abc.jpg" and large gives prefix + "abc.jpg".
            String size = bLarge ? "" : "thumb-";
            url = SCRichMessageType.UserImage.getPrefix() + size + userId + ".jpg";
        }
        return url;
    }



    /**
     * The order of precedence is joined first and last name, then username, then phone, and
     * finally an empty string. Trimming matters: with first null and last "Doe", " Doe" becomes
     * "Doe", and with both missing the lone space becomes empty, so the fallbacks apply.
     */
    public static String getDisplayName(String firstname, String lastname, String username,
                                         String phone) {
        String fullname = (StringExtra2.nullToEmpty(firstname) + " " + StringExtra2.nullToEmpty(lastname)).trim();
        String displayName = "";
        if (fullname.length() > 0) {
            displayName = fullname;
        } else if (!StringExtra2.isEmpty(username)) {
            displayName = username;
        }
        else {
            displayName = StringExtra2.nullToEmpty(phone);
        }
        return displayName;
    }


    /**
     * Any exception while building or filling the record makes the result null.
     */
    public static SCFriendData createFriendData(Context ctx, String phoneId) {
        SCFriendData contact = null;
        try {
            contact = new SCFriendData();
            contact.setId(phoneId);
            // user type 5: contact from the device's address book
            contact.setUserType(5);
            fillContact(ctx, contact);

        } catch (Exception e) {
            e.printStackTrace();
            contact = null;
        }

        return contact;
    }

    /**
     * Steps run in the order phone numbers, display name, email. fillPhoneNumbers does not catch,
     * so a failure there skips the later steps, yet the contact is still returned. A null contact
     * or id is returned untouched.
     */
    public static SCFriendData fillContact(Context ctx, SCFriendData contact) {
        if(contact != null && contact.getId() != null) {

            try {

                fillPhoneNumbers(ctx, contact);
                fillDisplayName(ctx, contact);
                fillEmail(ctx, contact);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return contact;
    }

    public static SCFriendData fillDisplayName(Context ctx, SCFriendData contact) {

        try {
            String displayName = ContactAPI.instance().getDisplayName(ctx, contact.getId());
            // The whole address-book display name goes into the lastname field and the firstname
            // is left as it was, so the name-joining helpers show it unchanged when firstname is
            // empty.
            contact.setLastname(displayName);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    public static SCFriendData fillEmail(Context ctx, SCFriendData contact) {
        try {
            ArrayList<Email> emails = ContactAPI.instance().getEmailAddresses(ctx, contact.getId());
            // Only the first address is kept. When no address is found, any existing email stays.
            if(emails != null && emails.size() > 0) {
                contact.setEmail(emails.get(0).getAddress());


            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    public static SCFriendData fillPhoneNumbers(Context ctx, SCFriendData contact2) {
        // Each type yields one number at most. They are added in the fixed order home, mobile,
        // work, other, and empty types are skipped. The new list replaces the contact's previous
        // phone numbers, and exceptions propagate to the caller.
        ArrayList<Phone> numbers = ContactAPI.instance().getPhoneNumbers(ctx, contact2.getId());
        String home = PhoneNumberLookup.findNumber(numbers, PhoneType.Home);
        String mobile = PhoneNumberLookup.findNumber(numbers, PhoneType.Mobile);
        String work = PhoneNumberLookup.findNumber(numbers, PhoneType.Work);
        String other = PhoneNumberLookup.findNumber(numbers, PhoneType.Other);
        Collection<SCPhoneData> phoneNumbers = new ArrayList<SCPhoneData>();

        if(!StringExtra2.isEmpty(home))
            phoneNumbers.add(new SCPhoneData(home, SCPhoneNumberType.Home, contact2));
        if(!StringExtra2.isEmpty(mobile))
            phoneNumbers.add(new SCPhoneData(mobile, SCPhoneNumberType.Mobile, contact2));
        if(!StringExtra2.isEmpty(work))
            phoneNumbers.add(new SCPhoneData(work, SCPhoneNumberType.Work, contact2));
        if(!StringExtra2.isEmpty(other))
            phoneNumbers.add(new SCPhoneData(other, SCPhoneNumberType.Other, contact2));

        contact2.setPhoneNumbers(phoneNumbers);
        return contact2;
    }



    /**
     * Same name join as getDisplayName, but the caller's default, which may be null, is used when
     * both parts are empty.
     */
    public static String getNameOrDefault(String firstName, String lastName, String dflt) {
        String combined = (StringExtra2.nullToEmpty(firstName) + " " + StringExtra2.nullToEmpty(lastName)).trim();
        if(combined.length() > 0)
            return combined;
        return dflt;
    }

    public static SCFriendData newFriendData(String id) {
        return new SCFriendData(id);
    }

    public static SCFriendData createContact(Context ctx, String id) {
        return createFriendByType(ctx, id, 0);
    }

    /**
     * The phone-number check comes first, so a phone id gets a bare record even with user type 5.
     * createContact passes 0, so its non-phone ids always go to the database, where a miss or
     * error gives null.
     */
    public static SCFriendData createFriendByType(Context ctx, String id, int userType) {
        SCFriendData ret = null;
        Ln.d("fc_tmp", "ContactExtra.createContact() - friendId: %s,  userType: %d", id, userType);
        if(StringExtra2.isPhoneNumber(id)) {
            ret = newFriendData(id);
        }
        // user type 5: contact from the device's address book
        else if(userType == 5) {

            ret = createFriendData(ctx, id);

        }
        else {
            try {

                ret = getFriendFromDatabase(id);

            } catch(Exception e) {
                e.printStackTrace();

            }
        }

        return ret;
    }

    public static void openContactDetail (Activity owner, int requestId, SCFriendData friendData, View anchor) {
        // Delegates to the SDK start control, launching the contact detail as an activity with
        // requestId.
        C2CallSdk.startControl ().openContactDetail (owner, null, requestId, friendData, StartType.Activity);
    }

    /**
     * The friend stored under the group id is refreshed before its large image is read, so the
     * group gets the current image. Any exception while fetching, refreshing, parsing or logging
     * makes the result null.
     */
    public static SCFriendGroup createFriendGroup (String id) {
        SCFriendGroup group = null;

        try {

            String xml = C2CallServiceMediator.getInstance().getGroup (id);
            Ln.d ("fc_tmp", "ContactExtra.createFriendCallerGroup() - groupxml: %s", xml);
            SCFriendData owner = getFriendById(id);
            String imageLarge = null;
            if (owner != null) {
                owner.getManager ().refresh ();
                imageLarge = (owner != null ? owner.getImageLarge () : null);
            }
            group = createGroupFromXml (xml, imageLarge);
            Ln.d ("fc_tmp", "ContactExtra.createFriendCallerGroup() - group: %s", group.toXml ());
        }
        catch (Exception e) {
            e.printStackTrace ();
            group = null;
        }
        return group;
    }

    /**
     * Reads through SCFriendData's own DAO. It returns null when the id is absent or the query
     * throws.
     */
    public static SCFriendData getFriendById (String id) {
        SCFriendData friend = null;
        try {
            friend = SCFriendData.dao ().queryForId (id);
        }
        catch (Exception e) {
            e.printStackTrace ();
        }

        return friend;
    }

    public static void openGroupDetail (Activity activity, int requestId, SCFriendGroup group, View anchor) {
        // Builds the group popup anchored at the given view with sizes 400 and 500.
        new GroupDetailFactory (group).createPopup (activity, requestId, anchor, 400, 500);
    }

    /**
     * Null XML gives null. A member count of -1 is used only in the log when there is no member
     * list. The group's image is overwritten only when imgUrl is non-null, so otherwise the image
     * parsed from XML is kept.
     */
    public static SCFriendGroup createGroupFromXml (String xml, String imgUrl) {
        SCFriendGroup group = null;
        try {
            Ln.d ("fc_tmp", "ContextExtra.createGroupFromXml() - %s / %s", imgUrl, xml);
            if (xml != null) {
                group = SCFriendGroup.fromXml (xml);
                Ln.d ("fc_tmp", "ContextExtra.createGroupFromXml() - SCFriendGroup :%s", group);
                int count = (group != null && group.getMemberIds () != null ? group.getMemberIds ()
                        .size () : -1);
                if (group != null) {
                    Ln.d ("fc_tmp", "ContextExtra.createGroupFromXml() - SCFriendGroup - id: %s, owner: %s, members: %d", group.getId (), group
                            .getOwner (), count);
                    if (imgUrl != null) {
                        group.setImage (imgUrl);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
        return group;
    }


    /**
     * Uses the observable DAO from DatabaseHelper with the SDK context rather than
     * SCFriendData.dao(). A missing DAO, a missing row or an exception gives null.
     */
    public static SCFriendData getFriendFromDatabase(String buddy) {
        SCFriendData buddyData = null;

        try {
            Dao dao =
                    DatabaseHelper.getObservableDao(C2CallSdk.instance ().getContext (),
                            SCFriendData.class);
            buddyData = (dao != null ? (SCFriendData) dao.queryForId(buddy) : null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return buddyData;
    }
}
