/*
 * Shows, in a list, the names of the people taking part in the group call found for the id given
 * at construction. onCreate sets the layout, finds the list view and fills it once from the
 * facade's group call info. Between onStart and onStop the dialog is subscribed to the facade, so
 * each group call event rebuilds the list with the call it carries. Building the list queries the
 * stored friend records whose ids are in the call's member list, keeps those with a display name,
 * and then appends the local profile's name.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCGroupInfoDialog  extends Dialog {

	/**
	 * Id handed to getGroupCallInfo when the dialog first fills its list.
	 */
	private String _userid;
	/**
	 * Stays null until onInitChildren finds the view, and onInitList skips the first load while it
	 * is null.
	 */
	private ListView _list;
	
	public SCGroupInfoDialog(Context context, int theme, String userid) {
		super(context, theme);
		_userid = userid;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sc_dlg_groupinfo_title);
        this.setContentView(R.layout.sc_active_groupinfo);
        // The list view must be looked up before onInitList runs, since onInitList checks _list
        // before loading.
        onInitChildren();
        onInitList();

    }

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the unsubscribe in onStop, so the dialog is registered with the facade only
		// while it is started.
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	protected void onStop() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onStop();
	}

    /**
     * The annotation asks for delivery on the main thread, which update needs because it sets the
     * ListView adapter.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(SCGroupCallEvent evt) {
		Ln.d("fc_tmp", "SCGroupInfoDialog.onEvent() - evt: %s", evt);
	    // The event's value replaces whatever call is currently listed.
	    this.update(evt.getValue());

    }
    
	private void onInitChildren() {
		_list = (ListView)this.findViewById(R.id.sc_active_groupinfo_list);
	}
	
	private void onInitList() {
		if(_list != null) {
			 update(SCCoreFacade.instance().getGroupCallInfo(_userid));
		}
	}
	
	private void update(SCGroupCall groupCall) {
		ListAdapter adapter = onCreateAdapter(groupCall);
		// With a null adapter, for no call, no members or no names, the list keeps the adapter it
		// already had.
		if(adapter != null) {
			_list.setAdapter(adapter);
		}
	}
	
	private ListAdapter onCreateAdapter(SCGroupCall groupCall) {
		Ln.d("fc_tmp", "SCGroupInfoDialog.onCreateAdapter() - groupCall: %s", groupCall);
	
		SimpleAdapter adapter = null;
		// A null call, a null member list or an empty one all skip the query and return a null
		// adapter.
		if(groupCall != null && groupCall.getMembers() != null && !groupCall.getMembers().isEmpty()) {
			int cnt = 0;
			List<SCFriendData> members = null;
			try {
				// One query selects every friend record whose _id is in the member list. Ids with
				// no record are simply absent, and if the query throws, members stays null so only
				// the profile row can appear.
				members = SCFriendData.dao().queryBuilder().where().in("_id", groupCall.getMembers()).query();
				if(members != null) {
					cnt = members.size();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			Ln.d("fc_tmp", "SCGroupInfoDialog.onCreateAdapter() - members: %d", cnt);
			
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();			
			String[] from = new String[]{ "picture", "name"};
			int[] to = new int[] { R.id.sc_active_member_picture, R.id.sc_active_member_name };
			if(members != null) {
				for(SCFriendData member : members) {
					// Members without a display name get no row.
					String name = member.getManager().getDisplayName();
					if(!StringExtra2.isEmpty(name)) {
						onAddMember(data, name);
					}
				}
			}

			// The local user's own name always goes last: two named members plus a profile give
			// three rows, the profile's row third.
			SCProfile profile = SCProfileHandler.instance().getProfile();
			if(profile != null) {
				String name = ContactExtra.getNameOrDefault(profile.getFirstName(), profile.getLastName(), profile.getEmail());
				if(!StringExtra2.isEmpty(name)) {
					onAddMember(data, name);
				}
			}
			
			// Rows bind the "picture" and "name" keys to the row layout's picture and name views,
			// in the order of from and to.
			if(!data.isEmpty()) {
				adapter = new SimpleAdapter(getContext(), data, R.layout.sc_active_member_line_row, from, to);				
			}
			else {
				Ln.w("fc_tmp", "* * * SCGroupInfoDialog.onCreateAdapter() - no members resolved");
			}
		}
		
		return adapter;
	}

	private void onAddMember(List<HashMap<String, Object>> lst, String name) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		// Every row leaves the picture value null, so only the name carries content.
		row.put("picture", null);
		row.put("name", name);			
		lst.add(row);		
	}
	
}
