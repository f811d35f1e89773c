/*
 * Drives the friends screen: it passes the search text and a filter bit mask to the loader handler
 * and restarts it, redraws the screen through a fixed SCFriendsDecorator, and switches the list
 * between a normal adapter and a selection adapter used for deletion. List mode changes arrive as
 * ListModusChanged events in onControllerEvent, which calls setListModus and then forwards every
 * event to the request listener. Deletion reads the two selection sets named by getSelectionKey,
 * runs in the background, and ends by posting an event that returns the list to Normal mode and
 * swaps the adapter back.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.events2.FriendDeleter;
import com.belmevia.sdk.lib.contact2.BitFlags;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.activities.resulthandlers.SCPickNumberResultHandler;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCListModusChangedEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friends.decorator.IFriendsDecorator;
import com.belmevia.sdk.pub.gui.friends.decorator.SCFriendsDecorator;
import com.belmevia.sdk.pub.gui.selectfriendlist.adapter.SCInvSelectFriendCursorAdapter;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SCFriendsController 
extends SCBaseFilterListController<
	SCFriendData, 
	IFriendsViewHolder, 
	IFriendListItemControllerFactory, 
	IFriendLoaderHandler<?>
>
implements IFriendsController, IControllerRequestListener {

	private final IFriendsDecorator 	_decorator = new SCFriendsDecorator();
	private SCListModus _listModus = SCListModus.Normal;
	private int _filterMask = 0;

	public SCFriendsController(View root, SCViewDescription adapterVD,
			SCViewDescription vd, IFriendListItemControllerFactory factory,
			IControllerRequestListener requestListener) {
		super(root, adapterVD, vd, factory, requestListener);
		// Registering this controller with the item factory routes requests from row controllers
		// here, where list mode changes are handled before events go on to the outer request
		// listener.
		factory.setRequestListener(this);
	}

	public SCFriendsController(View root, SCViewDescription adapterVD,
			SCViewDescriptionMap vdMap, IFriendListItemControllerFactory factory,
			IControllerRequestListener requestListener) {
		super(root, adapterVD, vdMap, factory, requestListener);
		factory.setRequestListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Ln.d("fc_tmp", "SCFriendsController.onActivityResult() - requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data);
		
		
		// Each result goes to a new SCPickNumberResultHandler; this controller keeps no state
		// about it.
		new SCPickNumberResultHandler().onActivityResult(getContext(), requestCode, resultCode, data);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Ln.d("fc_tmp", "SCFriendsController.onResume() - loader handler: %s", getLoaderHandler());
		if(getLoaderHandler() != null){
			Ln.d("fc_tmp", "SCFriendsController.onResume() restarting loader handler...");
			// Restarting reloads the list every time the screen resumes, using the filter mask and
			// query already set on the handler.
			getLoaderHandler().restart();
		}
		
	}
	
	@Override
	public void setFilterMask(int filterMask) {
		// The mask is stored even without a loader handler, so getFilterMask, isFilterActive and
		// the filter description reflect it; the screen is redecorated in both cases.
		_filterMask = filterMask;
		Ln.d("fc_tmp", "SCFriendsController.setFilterMask() - loaderHandler: %s", getLoaderHandler());
		if(getLoaderHandler() != null){
			getLoaderHandler().setFilterMask(_filterMask);
			getLoaderHandler().restart();
		}
		
		onDecorate();
	}
	protected void onDecorate(){
		if(_decorator != null)
			_decorator.decorate(this);	
	}
	
	@Override
	public int getFilterMask() {
		
		return _filterMask;
	}
	@Override
	public StringPair getSelectionKey() {
		// A new pair on each call; the first key names the friend selection and the second the
		// contact selection, both read by deleteSelectedFriends, and the pair is cleared on
		// entering Delete mode.
		return new StringPair("friends", "contacts");
	}

	@Override
	public void deleteSelectedFriends() {
		onDeleteFriends(SCSelectionManager.instance().getSelection(getSelectionKey().first),
				SCSelectionManager.instance().getSelection(getSelectionKey().second));
	}

	@Override
	public void onDeleteFriends(final Collection<String> friends, final Collection<String> contacts) {
		new SimpleAsyncTask<Boolean>(getContext(), 0, getContext().getString(R.string.sc_msg_friend_delete_success)){
			@Override
			protected Boolean doInBackground(Void... param) {
				// The deleted count is only logged; the task returns true whatever the count.
				int count = new FriendDeleter().deleteFriendsAndContacts(friends, contacts);
				boolean result = true;
				Ln.d("fc_tmp", "SCFriendsController.onDeleteFriends() - deleted items: %d", count);
				return result;
				
			}
			@Override
			protected void onFinished(){
				// Posting the event through onControllerEvent, rather than calling setListModus
				// directly, also tells the request listener that the list is back in Normal mode.
				onControllerEvent(new SCListModusChangedEvent(SCListModus.Normal));			
			}
		}.execute();
	}
	@Override
	public SCListModus getListModus() {
		return _listModus;
	}

	@Override
	public void setListModus(SCListModus listModus) {
		this._listModus = listModus;
		// Setting the current mode again still rebuilds the adapter.
		updateAdapterModus();		
	}
	
	@Override
	public void onCreate(final Activity activity, final SCActivityResultDispatcher result){
		super.onCreate(activity, result);
		onDecorate();
	}
	
	@Override
	public synchronized void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IFriendLoaderHandler<?> onCreateLoaderHandler(IListViewProvider listViewProvider,
			ILoaderHandlerContextProvider contextProvider,
			IFriendListItemControllerFactory factory, SCViewDescriptionMap vdMap) {
		
		// Only the first view description in the map is used for the rows.
		return new SCFriendLoaderHandler(contextProvider, 
				listViewProvider, factory, vdMap.get(0), 1);
	}

	protected IFriendListItemControllerFactory onCreateListItemFactory(){
		return getListItemControllerFactory();
	}
	
	protected SCViewDescription onCreateListItemViewDescription(){
		return C2CallSdk.instance().getVD().friendListItem();
	}
	
	@Override
	public void onButtonSearchClick(View button) {
	}
	@Override
	public void onButtonFilterClick(View button) {
		showFilterDialog();
	}
	
	@Override
	public void onButtonClearFilterClick(View button){
		clearFilter();
	}
	@Override
	public void onSearchTextChanged(TextView tv, Editable text) {
		searchQuery(text.toString());
	}

	@Override
	protected IFriendsViewHolder onCreateViewHolder(View view, SCViewDescription vd ) {
		return new SCFriendsViewHolder(view, vd);
	}

	@Override
	protected void onBindViewHolder(IFriendsViewHolder holder) {
		
		Ln.d("fc_tmp", "SCFriendsController.onBindViewHolder() - this: %s", this);
		
		super.onBindViewHolder(holder);
	}
	
	public void searchQuery(String text){
		Ln.d("fc_tmp", "SCFriendsController.onSearchQuery() - %s / %s", text, getLoaderHandler());
		// Without a loader handler the query is dropped and the screen is not redecorated.
		if(getLoaderHandler() != null){
			getLoaderHandler().setFilterQuery(text);
			getLoaderHandler().restart();
			onDecorate();
		}
	}

	@Override
	public void clearFilter(){
		// Resets both filter parts, the search field and the mask, on the view and on the handler,
		// then restarts the load; only the filter display is redecorated, not the whole screen.
		setText(getViewHolder().getItemEditSearch(), "");
		_filterMask = 0;
		if(getLoaderHandler() != null){
			getLoaderHandler().setFilterQuery("");
			getLoaderHandler().setFilterMask(_filterMask);
			getLoaderHandler().restart();
		}
		if(_decorator != null)
			_decorator.onDecorateContainerFilterDisplay(this);
	}
	
	protected SCChoiceDialog onCreateFilterDialog(){
		return C2CallSdk.dialogFactory().createFilterFriendsDialog(this);
	}
	
	@Override
	public void showFilterDialog(){
		final SCChoiceDialog dlg = onCreateFilterDialog();
		if(dlg != null)
			dlg.show();
	}
	
	
	@Override
	public void onControllerEvent(final SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SCFriendsController.onMediatorEvent() - %s", event);

		// Only ListModusChanged is handled here; every event, handled or not, is forwarded to the
		// request listener when one is set.
		switch(event.getEventType()){
		case ListModusChanged:
			onListModusChanged(((SCListModusChangedEvent)event).getModus());
			break;
		
		}
		
		if(getRequestListener() != null)
			getRequestListener().onControllerEvent(event);		
	}

	protected void onListModusChanged(SCListModus modus){
		Ln.d("fc_tmp", "SCFriendsController.onListModusChanged()");

		setListModus(modus);
		
		
	}
	
	@Override
	public void onSearchQuery(String text) {
		searchQuery(text);		
	}
	
	@Override
	public boolean isFilterActive() {
		// Either a non-empty search text or any set mask bit counts as an active filter.
		return !StringExtra2.isEmpty(getSearchText()) || _filterMask != 0;
	}

	@Override
	public String createFilterDescription() {
		// The label is followed by a space, the comma-separated mask parts, then the quoted query.
		// For mask 36 (bits 32 and 4) and query ann the result is the label, a space, the
		// favorites name, a comma, the online name, a comma and "ann"; with mask 0 and no query
		// only the label and space remain.
		final StringBuilder b = new StringBuilder();
		
		b.append(getContext().getString(R.string.sc_filter_label_filter)).append(" ");
		
		boolean first = true;
		
		for(final String part : getFilterStringParts()){
			if(!first)
				b.append(",");
			first = false;
			b.append(part);
		}
		
		final String query = getSearchText();
		if(!StringExtra2.isEmpty(query)){
			if(!first)
				b.append(",");
			b.append("\"").append(query).append("\"");
		}
		
		return b.toString();
	}
	
	
	public List<String> getFilterStringParts() {
		final List<String> result = new ArrayList<String>();
		
		// Parts come in the fixed order 32, 16, 8, 4, 2 regardless of how the mask was built; bit
		// 1 and any other bits add no part.
		if(BitFlags.hasFlag(_filterMask, 32))
			result.add(getContext().getString(R.string.sc_filter_friends_favorites_name));
		if(BitFlags.hasFlag(_filterMask, 16))
			result.add(getContext().getString(R.string.sc_filter_friends_recent_name));
		if(BitFlags.hasFlag(_filterMask, 8))
			result.add(getContext().getString(R.string.sc_filter_friends_groups_name));
		if(BitFlags.hasFlag(_filterMask, 4))
			result.add(getContext().getString(R.string.sc_filter_friends_online_name));
		if(BitFlags.hasFlag(_filterMask, 2))
			result.add(getContext().getString(R.string.sc_filter_friends_unconfirmed_name));

		
		return result;
	}
	
	
	
	protected ListAdapter onCreateDeleteModeAdapter(ListAdapter current){
		// Both adapter builders reuse the current adapter's cursor, so the default adapter, or any
		// replacement for it, must be a CursorAdapter.
		if((current instanceof CursorAdapter) == false)
			throw new IllegalStateException("the current adapter is not a CursorAdapter. If you have overriden the default adapter then you have to override this method, too");
		
		final CursorAdapter cursorAdapter = (CursorAdapter)current;
		final Cursor c = cursorAdapter.getCursor();
		final StringPair selKey = getSelectionKey();
		
		// The selection factory receives the same key pair that deleteSelectedFriends reads, tying
		// the rows selected in this adapter to what gets deleted.
		return new SCInvSelectFriendCursorAdapter(getContext(), c, R.layout.sc_friend_listitem,
				new SCSelectFriendListItemControllerFactory(null, selKey), 
				C2CallSdk.instance().getVD().selectContactListItem(), 0);
		
	}
	
	protected ListAdapter onCreateNormalModeAdapter(ListAdapter current){
		if((current instanceof CursorAdapter) == false)
			throw new IllegalStateException("the current adapter is not a CursorAdapter. If you have overriden the default adapter then you have to override this method, too");
		
		final CursorAdapter cursorAdapter = (CursorAdapter)current;
		final Cursor c = cursorAdapter.getCursor();
		
		return new SCFriendCursorAdapter(getContext(), c, R.layout.sc_friend_listitem,
				onCreateListItemFactory(), C2CallSdk.instance().getVD().friendListItem(), 0);
		
		
	}
	
	protected ListAdapter onCreateAdapter(SCListModus modus, ListAdapter current){
		ListAdapter result = null;
		
		// Delete gets the selection adapter; every other mode gets the normal adapter.
		if(modus == SCListModus.Delete){
			getSelectionKey();
			result = onCreateDeleteModeAdapter(current);
		}
		else{
			result = onCreateNormalModeAdapter(current);
		}
		
		
		return result;
	}
	
	private void updateAdapterModus(){
		final AbsListView lv = getViewHolder().getItemList();
		if(lv != null){
			if(_listModus == SCListModus.Delete){
				// Entering Delete mode starts from an empty selection, so nothing stays selected
				// from an earlier round.
				SCSelectionManager.instance().clear(getSelectionKey());
			}
		
			// The first visible position is kept across the adapter swap and clamped to the new
			// last index; for example position 40 in a list of 25 rows becomes 24.
			final int pos = lv.getFirstVisiblePosition();
			lv.setAdapter(onCreateAdapter(_listModus, lv.getAdapter()));
			lv.setSelection(Math.min(pos, lv.getCount() - 1));	
		}
	}
	
}
