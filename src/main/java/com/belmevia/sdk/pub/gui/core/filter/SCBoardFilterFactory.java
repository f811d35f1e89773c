/*
 * Turns a user id, a search text and a bit mask into one AND filter over board events, with one
 * child filter for each condition that is present. The ORMLite clauses are built only when the
 * returned filter is applied. The missed-call and missed-message filters read their id lists from
 * lookup stores at apply time. The query filter first runs a separate query on secure messages.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.contact2.BitFlags;
import com.belmevia.sdk.lib.core.service.data.registry.StringSetRegistry;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SCBoardFilterFactory {

	public final static String	MESSAGE_TYPE_CALL_IN	= "CallIn";
	public final static String	MESSAGE_TYPE_CALL_OUT	= "CallOut";
	public final static String	MESSAGE_TYPE_MSG_IN		= "MessageIn";
	public final static String	MESSAGE_TYPE_MSG_OUT	= "MessageOut";
	
	/**
	 * Bits of the flag mask passed to create; they can be combined, e.g. FLAG_FILTER_IMAGES |
	 * FLAG_FILTER_CALLS is 0x11.
	 */
	public final static int		FLAG_FILTER_IMAGES		= 0x01;
	public final static int		FLAG_FILTER_VIDEOS		= 0x02;
	public final static int		FLAG_FILTER_LOCATIONS	= 0x04;
	public final static int		FLAG_FILTER_AUDIO		= 0x08;
	public final static int		FLAG_FILTER_CALLS		= 0x10;
	public final static int		FLAG_FILTER_MISSED		= 0x20;
	public final static int		FLAG_FILTER_MESSAGES	= 0x40;
	public final static int		FLAG_FILTER_MISSED_CALLS =0x80;

	private SCBoardFilterFactory() {
	}
	
	public static IBaseFilter<SCBoardEventData, String> create(String userId, String query, int flag) {
		// The mask is logged in binary, so 0x11 appears as 10001.
		Ln.d("fc_tmp", 
				"SCBoardFilterFactory.create() - userid: %s, query: %s, filterMask: %s, isMissedCallFilter: %b",
				userId, query, Integer.toString(flag, 2), BitFlags.hasFlag(flag, FLAG_FILTER_MISSED_CALLS));
		
		SCAndFilter<SCBoardEventData, String> and = new SCAndFilter<SCBoardEventData, String>();
		// A null or empty user id or query adds no condition; with mask 0 and both strings empty,
		// the returned filter has no children and isValid reports false.
		if(!StringExtra.isNullOrEmpty(userId))
			and.add(createEqFilter("userid", userId));
		
		if(!StringExtra.isNullOrEmpty(query))
			and.add(createQueryFilter(query));
		
		// Each set bit appends one more child, and all children are joined by AND.
		if (BitFlags.hasFlag(flag, FLAG_FILTER_IMAGES))
			and.add(createMediaFilter(SCRichMessageType.Image));

		if (BitFlags.hasFlag(flag, FLAG_FILTER_VIDEOS))
			and.add(createMediaFilter(SCRichMessageType.Video));

		if (BitFlags.hasFlag(flag, FLAG_FILTER_LOCATIONS))
			and.add(createMediaFilter(SCRichMessageType.Location));

		if (BitFlags.hasFlag(flag, FLAG_FILTER_AUDIO))
			and.add(createMediaFilter(SCRichMessageType.Audio));

		if (BitFlags.hasFlag(flag, FLAG_FILTER_CALLS))
			and.add(createMessageTypeFilter(MESSAGE_TYPE_CALL_IN, MESSAGE_TYPE_CALL_OUT));

		if (BitFlags.hasFlag(flag, FLAG_FILTER_MESSAGES))
			and.add(createMessageTypeFilter(MESSAGE_TYPE_MSG_IN, MESSAGE_TYPE_MSG_OUT));

		if (BitFlags.hasFlag(flag, FLAG_FILTER_MISSED_CALLS))
			and.add(createMissedCallFilter());
		
		if (BitFlags.hasFlag(flag, FLAG_FILTER_MISSED))
			and.add(createMissedFilter());
		
		return and;
	}

	public static <T> IBaseFilter<SCBoardEventData, String> createMissedCallFilter() {
		return new SCBaseFilter<SCBoardEventData, String>() {
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {

				// The id list is fetched each time the filter is applied; a row matches when it is
				// an incoming call with duration 0 whose id is in that list.
				List<String> missedCalls = SCMissedCallLookupManager.getMissedCallIds();

				
				return where.eq("duration", 0)
						.and()
						.eq("type", "CallIn")
						.and()
						.in("_id", missedCalls);
			}
		};
	}
	
	public static <T> IBaseFilter<SCBoardEventData, String> createMissedFilter() {
		return new SCBaseFilter<SCBoardEventData, String>() {
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {

				List<String> missedCalls = SCMissedCallLookupManager.getMissedCallIds();
				Set<String> msisedMessages = StringSetRegistry.getInstance().getAll();

				
				// Two alternatives are ORed: incoming calls with duration 0 and an id in the
				// missed-call list, or incoming messages whose id is in the registry set.
				return where.or(where.eq("duration", 0)
									.and()
									.eq("type", "CallIn")
									.and()
									.in("_id", missedCalls),
								where.eq("type", "MessageIn")
									.and()
										.in("_id", msisedMessages));
			}
		};
	}
	
	public static <T> IBaseFilter<SCBoardEventData, String> createEqFilter(
			final String col, final T value, final T... otherValues) {
		return new SCBaseFilter<SCBoardEventData, String>() {
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {

				where.eq(col, value);
				// Extra values become extra eq clauses, and or(n) joins them with the first. For
				// example, type with CallIn and CallOut gives type = CallIn OR type = CallOut.
				// With no extra values the varargs array is empty and the count is 1.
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


	public static IBaseFilter<SCBoardEventData, String> createQueryFilter(final String query) {
		
		if(StringExtra.isNullOrEmpty(query))
			return null;
		
		
		return new SCBaseFilter<SCBoardEventData, String>() {
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {

				
				// Runs a separate query for secure messages whose text contains the query and
				// collects their ids; a board event then matches when its description contains the
				// query or its _id is one of those ids.
				List<SCSecureMessageData> sq = SCSecureMessageData.dao().queryBuilder().where().like("text", "%" + query + "%").query();
				
				List<String> ids = new ArrayList<String>(sq.size());
				for(SCSecureMessageData data : sq){
					ids.add(data.getId());
				}	
					
				
				where.like("description", "%" + query + "%")
					.or()
					.in("_id", ids);

				return where;
			}
		};
	}

	public static IBaseFilter<SCBoardEventData, String> createMediaFilter(final SCRichMessageType type) {
		return new SCBaseFilter<SCBoardEventData, String>() {
			public Where<SCBoardEventData, String> filter(
					Dao<SCBoardEventData, String> dao,
					Where<SCBoardEventData, String> where) throws SQLException {

				// Compares the stored media_type column with the type's integer value.
				return where.eq("media_type", type.intValue());

			}
		};
	}

	/**
	 * Delegates to createEqFilter on the type column, so the listed types are ORed.
	 */
	public static IBaseFilter<SCBoardEventData, String> createMessageTypeFilter(final String messageType, final String... messageTypes) {
		return createEqFilter("type", messageType, messageTypes);
	}

}
