/*
 * Drives the board message loader for a list screen: it keeps filter settings and a row limit,
 * restarts the loader on data changes, and hands finished results to subclasses. onCreate
 * registers a change observer on the board and missed-call DAOs, initialises the loader and
 * subscribes to the event bus; onDestroy undoes each of these and destroys the loader. An observed
 * change or a database invalidation calls restart, which posts the actual restart onto the
 * handler. onLoadFinished records the loader's unlimited count before passing the data to
 * onMessagesLoadFinished.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Handler;
import android.widget.AbsListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.events2.HandlerObserver;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.adapter.SCBoardCursorAdapter;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory;
import com.belmevia.sdk.pub.gui.core.loader.SCBoardLoader;
import com.belmevia.sdk.pub.util.IListViewProvider;

import java.util.Observable;

public abstract class SCBaseBoardLoaderHandler<L> extends SCBaseLoaderHandler<L> implements IBoardLoaderHandler<L> {
	
	/**
	 * Page size for the board list; incLimit grows it, for example from 25 to 50 with an increment
	 * of 25.
	 */
	protected int _limit = 25;
	/**
	 * Total matching rows ignoring the limit, copied from SCBoardLoader.getCachedCount on each
	 * finished load for this loader id.
	 */
	protected long _noLimitResultCount = 0l;
	protected int _filterMask;
	protected String _filterQuery;	
	protected String _filterUserid;
	protected final IListViewProvider _listViewProvider;
	protected final SCViewDescriptionMap _viewDescriptions;
	protected final IBoardListItemControllerFactory _itemControllerFactory;
	protected static final String[] PROJECTION = SCBoardEventData.PROJECTION_ALL;
	/**
	 * Cleared in onDestroy; getLoaderActivity then yields null, so later restarts return early.
	 */
	protected ILoaderHandlerContextProvider _controller;

	
	/**
	 * One observer instance is shared by both DAOs, so a change in either one restarts the same
	 * loader.
	 */
	private final DataChangeObserver _boardObserver = new DataChangeObserver();
    final protected Handler _handler = new Handler();

    public SCBaseBoardLoaderHandler(
			ILoaderHandlerContextProvider controller, 
			IListViewProvider listViewProvider,
			String filterUserid,
			SCViewDescriptionMap viewDescriptions,
			IBoardListItemControllerFactory itemControllerFactory
			) {
		// Every instance uses the same board loader id, so handlers sharing a loader manager
		// address the same loader.
		setLoaderId(LOADER_BOARD_MESSAGES);
		_controller = controller;
		_filterUserid = filterUserid;
		_listViewProvider = listViewProvider;
		_viewDescriptions = viewDescriptions;
		_itemControllerFactory = itemControllerFactory;
	}
	
	
	public IBoardListItemControllerFactory getItemControllerFactory() {
		return _itemControllerFactory;
	}
	
	public SCViewDescriptionMap getViewDescriptions() {
		return _viewDescriptions;
	}

	protected ILoaderHandlerContext getLoaderActivity() {
		return _controller != null ? _controller.getLoaderActivity() : null;
	}
	
	protected Context getContext(){
		ILoaderHandlerContext ctx = getLoaderActivity();
		return ctx != null ? ctx.getLoaderContext() : null;
	}

	private ObservableDao<SCBoardEventData, String> getBoardDao(){
		return SCBoardEventData.dao();
	}
			
	@Override
	public void setFilterQuery(String filterQuery){
		this._filterQuery = filterQuery;
	}

	@Override
	public void setFilterMask(int mask) {
		_filterMask = mask;
	}
	
	@Override
	public void setFilterUserId(String userid) {
		this._filterUserid = userid;
	}


	@Override
	public void setLimit(int limit) {
		_limit = limit;
	}

	@Override
	public int getLimit() {
		return _limit;
	}
	
	@Override
	public void incLimit(int inc) {
		_limit += inc;
	}

	@Override
	public synchronized void restart() {
		// Restarts without touching the user filter.
		restart(false, null);
	}
	
	@Override
	public synchronized void restart(boolean filter, String userid) {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.restart() - loaderId: %d, updateUserFilter: %b (%s) - limit: %d", getLoaderId(), filter, userid, _limit);
		// The stored user id is replaced only when filter is true, and then even by null.
		if(filter){
			_filterUserid = userid;
		}

		// This early check avoids posting work when no loader manager is reachable.
		if(getLoaderActivity() == null || getLoaderActivity().getLoaderManager() == null){
			Ln.w("fc_tmp", "* * * Warning: SCBaseBoardLoaderHandler.restart() - unable to get LoaderManager from: %s", getLoaderActivity());
			return;
		}

		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again because the context may be gone by the time the runnable runs, for
				// example after onDestroy cleared _controller.
				if(getLoaderActivity() == null || getLoaderActivity().getLoaderManager() == null){
					Ln.w("fc_tmp", "* * * Warning: SCBaseBoardLoaderHandler.run() - unable to get LoaderManager for activity: %s", getLoaderActivity());
					return;
				}

				Loader<L> loader = (Loader<L>) getLoaderActivity().getLoaderManager().getLoader(getLoaderId());
				Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.run() - loader: %s", loader);

				if (loader != null) {
					// restart loader
                    if(loader.isStarted()){
                        // A started loader is replaced through restartLoader, which has the
                        // callbacks create a fresh one; a stopped loader is only force-loaded as
                        // it is.
                        loader = (Loader<L>) getLoaderActivity().getLoaderManager().restartLoader(getLoaderId(), null, SCBaseBoardLoaderHandler.this);
					}
					loader.forceLoad();
				} else {
					// No loader exists yet, so restartLoader creates one through this handler's
					// callbacks.
					loader = (Loader<L>) getLoaderActivity().getLoaderManager().restartLoader(getLoaderId(), null, SCBaseBoardLoaderHandler.this);
				}
				Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.restart() - done. loader: %s", loader);
			}
		});

	}


	public Context getLoaderContext() {
		return _controller.getLoaderActivity().getLoaderContext();
	}

	@Override
	public long getNoLimitResultCount() {
		return _noLimitResultCount;
	}
	
	@Override
	public String getFilterUserid(){
		return _filterUserid;
	}
	
	@Override
	public String getFilterQuery(){
		return _filterQuery;
	}
	
	@Override
	public int getFilterMask(){
		return _filterMask;
	}

	@Override
	public void onCreate() {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onCreate() - this: %s", this);
		// Observers are registered before the loader is initialised, so changes during the first
		// load already trigger a restart.
		getBoardDao().addObserver(_boardObserver);
        SCMissedCallLookupData.dao().addObserver(_boardObserver);
		initLoaderHandler(this, getLoaderActivity(), getLoaderId());
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public void onDestroy() {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onDestroy() - this: %s", this);
		SCCoreFacade.instance().unsubscribe(this);
		getBoardDao().deleteObserver(_boardObserver);
        SCMissedCallLookupData.dao().deleteObserver(_boardObserver);
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onDestroy() - loader: %s", _controller.getLoaderActivity().getLoaderManager().getLoader(getLoaderId()));
		// destroyLoader resets the loader, which for SCDaoLoader closes its cursor.
		_controller.getLoaderActivity().getLoaderManager().destroyLoader(getLoaderId());
		_controller = null;	
	}
	
	@SCEventCallback
	protected void onEvent(SCDatabaseInvalidatedEvent evt){
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onEvent() - evt: %s", evt);
		// Each invalidation adds the observers to both DAOs again, then restarts the loader with
		// the current settings.
		getBoardDao().addObserver(_boardObserver);
        SCMissedCallLookupData.dao().addObserver(_boardObserver);
		restart();
	}

	@Override
	public void onLoaderReset(Loader<L> loader) {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onLoaderReset() - loader: %s", loader);
	}

	@Override
	public void onLoadFinished(Loader<L> loader, L data) {
		Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onLoadFinished() - loader: %s, this id: %d", loader, getLoaderId());
		// Loads from other ids are only logged; the superclass is called in either case.
		if(loader.getId() == getLoaderId()) {
			// The count is read before onMessagesLoadFinished runs, so subclasses see the count
			// that belongs to this same load.
			_noLimitResultCount = ((SCBoardLoader) loader).getCachedCount();
			onMessagesLoadFinished(data);
		}
		else{
			Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onLoadFinished() - not for us: %d / %d", loader.getId(), getLoaderId());
		}
		super.onLoadFinished(loader, data);

	}

    protected IBaseFilter<SCBoardEventData, String> onCreateFilter(String userId, String query, int filterMask) {
        return SCBoardFilterFactory.create(_filterUserid, query, filterMask);
    }

	/**
	 * Called only for loads whose id matches this handler, after _noLimitResultCount has been
	 * updated.
	 */
	protected abstract void onMessagesLoadFinished(L data);

    /**
     * Created with _handler; any exception thrown by restart is printed rather than passed back to
     * the notifying DAO.
     */
    protected class DataChangeObserver extends HandlerObserver {

        public DataChangeObserver() {
            super(_handler);
        }

        @Override
        protected void onUpdate(Observable observable, Object data) {
            Ln.d("fc_tmp", "SCBaseBoardLoaderHandler.onChange() - this: %s, loaderid: %d", this, getLoaderId());
            try{
                restart();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	@Override
	public AbsListView getListView() {
		// Returns null when no list view provider was given.
		return _listViewProvider != null ? _listViewProvider.getListView() : null;
	}

    /**
     * Builds the board cursor adapter with the board list header layout and the default
     * decorators. It reads _controller, so it must run before onDestroy.
     */
    protected SCBaseControllerCursorAdapter<SCBoardEventData, IBoardListItemBaseController<? extends IBoardListItemBaseViewHolder>, IBoardListItemControllerFactory, IDecorator<IBoardListItemBaseController<?>>> onCreateAapder(
			Cursor cursor,
			IBoardListItemControllerFactory controllerFactory,
			SCViewDescriptionMap viewDescriptions) {
		return new SCBoardCursorAdapter(
                _controller.getLoaderActivity().getLoaderContext(),
                cursor,
				R.layout.sc_board_list_header,
				R.id.list_header_title,
                controllerFactory,
				viewDescriptions,
				SCBoardCursorAdapter.DEFAULT_DECORATOR_MAP,
				0);
	}
}
