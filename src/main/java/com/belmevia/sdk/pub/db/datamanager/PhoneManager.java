/*
 * Bulk-deletes phone-number rows through the SCPhoneData DAO, either those tied to a user or those
 * tied to an extra record. Each method returns true only when the delete ran without an exception,
 * and otherwise prints the stack trace and returns false.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;

public class PhoneManager implements Serializable {

    private final SCPhoneData _data;

    public PhoneManager(SCPhoneData data) {
        this._data = data;
    }


    public static boolean deleteAllProfileNumbers() {
        boolean ret = false;
        try {
            DeleteBuilder<SCPhoneData,Long> delete = SCPhoneData.dao().deleteBuilder();
            // Matches every row with a non-null userid column, whatever its value.
            delete.where().isNotNull("userid");
            delete.delete();
            ret = true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean deleteAllExtraNumbers() {
        boolean ret = false;
        try {
            DeleteBuilder<SCPhoneData,Long> delete = SCPhoneData.dao().deleteBuilder();
            // Matches every row with a non-null extraid column.
            delete.where().isNotNull("extraid");
            delete.delete();
            ret = true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

}
