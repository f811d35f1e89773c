/*
 * An ORMLite-mapped row in the c2call_securemessage table that pairs a text with a caller-supplied
 * string key, which the constructors name an event id. Instances are plain holders, and dao()
 * gives access to the shared data-access object from DatabaseHelper for reading and writing them.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "c2call_securemessage")
@UriPaths({ "securemessages", "securemessages/#" })
public class SCSecureMessageData extends SCBaseData<String> {

    public static final String ENTITY_PL = "securemessages";
    public static final String ENTITY = "securemessage";


    public static final String TEXT = "text";

    // Column names in field order; a new mapped column also needs adding here for callers that
    // project all columns.
    public static final String[] PROJECTION_ALL = {
            "_id",TEXT
    };

    // Primary key, set only by the caller, so a row built with the no-argument constructor has a
    // null id until setId is called.
    @DatabaseField(columnName = "_id", id=true)
    private String _id;

    @DatabaseField(columnName = TEXT)
    private String _text;


    // ORMLite needs a no-argument constructor to build instances when it reads rows.
    public SCSecureMessageData() {
    }

    public SCSecureMessageData(String eventid) {
        _id = eventid;
    }

    public SCSecureMessageData(String eventid, String text) {
        _id = eventid;
        _text = text;
    }

    public static ObservableDao<SCSecureMessageData, String> dao() {
        return DatabaseHelper.getDefaultDao(SCSecureMessageData.class);
    }

    @Override
    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getText() {
        return _text;
    }

    public void setText(String _text) {
        this._text = _text;
    }

    @Override
    public String toString() {
        return "SCSecureMessageData{" +
                "_id='" + _id + '\'' +
                ", _text='" + _text + '\'' +
                "} " + super.toString();
    }
}
