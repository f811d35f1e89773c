/*
 * Drives a board list of call, message and media events, either for one user id or for all users,
 * by handing the filter mask, search text and page size to a loader handler and restarting it
 * after each change. onCreate runs the decorator and subscribes to the core event bus, and
 * onDestroy unsubscribes and closes the encryption progress dialog. Encryption start and stop
 * events show and dismiss that shared dialog on the main thread. Clearing history asks for
 * confirmation, deletes in the background, then restarts the loader and schedules one delayed
 * board update. When the list is overscrolled, the total result count is compared with the cursor
 * count to decide whether to show a "previous" button, and tapping it raises the loader's limit.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ToastExtra;
import com.belmevia.sdk.lib.contact2.BitFlags;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCEnableSecureMessageEvent;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStartEvent;
import com.belmevia.sdk.pub.eventbus.events.SCEncryptFileStopEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.board.decorator.IBoardDecorator;
import com.belmevia.sdk.pub.gui.board.decorator.SCBoardDecorator;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IBoardLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCBoardLoaderHandler;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as its own controller request listener; the loader handler it creates is typed by
 * IBoardLoaderHandler with any item type.
 */
public class SCBoardController extends
		SCBaseFilterListController<SCBoardEventData,
								   IBoardViewHolder, 
								   IBoardListItemControllerFactory, 
								   IBoardLoaderHandler<?>> 
							   implements IBoardController, IControllerRequestListener {
	/**
	 * Bit set of board filter flags; 0 means no type filter, and isFilterActive combines it with
	 * the search text.
	 */
	private int _filterMask = 0;
	/**
	 * Null or empty means all users; this choice also decides which delete path clearing history
	 * takes.
	 */
	private String _id = null;
	/**
	 * May be set to null through setDecorator, and onDecorate then does nothing.
	 */
	private IBoardDecorator _decorator = new SCBoardDecorator();
	private boolean _enableOverscroll = true;
	private SimpleAsyncTask<Boolean> _checkPrevEventsTask;
	/**
	 * Created lazily and reused across start events, then set back to null on a stop event or
	 * onDestroy so the next start builds a new dialog.
	 */
	private ProgressDialog _encryptProgressDialog;
	
	public SCBoardController(View view,
						   SCViewDescription viewDescription,
						   SCViewDescriptionMap listItemViewDescriptionMap,
						   IBoardListItemControllerFactory listItemFactory,
						   IControllerRequestListener controllerRequestListener) {
		super(view, viewDescription, listItemViewDescriptionMap,
				listItemFactory, controllerRequestListener);
	}

	/**
	 * Runs on the main thread because it creates and shows a dialog.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(final SCEncryptFileStartEvent evt) {
		Ln.d("fc_tmp", "SCBoardController.onEvent() - evt: %s", evt);
		// Reusing the existing dialog keeps repeated start events from stacking several dialogs.
		if(_encryptProgressDialog == null) {
			_encryptProgressDialog = new ProgressDialog(getContext());
		}
		_encryptProgressDialog.setCancelable(true);
		_encryptProgressDialog.setMessage(C2CallSdk.context().getString(R.string.sc_msg_encrypt_file_progress));
        _encryptProgressDialog.show();
	}
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(final SCEncryptFileStopEvent evt) {
		Ln.d("fc_tmp", "SCBoardController.onEvent() - evt: %s", evt);
		// A stop event without a prior start does nothing.
		if(_encryptProgressDialog != null) {
			_encryptProgressDialog.dismiss();
			_encryptProgressDialog = null;
		}
	}

	@Override
	public void setUserId(String id) {
		Ln.d("fc_tmp", "SCBoardController.setUserId() - %s", id);
		// The loader restarts only when the id really changes; setting the same id again,
		// including null to null, leaves it running.
		final boolean reset = !StringExtra2.equalsNullSafe(_id, id);
		if(reset) {
			_id = id;
			// Before the loader exists, the id is only stored, and onCreateLoaderHandler picks it
			// up later.
			if(getLoaderHandler() != null) {
				getLoaderHandler().restart(true, id);
			}
		}
	}

	@Override
	public String getUserId() {
		return _id;
	}
	

	@Override
	public int getFilterMask() {
		return _filterMask;
	}
	
	
	public void setDecorator(IBoardDecorator decorator) {
		_decorator = decorator;
	}
	
	@Override
	public boolean isFilterActive() { 
		// Example: mask 0 with empty search gives false, and mask 0 with search "bob" gives true.
		return (!StringExtra2.isEmpty(getSearchText()) || _filterMask != 0);
	}	
	
	@Override
	public void setFilterMask(int filterMask) {
		// Stored before the loader check so a mask set early is still applied by
		// onCreateLoaderHandler; the decorator runs even when there is no loader.
		_filterMask = filterMask;
		// The mask is logged in binary, so a mask of 5 appears as "101".
		Ln.d("fc_tmp", "SCBoardController.setFilterMask() - mask: %s, userid: %s, loaderHandler: %s", 
				Integer.toString(filterMask, 2),
				_id,
				getLoaderHandler());
		if(getLoaderHandler() != null) {
			getLoaderHandler().setFilterMask(getFilterMask());
			getLoaderHandler().restart();
		}		
		onDecorate();
	}
	
	@Override
	public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
		super.onCreate(activity, dispatcher);
		// Decorating before subscribing means the view reflects the initial filter state before
		// any bus event arrives.
		onDecorate();
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public void onPostCreate() {
		super.onPostCreate();
		// The filter input starts hidden once the view is fully created.
		showFilterInput(false);
	}
	
	@Override
	public synchronized void onDestroy() {
		// Unsubscribing first keeps a late encrypt start event from reopening the dialog while the
		// controller is torn down.
		SCCoreFacade.instance().unsubscribe(this);
		if(_encryptProgressDialog != null) {
			_encryptProgressDialog.dismiss();
			_encryptProgressDialog = null;
		}
		super.onDestroy();
	}
	

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {

	}

	@Override
	public IBoardLoaderHandler<?> onCreateLoaderHandler(
			IListViewProvider listViewProvider,
			ILoaderHandlerContextProvider loaderContextProvider,
			IBoardListItemControllerFactory itemControllerFactory,
			SCViewDescriptionMap viewDescriptionMap) {
		Ln.d("fc_tmp", "SCBoardController.onCreateLoaderHandler()");
		// Built with the current _id and mask, so values set before the loader existed take effect
		// here.
		SCBoardLoaderHandler lh = new SCBoardLoaderHandler(
				loaderContextProvider, 
				listViewProvider, _id,
				viewDescriptionMap, itemControllerFactory);
		lh.setFilterMask(getFilterMask());
		return lh;
	}

	@Override
	public void onSearchQuery(String query) {
		Ln.d("fc_tmp", "SCBoardController.onSearchQuery() - %s / %s", 
				query,
				getLoaderHandler());
		// With no loader yet, the query is dropped and the decorator is not run, unlike
		// setFilterMask.
		if(getLoaderHandler() != null) {
			getLoaderHandler().setFilterQuery(query);
			getLoaderHandler().restart();
			onDecorate();
		}
	}
	
	/**
	 * The decorator receives this controller, so it can read filter state such as
	 * createFilterDescription.
	 */
	protected void onDecorate() {
		if(_decorator != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	public void onButtonSearchClick(View v) {
		
	}

	protected SCChoiceDialog onCreateFilterDialog() {
		return C2CallSdk.dialogFactory().createFilterBoardDialog(this);
	}
	
	@Override
	public void onButtonFilterClick(View v) {
		Ln.d("fc_tmp", "SCBoardController.onButtonFilterClick()");
		SCChoiceDialog dlg = onCreateFilterDialog();
		// The dialog factory may return null, and then nothing is shown.
		if(dlg != null) {
			dlg.show();
		}
	}

	@Override
	public void onButtonClearFilterClick(View v) {
		clearFilter();
	}
	
	@Override
	public void onSearchTextChanged(TextView v, Editable s) {
		onSearchQuery(s.toString());
	}

	@Override
	public void clearFilter() {
		// setFilterMask(0) already restarts the loader and redecorates; after that the query is
		// nulled on the loader and the search field is emptied.
		_filterMask = 0;
		setFilterMask(0);
		getLoaderHandler().setFilterQuery(null);
		setText(getViewHolder().getItemEditSearch(), "");
	}
	
	@Override
	public void clearHistory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Not cancelable, so only the confirm or cancel button closes the dialog.
		builder.setMessage(getContext().getString(R.string.sc_msg_confirm_delete))
				.setCancelable(false)
				.setPositiveButton(getContext().getString(R.string.sc_std_btn_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onClearHistoryConfirm();						
					}
				})
				.setNegativeButton(getContext().getString(R.string.sc_std_btn_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						onClearHistoryCancel();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Collects the ids of the current user's board events, or of all events when no user is set;
	 * any exception yields an empty list, so callers then remove nothing.
	 */
	private List<String> getAllMessageIds() {
		try {
			List<SCBoardEventData> events;
			if(!StringExtra2.isEmpty(getUserId())) {
				events = SCBoardEventData.dao().queryForEq("userid", getUserId());
			} else {
				events = SCBoardEventData.dao().queryForAll();
			}
			List<String> ids = new ArrayList<String>(events.size());
			for(SCBoardEventData evt : events) {
				ids.add(evt.getId());
			}
			Ln.d("fc_tmp", "SCBoardController.getAllMessageIds() - userid: %s, msg-ids: %s", 
					getUserId(),
					Arrays.toString(events.toArray()));
			return ids;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return new ArrayList<String>();
	}
	
	protected void onClearHistoryConfirm() {
		new SimpleAsyncTask<Integer>(getContext()) {

			@Override
			protected Integer doInBackground(Void... args) {
				int result = 0;
				// Without a user, every listed id goes through the service mediator and result
				// stays 0; with a user, the delete handler clears by id and returns its count.
				if(StringExtra2.isEmpty(_id)) {
					List<String> msgIds = getAllMessageIds();
					C2CallServiceMediator.getInstance().removeCallHistory(msgIds);
					C2CallServiceMediator.getInstance().removeMessageHistory(msgIds);
				} else {
					result = BoardDeleteHandler.instance().clearHistory(_id);
				}
				return result;
			}

			@Override
			protected void onSuccess(Integer result) {
				try {
					// In the all-users case, the local board and media tables are also wiped after
					// the background removal; an SQLException skips the loader restart, but the
					// delayed update below is still scheduled.
					if(StringExtra2.isEmpty(_id)) {
						TableUtils.clearTable(SCBoardEventData.dao().getConnectionSource(), SCBoardEventData.class);
						TableUtils.clearTable(SCMediaData.dao().getConnectionSource(), SCMediaData.class);
					}
					getLoaderHandler().restart();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// refresh the board once more after a delay
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The update fires once, 5000 ms later on the timer's own thread, and
						// cancelling here ends that thread after this single run.
						timer.cancel();
						Ln.d("fc_tmp", "SCBoardContrller.onClearHistoryConfirm() - delayed update event fired.");
						SCCoreFacade.instance().updateBoard();
						
					}
				}, 5000L);

			}

			@Override
			protected void onShowSuccess() {
				// Shown when the background task reports success.
				ToastExtra.showToast(getContext(), R.string.sc_msg_chat_history_deleted, Toast.LENGTH_SHORT, Gravity.CENTER);
			}
			

			@Override 
			protected void onShowFailure() {
				// Shown when the background task reports failure.
				ToastExtra.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_SHORT, Gravity.CENTER);
			}

		}.execute();
	}
	
	protected void onClearHistoryCancel() {
		
	}
	
	@Override
	public void showFilterDialog() {
		
	}

	@Override
	public void onButtonPrevClicked(View v) {
		if(getLoaderHandler() != null) {
			// Each tap raises the page limit by 25, for example from 50 to 75, then reloads and
			// hides the button until the next overscroll check.
			getLoaderHandler().incLimit(25);
			getLoaderHandler().restart();
			onListLeavingTop();
		}
	}

	@Override
	protected IBoardViewHolder onCreateViewHolder(View view,
			SCViewDescription viewDescription) {
		return new SCBoardViewHolder(view, viewDescription);
	}

	@Override
	protected void onBindViewHolder(IBoardViewHolder viewHolder) {
		super.onBindViewHolder(viewHolder);
		onBindButtonPrev(viewHolder);
	}

	private void onBindButtonPrev(IBoardViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonPrev(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonPrevClicked(v);				
			}
		}); 
	}
	
	protected boolean enableOverscroll() {
		return _enableOverscroll;
	}
	
	public void setEnableOverscroll(boolean enabled) {
		_enableOverscroll =  enabled;
	}
	
	@Override
	protected void onListLeavingTop() {
		// Scrolling away from the top hides the "previous" button.
		setVisibility(getViewHolder().getItemButtonPrev(), false);
	}
	
	@Override
	protected synchronized void onListOverscroll() {
		// When disabled, no count check is made and the button keeps its current visibility.
		if(!enableOverscroll())
			return;

		if(_checkPrevEventsTask != null) {
			_checkPrevEventsTask.cancel(true);
			_checkPrevEventsTask = null;
		}

		final IBoardLoaderHandler<?> loaderHandler = getLoaderHandler();
		final AbsListView list = getViewHolder().getItemList();
		// Assumes the list's adapter is a CursorAdapter; with no list the adapter is null and the
		// check below is skipped.
		final CursorAdapter adapter = list != null ? (CursorAdapter) list.getAdapter() : null;
		
		if(list != null && adapter != null && loaderHandler != null) {
			// Example: 120 matching events with 50 in the cursor means more exist and the button
			// is shown; 50 and 50 hides it.
			final long eventCount = loaderHandler.getNoLimitResultCount();
			final long listCount = adapter.getCursor().getCount();
			
			boolean hasMoreEvents = eventCount > listCount;
			Ln.d("fc_tmp", "SCBoardController.onListOverscroll() - eventCount: %d, listCount: %d -> %b", 
					eventCount, 
					listCount, hasMoreEvents);
			if(hasMoreEvents) {
				onLoadPreviousEvents();
			} else {
				setVisibility(getViewHolder().getItemButtonPrev(), false);
			}
			
		}
	}
	
	protected void onLoadPreviousEvents() {
		// By default this only reveals the button, and older events load when it is tapped through
		// onButtonPrevClicked.
		setVisibility(getViewHolder().getItemButtonPrev(), true);
	}
	
	@Override
	public String createFilterDescription() {
		StringBuilder sb = new StringBuilder();
		// Output is the label, a space, the filter names joined by commas, then the quoted query;
		// with only a query "hi", no comma comes before "hi" because first is still true.
		sb.append(getContext().getString(R.string.sc_filter_label_filter)).append(" ");
		boolean first = true;
		for(String part : getFilterStringParts()) {
			if(!first) {
				sb.append(",");
			}
			first = false;
			sb.append(part);
		}	
		String query = getSearchText();
		if(!StringExtra2.isEmpty(query)) {
			if(!first) {
				sb.append(",");
			}
			sb.append("\"").append(query).append("\"");
		}
		return sb.toString();
	}
	
	
	/**
	 * Names are added in a fixed order (audio, calls, images, locations, messages, missed, videos)
	 * whatever the bit positions are; a mask of 0 yields an empty list.
	 */
	public List<String> getFilterStringParts() {
		List<String> list = new ArrayList<String>();
		// single bits of the board filter mask
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_AUDIO)) {
			list.add(getContext().getString(R.string.sc_filter_board_audio_name));
		}
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_CALLS)) {
			list.add(getContext().getString(R.string.sc_filter_board_calls_name));
		}
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_IMAGES)) {
			list.add(getContext().getString(R.string.sc_filter_board_images_name));
		}
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_LOCATIONS)) {
			list.add(getContext().getString(R.string.sc_filter_board_locations_name));
		}
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_MESSAGES)) {
			list.add(getContext().getString(R.string.sc_filter_board_messages_name));
		}
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_MISSED)) {
			list.add(getContext().getString(R.string.sc_filter_board_missed_name));
		}
		if(BitFlags.hasFlag(_filterMask, SCBoardFilterFactory.FLAG_FILTER_VIDEOS)) {
			list.add(getContext().getString(R.string.sc_filter_board_videos_name));
		}
		return list;
	}
	
	private boolean isSecureMessageEnabled() {
		// Reads the last sticky value from the core bus; no sticky event counts as disabled.
		final SCEnableSecureMessageEvent stickyEvent = SCCoreFacade.instance().getStickyEvent(SCEnableSecureMessageEvent.class);
		Ln.d("fc_tmp", "RetryRunnable.run() - stickyEvent: %s", stickyEvent);
		return stickyEvent != null && stickyEvent.getValue();
	}
}
