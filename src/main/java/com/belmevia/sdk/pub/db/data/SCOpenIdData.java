/*
 * Maps an id at another service both to a table row and to the OpenID XML element. The element
 * text becomes the primary key and the Host attribute becomes the host column. The userid link to
 * SCFriendData has no XML mapping, so it must be set through setUser after parsing and before
 * storing.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * An id of a friend at another service (host). In XML: &lt;OpenID Host="host"&gt;id&lt;/OpenID&gt;.
 */
@Root(name = "OpenID", strict = false)
@DatabaseTable(tableName = "c2call_openid")
public class SCOpenIdData extends SCBaseData<String> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String HOST = "host";
	public static final String USERID = "userid";

	/**
	 * The primary key is only the element text, so the same id text under two different hosts maps
	 * to the same row.
	 */
	@DatabaseField(columnName = _ID, id = true)
	@Text(required = false)
	private String _id;

	@DatabaseField(columnName = HOST, canBeNull = true)
	@Attribute(name = "Host", required = false)
	private String _host;

	/**
	 * A foreign field stores only the friend's id column. A loaded row holds a friend object with
	 * just its id filled in unless it is refreshed.
	 */
	@DatabaseField(columnName = USERID, foreign = true, canBeNull = true)
	private SCFriendData _user;

	public SCOpenIdData() {
	}

	public static ObservableDao<SCOpenIdData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCOpenIdData.class);
	}

	@Override
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getHost() {
		return _host;
	}

	public void setHost(String host) {
		_host = host;
	}

	public SCFriendData getUser() {
		return _user;
	}

	public void setUser(SCFriendData user) {
		_user = user;
	}
}
