package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters of the group detail list: the group's members, or (while editing) every friend that is
 * not a group, so members can be added and removed.
 */
public class SCGroupMemberFilterFacotry {

	public static IBaseFilter<SCFriendData, String> createGroupMemberFilter(SCFriendGroup group) {
		final List<String> ids = new ArrayList<String>();
		if (group != null && group.getMembers() != null) {
			ids.addAll(group.getMembers());
		}
		return new SCBaseFilter<SCFriendData, String>() {
			@Override
			public Where<SCFriendData, String> filter(Dao<SCFriendData, String> dao, Where<SCFriendData, String> where) throws SQLException {
				return where.in("_id", ids);
			}
		};
	}

	public static IBaseFilter<SCFriendData, String> createGroupMemberEditFilter(SCFriendGroup group) {
		return SCFriendFilterFactory.createNEqFilter("usertype", SCFriendManager.TYPE_GROUP);
	}

}
