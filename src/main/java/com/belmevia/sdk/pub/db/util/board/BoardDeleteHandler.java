/*
 * Deletes board history entries, meaning calls and chat messages, both from the local ORMLite
 * tables and on the server through C2CallServiceMediator. Results are reported as the ERROR_
 * integer codes. The singleton holds no state. The clear methods first query matching board events
 * through a filter, delete them locally, and then ask the server to remove the same ids. The
 * id-list methods ask the server first and then delete locally whatever the server answered. Every
 * local deletion also removes the secure-message and multipart rows tied to those ids, and posts
 * an SCBoardItemDeleteEvent.
 */
package com.belmevia.sdk.pub.db.util.board;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.eventbus.events.SCBoardItemDeleteEvent;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BoardDeleteHandler {
	/**
	 * Zero means success; the negative codes tell which stage failed.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_DELETE_ON_SERVER = -2;
	public static final int ERROR_DELETE_LOCAL = -3;
	
	private static final BoardDeleteHandler instance = new BoardDeleteHandler();
	
	public static BoardDeleteHandler instance(){
		return instance;
	}
	
	private BoardDeleteHandler(){}	

	public int clearHistory(String userid){
		Ln.d("fc_tmp", "BoardDeleteHandler.clearHistory() - userid: %s", userid);
		int re = clearCallHistory(userid);
		int re2 = clearChatHistory(userid);
		// Both clears always run. The first non-zero code wins: call -2 with chat -3 returns -2,
		// and call 0 with chat -3 returns -3.
		return re == ERROR_NONE ? re2 : re ;
	}
	
	public int clearCallHistory(String userid){
		Ln.d("fc_tmp", "BoardDeleteHandler.clearCallHistory() - userid: %s", userid);
		int re = ERROR_NONE;
		
		try{
			// Local rows are removed before the server is asked, so a server failure leaves the
			// entries already gone locally.
			List<String> ids = localDelete(SCBoardFilterFactory.create(userid, null, 16));
			// ids is null only when the local query returned a null list. An empty match still
			// goes on to the server call, with no ids.
			if(ids == null){
				Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearCallHistory() - deletion on server failed");
				re = ERROR_DELETE_LOCAL;
			}else{
				Ln.d("fc_tmp", "BoardDeleteHandler.clearCallHistory() - count: %d", ids.size());
				boolean handled = C2CallServiceMediator.getInstance().removeCallHistory(ids);
				
				if(!handled){
					Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearCallHistory() - deletion on server failed");
					re = ERROR_DELETE_ON_SERVER;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			re = ERROR_UNKNOWN;
		}
		
		return re;
	}

	public int clearChatHistory(String userid){
		Ln.d("fc_tmp", "BoardDeleteHandler.clearChatHistory() - userid: %s", userid);
		int re = ERROR_NONE;
		
		try{
			List<String> ids = localDelete(SCBoardFilterFactory.create(userid, null, 64));				
				if(ids != null){
				Ln.d("fc_tmp", "BoardDeleteHandler.clearChatHistory() - count: %d", ids.size());
					boolean handled = C2CallServiceMediator.getInstance().removeMessageHistory(ids);
					if(!handled){
						Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - deletion on server failed");
						re = ERROR_DELETE_ON_SERVER;
					}
				}else{
					Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - local deletion failed");
					re = ERROR_DELETE_LOCAL;
				}
			
		}catch(Exception e){
			e.printStackTrace();
			re = ERROR_UNKNOWN;
		}
		
		return re;
	}

	/**
	 * A null or empty list returns 0 without touching the server or the database. The local delete
	 * runs even when the server reports failure. If the local delete throws, the result is
	 * ERROR_UNKNOWN even though the server call may already have succeeded.
	 */
	public int deleteMessages(List<String> ids){
		Ln.d("fc_tmp", "BoardDeleteHandler.deleteMessages()");
		int re = 0;
		
		if(ids != null && !ids.isEmpty()){
			try {
				boolean success = C2CallServiceMediator.getInstance().removeMessageHistory(ids);
				localDelete(ids);
				Ln.d("fc_tmp", "BoardDeleteHandler.deleteMessages() - success: %b", success);
				if(!success){
					Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - deletion on server failed");
					re = ERROR_DELETE_ON_SERVER;
				}
			}catch(Exception e) {
				e.printStackTrace();
				re = ERROR_UNKNOWN;
			}
		}
		return re;
	}

	/**
	 * Follows the same order and result rules as deleteMessages, but removes entries from the call
	 * history on the server.
	 */
	public int deleteCalls(List<String> ids){
		Ln.d("fc_tmp", "BoardDeleteHandler.deleteCalls()");
		int re = 0;
		
		if(ids != null && !ids.isEmpty()){
			try {
				boolean success = C2CallServiceMediator.getInstance().removeCallHistory(ids);
				localDelete(ids);
				Ln.d("fc_tmp", "BoardDeleteHandler.deleteCalls() - success: %b", success);
				if(!success){
					Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.clearChatHistory() - deletion on server failed");
					re = ERROR_DELETE_ON_SERVER;
				}
			}catch(Exception e) {
				e.printStackTrace();
				re = ERROR_UNKNOWN;
			}
		}
		return re;
	}
	
	
	/**
	 * Selects the board events matching the filter and collects their _id values. It then
	 * delegates to the id-list overload, which does the actual deletes. Returns null only when the
	 * query gave a null list.
	 */
	private List<String> localDelete(IBaseFilter<SCBoardEventData, String> filter) throws SQLException{
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete()");
		List<String> re = null;
		Dao<SCBoardEventData, String> dao = SCBoardEventData.dao();		
		QueryBuilder<SCBoardEventData, String> qb = dao.queryBuilder();
		qb.setWhere(filter.filter(dao, qb.where()));
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - statement: %s", qb.prepareStatementString());
		List<SCBoardEventData> list = dao.query(qb.prepare());
		
		if(list != null){
			re = new ArrayList<String>(list.size());
			for(SCBoardEventData d : list){
				re.add(d.getId()) ;
			}
			localDelete(re);
		}else{
			Ln.w("fc_tmp", "* * * Warning: BoardDeleteHandler.localDelete() - deletion from local database failed");
		}
		
		return re;
	}
	
	/**
	 * Removes the board rows by _id, the secure-message rows sharing those _ids, and the multipart
	 * rows whose parent_id is one of them. Returns the same list it was given.
	 */
	private List<String> localDelete(List<String> ids) throws SQLException{
		DeleteBuilder<SCBoardEventData, String> boardBuilder = SCBoardEventData.dao().deleteBuilder();
		boardBuilder.where().in("_id", ids);
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - board statement: %s", boardBuilder.prepareStatementString());
		int boardIds = boardBuilder.delete();
		// The remaining count is used only in the log line below.
		long remaining = SCBoardEventData.dao().countOf();
		
		DeleteBuilder<SCSecureMessageData, String> builder = SCSecureMessageData.dao().deleteBuilder();
		builder.where().in("_id", ids);
		builder.delete();
		
		DeleteBuilder<SCMultiPartData, Integer> multiPartBuilder = SCMultiPartData.dao().deleteBuilder();
		multiPartBuilder.where().in("parent_id", ids);
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - multipart statement: %s", multiPartBuilder.prepareStatementString());
		
		int multiPartIds = multiPartBuilder.delete();
		// Posted after all three deletes, so listeners handling the event already see the rows
		// gone.
		EventBus.getDefault().post(new SCBoardItemDeleteEvent(ids));
		
		Ln.d("fc_tmp", "BoardDeleteHandler.localDelete() - boardResult: %d, remaining: %d, multiPartResult: %d", boardIds, remaining, multiPartIds);
		
		return ids;
	}
	
}
