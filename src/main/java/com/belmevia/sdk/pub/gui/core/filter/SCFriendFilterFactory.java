/*
 * Builds one AND filter over friend records from a search text and a bit mask, adding a child
 * filter for each recognised flag. The recent and favourite filters run their database lookups
 * while create runs and keep the resulting id lists. The other filters build Where clauses only
 * when applied. The add helper skips a child builder that returns null, so that condition is
 * dropped and the rest of the filter still applies.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.contact2.BitFlags;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCFriendFilterFactory {

	public final static int FLAG_CONFIRMED = 0x1;
	public final static int FLAG_UNCONFIRMED = 0x2;
	public final static int FLAG_ONLINE = 0x4;
	public final static int FLAG_GROUPS = 0x8;
	public final static int FLAG_RECENT = 0x10;
	public final static int FLAG_FAVORITES = 0x20;
	public final static int FLAG_ALL_BUT_GROUPS = 0x40;

	private SCFriendFilterFactory() {
	}
	
	public static IBaseFilter<SCFriendData, String> create(String query, int flag) {
		
		Ln.d("fc_tmp", "SCFriendFilterFactory.create() - query: %s, mask: %s", query, Integer.toString(flag, 2));
		
		SCAndFilter<SCFriendData, String> and = new SCAndFilter<SCFriendData, String>();
		
		if(!StringExtra.isNullOrEmpty(query))
			add(and, createQueryFilter(query));
		
		// A confirmed condition is added only when exactly one of the two bits is set; with both
		// or neither there is no restriction on the confirmed column, so mask 0x3 adds nothing
		// here.
		if(BitFlags.hasFlag(flag, FLAG_CONFIRMED) && !BitFlags.hasFlag(flag, FLAG_UNCONFIRMED))
			add(and, createConfirmedilter(true));
		else if(BitFlags.hasFlag(flag, FLAG_UNCONFIRMED) && !BitFlags.hasFlag(flag, FLAG_CONFIRMED))
			add(and, createConfirmedilter(false));
		
		if(BitFlags.hasFlag(flag, FLAG_GROUPS))
			add(and, createEqFilter("usertype", SCFriendManager.TYPE_GROUP));
		
		if(BitFlags.hasFlag(flag, FLAG_ONLINE))
			add(and, createOnlineFilter());
		
		// Keeps every user type except groups.
		if(BitFlags.hasFlag(flag, FLAG_ALL_BUT_GROUPS))
			add(and, createNEqFilter("usertype", SCFriendManager.TYPE_GROUP));
		
		if(BitFlags.hasFlag(flag, FLAG_FAVORITES))
			add(and, createFavoriteFilter());
		
		// The recent filter is always built with a limit of 10 board entries.
		if(BitFlags.hasFlag(flag, FLAG_RECENT))
			add(and, createRecentFilter(10));
		
		return and;
	}

	/**
	 * Returns whether the filter was added; null filters, which the builders return for an empty
	 * query or a null lookup result, are ignored.
	 */
	private static boolean add(SCAndFilter<SCFriendData, String> and, IBaseFilter<SCFriendData, String> filter) {
		if(and != null && filter != null){
			and.add(filter);
			return true;
		}
		
		return false;
	}

	private static IBaseFilter<SCFriendData, String> createRecentFilter(int limit) {
		
		List<String> recentIds = new ArrayList<String>();
		
		try {
			final Dao<SCBoardEventData, String> dao = SCBoardEventData.dao();
			QueryBuilder<SCBoardEventData, String> builder = dao.queryBuilder();
			
			// Orders board events newest first by timevalue, takes at most limit rows and groups
			// them by contact; the friend id of each row is collected, and null ids are skipped.
			builder.selectColumns(SCBoardEventData.PROJECTION_ALL).orderBy("timevalue", false).limit(Long.valueOf(limit)).groupBy("contact");
			List<SCBoardEventData> entries = dao.query(builder.prepare());
			if(entries == null)
				return null;
			
			for(int i = 0; i < entries.size(); i++){
				String id = entries.get(i).getManager().getFriendId();
				if(id != null)
					recentIds.add(id);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				
				// Uses the id list captured at creation, so later board events are not seen until
				// a new filter is created.
				return where.in("_id", recentIds);
			}
		};
	}

	private static IBaseFilter<SCFriendData, String> createFavoriteFilter() {
		
		List<String> favIds = new ArrayList<String>();
		
		try {
			final Dao<SCFavoriteData, String> dao = SCFavoriteData.dao();
			// Favourite rows are looked up by is_favorite true, and their ids are captured for the
			// same _id IN clause that the recent filter uses.
			List<SCFavoriteData> favs = dao.queryForEq("is_favorite", true); 
			if(favs == null || favs == null)
				return null;
			
			for(int i = 0; i < favs.size(); i++){
				favIds.add(favs.get(i).getId());
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				
				return where.in("_id", favIds);
			}
		};
	}

	public static IBaseFilter<SCFriendData, String> createQueryFilter(final String query) {
		
		if(StringExtra.isNullOrEmpty(query))
			return null;
		
		
		// Names match by prefix and email anywhere. For example, query an gives firstname LIKE
		// an%, lastname LIKE an%, email LIKE %an% and dipslay_name LIKE an%, all ORed.
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				
				
				
				where.like("firstname", query + "%")
					.or()
					.like("lastname", query + "%")
					.or()
					.like("email", "%" + query + "%")
					.or()
					.like("dipslay_name", query + "%");
				
				return where;
			}
		};
	}

	public static IBaseFilter<SCFriendData, String> createConfirmedilter(final boolean confirmed) {
		
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				
				return where.eq("confirmed", confirmed);
			}
		};
	}

	public static <T> IBaseFilter<SCFriendData, String> createOnlineFilter() {
		// Matches rows whose status equals either the Online or the OnlineVideo value.
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				
				
				
				where.eq("status", SCOnlineStatus.Online.value()).or().eq("status", SCOnlineStatus.OnlineVideo.value());

				return where;
			}
		};
	}

	public static <T> IBaseFilter<SCFriendData, String> createEqFilter(
			final String col, final T value, final T... otherValues) {
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {

				where.eq(col, value);
				// Each extra value adds an eq clause, and or(n + 1) joins them with the first, so
				// with no extra values the count is 1.
				if (otherValues != null) {
					for (T object : otherValues) {
						where.eq(col, object);
					}
					where.or(otherValues.length + 1);
				}

				return where;
			}
		};
	}

	public static <T> IBaseFilter<SCFriendData, String> createNEqFilter(final String col, final T value) {
		return new SCBaseFilter<SCFriendData, String>() {
			public Where<SCFriendData, String> filter(
					Dao<SCFriendData, String> dao,
					Where<SCFriendData, String> where) throws SQLException {
				// Adds a single column <> value clause; create uses it to exclude the group user
				// type.
				return where.ne(col, value);
			}
		};
	}
}
