/*
 * Keeps a friend list bound to an Android LoaderManager loader whose id is given at construction.
 * onCreate subscribes this instance to the core facade, registers a data change observer on the
 * friend DAO and starts or restarts the loader; onDestroy undoes all three and drops the context
 * provider, so any later restart returns early. restart and database invalidation events post the
 * reload onto a Handler. Each finished load with the matching id goes first to the subclass hook
 * onContactsLoadFinished and then to the base class list re-layout. The filter query and mask are
 * only stored here for subclasses.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Handler;
import android.widget.AbsListView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCDatabaseInvalidatedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.core.loader.SCLoaderDataChangeObserver;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;

public abstract class SCBaseFriendLoaderHandler<L> extends SCBaseLoaderHandler<L> implements IFriendLoaderHandler<L>{

    // - private/protected members  ------------------------------
    private ILoaderHandlerContextProvider _contextProvider;
    /**
     * A Handler built without a Looper argument binds to the Looper of the constructing thread, so
     * this object must be created on a Looper thread (normally the UI thread), and restart's
     * posted work runs on that thread.
     */
    private final Handler _handler = new Handler();
    /**
     * Built once in the constructor, added to the DAO in onCreate and onEvent, and removed in
     * onDestroy.
     */
    private final SCLoaderDataChangeObserver _friendObserver;
    private final IFriendListItemControllerFactory _itemControllerFactory;
    private final SCViewDescription _viewDescription;
    private final IListViewProvider _listViewProvider;
    /**
     * Query and mask are only kept for the getters and setters; nothing in this class applies
     * them, and they stay null and 0 until set.
     */
    private String _filterQuery;
    private int _filterMask;

    // - construction  -------------------------------------------
    public SCBaseFriendLoaderHandler(ILoaderHandlerContextProvider contextProvider, 
            IListViewProvider listViewProvider,
            IFriendListItemControllerFactory itemMediatorFactory,
            SCViewDescription viewDescription,
            int loaderId){
        Ln.d("fc_tmp", "SCBaseFriendLoaderHandler() - contextProvider: %s", contextProvider);
        _contextProvider = contextProvider;
        _itemControllerFactory = itemMediatorFactory;
        _listViewProvider = listViewProvider;
        _viewDescription = viewDescription;
        // The id must be set before the observer is built, because the observer receives it and
        // onCreate, restart and onLoadFinished all read getLoaderId().
        setLoaderId(loaderId);

        // getLoaderActivity() is read at construction time, so the observer gets null if the
        // provider is null or has no activity yet.
        _friendObserver = new SCLoaderDataChangeObserver(getLoaderActivity(), this, loaderId, _handler);
    }

    /**
     * Returns null after onDestroy has cleared the provider; restart and its posted runnable rely
     * on this null to stop.
     */
    protected ILoaderHandlerContext getLoaderActivity(){
        return _contextProvider != null ? _contextProvider.getLoaderActivity() : null;
    }

    protected Context getContext(){
        ILoaderHandlerContext activity = getLoaderActivity();
        return activity != null ? activity.getLoaderContext() : null;
    }

    // - public methods  -----------------------------------------
    @Override
    public String getFilterQuery() {
        return _filterQuery;
    }

    @Override
    public int getFilterMask() {
        return _filterMask;
    }

    @Override
    public void setFilterMask(int filterMask) {
        _filterMask = filterMask;
    }

    @Override
    public void setFilterQuery(String filterQuery) {
        _filterQuery = filterQuery;
    }

    @Override
    public void onCreate() {
        Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.onCreate() - dao: %s, this: %s", SCFriendData.dao(), this);
        // Registers this instance with the core facade; onEvent below is the annotated callback
        // for database invalidation events.
        SCCoreFacade.instance().subscribe(this);

        SCFriendData.dao().addObserver(_friendObserver);

        // Needs a non-null loader activity, because initLoaderHandler reads its LoaderManager
        // directly.
        initLoaderHandler(this, getLoaderActivity(), getLoaderId());
    }

    @Override
    public void onDestroy() {
        Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.onDestroy() - %s", this);
        SCCoreFacade.instance().unsubscribe(this);
        getFriendDao().deleteObserver(_friendObserver);

        // Precondition: the provider must still yield an activity here. The loader is destroyed
        // before the provider is cleared, because after the next line getLoaderActivity() returns
        // null.
        getLoaderActivity().getLoaderManager().destroyLoader(getLoaderId());
        _contextProvider = null;        
    }

    @SCEventCallback
    protected void onEvent(SCDatabaseInvalidatedEvent evt){
        Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.onEvent() - evt: %s", evt);
        // Registers the observer with whatever DAO SCFriendData.dao() returns at this point, then
        // reloads through restart.
        SCFriendData.dao().addObserver(_friendObserver);
        restart();        
    }

    @Override
    public synchronized void restart() {
        Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.restart() - %s / %s / %s",
                this,
                getLoaderActivity(),
                getLoaderActivity() != null ? getLoaderActivity().getLoaderManager() : null);

        // Once onDestroy has run, the provider is null, so restart does nothing.
        if(getLoaderActivity() == null || getLoaderActivity().getLoaderManager() == null){
            Ln.w("fc_tmp", "* * * Warning: SCBaseFriendLoaderHandler.restart() - invalid state. Activity: %s, LoaderManager: %s",
                    getLoaderActivity(),
                    getLoaderActivity() != null ? getLoaderActivity().getLoaderManager() : null);
            return;
        }
        
        // The state is checked again inside run because onDestroy may clear the provider between
        // posting and running. Trace: an existing started loader is replaced by restartLoader and
        // the new one is force-loaded; an existing stopped loader is only force-loaded; with no
        // loader, restartLoader creates one.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if(getLoaderActivity() != null && getLoaderActivity().getLoaderManager() != null){
                    final LoaderManager mgr = getLoaderActivity().getLoaderManager();
                    Loader<L> loader = mgr.getLoader(getLoaderId());
                    Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.run() - loader: %s", loader);
                    if(loader != null){
                        if(loader.isStarted()){
                            loader = mgr.restartLoader(getLoaderId(), null, SCBaseFriendLoaderHandler.this);
                        }
                        loader.forceLoad();
                        
                    }
                    else{
                        loader = mgr.restartLoader(getLoaderId(), null, SCBaseFriendLoaderHandler.this);
                    }

                    Ln.d("fc_tmp", "SCBaseFriendLoaderHandler.restart() - done. loader: %s", loader);
                }
                else{
                    Ln.w("fc_tmp", "* * * Warning: SCBaseFriendLoaderHandler.run() - unable to get LoaderManager for activity: %s",
                            getLoaderActivity());
                }
            }
        });

    }

    @Override
    public void onLoadFinished(final Loader<L> loader, final L data) {
        // Null data skips both the subclass hook and the base list re-layout.
        if(data == null){
            Ln.e("fc_db", "* * * Error - SCBaseFriendLoaderHandler.onLoadFinished() - cursor is null!");
            return;
        }

        Ln.d("fc_db", "SCBaseFriendLoaderHandler.onLoadFinished() - loader id: %d", loader.getId());
        if(loader.getId() == getLoaderId()){
            // Exceptions from the subclass hook are caught so that super.onLoadFinished still
            // runs.
            try{
                onContactsLoadFinished(data, getItemControllerFactory());
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }

        super.onLoadFinished(loader, data);

        Ln.d("fc_db", "SCBaseFriendLoaderHandler.onLoadFinished() - done.");
    }

    @Override
    public AbsListView getListView() {
        IListViewProvider provider = getListViewProvider();
        return provider != null ? provider.getListView() : null;
    }

    /**
     * Builds the filter from its arguments, not from the stored query and mask; subclasses may
     * override it.
     */
    protected IBaseFilter<SCFriendData, String> onCreateFilter(String query, int filterMask){
        return SCFriendFilterFactory.create(query, filterMask);
    }

    /**
     * Receives each non-null result of this handler's loader together with the item controller
     * factory from the constructor.
     */
    protected abstract void onContactsLoadFinished(L data, IFriendListItemControllerFactory listItemMediatorFactory);

    // - protected methods  --------------------------------------
    protected ILoaderHandlerContextProvider getContextProvider(){
        return _contextProvider;
    }

    protected IFriendListItemControllerFactory getItemControllerFactory() {
        return _itemControllerFactory;
    }

    protected SCViewDescription getItemViewDescription() {
        return _viewDescription;
    }

    protected IListViewProvider getListViewProvider() {
        return _listViewProvider;
    }

    // - private methodes  --------------------------------------
    private ObservableDao<SCFriendData, String> getFriendDao(){
        // Fetched fresh on every call, so onDestroy removes the observer from the DAO that
        // SCFriendData.dao() returns at that time.
        return SCFriendData.dao();
    }

}
