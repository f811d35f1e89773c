/*
 * Binds a group member list to the loader with the fixed id LOADER_GROUP_MEMBERS. onCreate
 * registers a DataChangeObserver on a friend DAO that is fetched lazily from DatabaseHelper, then
 * starts the loader. On each DAO change the observer forces the existing loader to reload, while
 * restart destroys the loader and recreates it on the Handler. Finished loads go to the subclass
 * hook onContactsLoadFinished and then to the base list re-layout. The class also holds the group,
 * whose members can fill a selection, and two list modes that are only stored and returned here.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.HandlerObserver;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;

import java.util.Observable;

public abstract class SCBaseGroupDetailLoaderHandler<L> extends SCBaseLoaderHandler<L> implements IGroupDetailLoaderHandler<L>{

    // - private/protected members  ------------------------------
    private ILoaderHandlerContextProvider _contextProvider;
    /**
     * Cached by getFriendDao, so onDestroy's deleteObserver works on the same DAO instance that
     * onCreate's addObserver used.
     */
    private ObservableDao<SCFriendData, String> _friendDao;
    /**
     * Bound to the constructing thread's Looper; restart's posted runnable runs there, and the
     * observer receives the same Handler.
     */
    private final Handler _handler = new Handler();
    private final DataChangeObserver _friendObserver;
    private final IGroupMemberListItemControllerFactory _itemControllerFactory;
    private final SCViewDescription _viewDescription;
    private final IListViewProvider _listViewProvider;
    /**
     * Both modes start as Normal and change only through their setters; nothing in this class
     * reads them itself.
     */
    private SCListModus _modus = SCListModus.Normal;
    private SCListModus _lastModus = _modus;
    private SCFriendGroup _group;

    // - construction  -------------------------------------------
    public SCBaseGroupDetailLoaderHandler(final SCFriendGroup group, final ILoaderHandlerContextProvider contextProvider, 
            final IListViewProvider listViewProvider,
            final IGroupMemberListItemControllerFactory itemMediatorFactory,
            final SCViewDescription viewDescription){
        Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler() - contextProvider: %s", contextProvider);
        _contextProvider = contextProvider;
        _itemControllerFactory = itemMediatorFactory;
        _listViewProvider = listViewProvider;
        _viewDescription = viewDescription;
        _friendObserver = new DataChangeObserver(_handler);
        _group = group;
    }

    protected ILoaderHandlerContext getLoaderActivity(){
        return _contextProvider != null ? _contextProvider.getLoaderActivity() : null;
    }

    protected Context getContext(){
        ILoaderHandlerContext activity = getLoaderActivity();
        return activity != null ? activity.getLoaderContext() : null;
    }

    // - public methods  -----------------------------------------
    public void setListModus(SCListModus modus){
        _modus = modus;
    }

    public void setGroup(SCFriendGroup group){
        _group = group;
    }

    @Override
    public void onCreate() {
        // The first getFriendDao call needs getContext() to be non-null, so the provider must
        // already yield an activity when onCreate runs.
        getFriendDao().addObserver(_friendObserver);
        initLoaderHandler(this, getLoaderActivity(), LOADER_GROUP_MEMBERS);
    }

    @Override
    public void onDestroy() {
        getFriendDao().deleteObserver(_friendObserver);
        // Precondition: the activity is still available here; the loader is destroyed before the
        // provider is cleared.
        getLoaderActivity().getLoaderManager().destroyLoader(LOADER_GROUP_MEMBERS);

        _contextProvider = null;        
    }

    protected abstract void onContactsLoadFinished(L data, IGroupMemberListItemControllerFactory listItemMediatorFactory);

    protected void addGroupMembersToSelection(final String selectionKey){
        // A null group throws before the selection is touched, so the old selection stays intact.
        if(_group == null){
            throw new IllegalStateException("group must not be null!");
        }

        // Clearing first makes the selection equal to the group's members afterwards; a group with
        // no members leaves it empty. Example: selection {a, x} and members [a, b] give {a, b}.
        SCSelectionManager.instance().clear(selectionKey);
        for(String member : _group.getMembers()){
            Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler.addGroupMembersToSelection() - %s", member);
            SCSelectionManager.instance().addToSelection(selectionKey, member);
        }
    }

    @Override
    public synchronized void restart(){
        if(getLoaderActivity() == null || getLoaderActivity().getLoaderManager() == null){
            return;
        }
        
        final LoaderManager mgr = getLoaderActivity().getLoaderManager();
        // The loader is destroyed right away, and the new one is created later on the Handler's
        // thread.
        mgr.destroyLoader(LOADER_GROUP_MEMBERS);

        _handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(getLoaderActivity() != null && getLoaderActivity().getLoaderManager() != null){
                        // restartLoader returns the newly created loader, and forceLoad starts its
                        // load at once; any exception is printed instead of propagating out of the
                        // Handler callback.
                        _contextProvider.getLoaderActivity().getLoaderManager().restartLoader(SCBaseLoaderHandler.LOADER_GROUP_MEMBERS, null, SCBaseGroupDetailLoaderHandler.this).forceLoad();
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onLoadFinished(final Loader<L> loader, final L data) {
        if(data == null){
            Ln.e("fc_db", "* * * Error - SCBaseGroupDetailLoaderHandler.onLoadFinished() - data is null!");
            return;
        }

        Ln.d("fc_db", "SCBaseGroupDetailLoaderHandler.onLoadFinished() - loader id: %d", loader.getId());
        // Only LOADER_GROUP_MEMBERS reaches the subclass hook; every non-null result still goes on
        // to super.onLoadFinished.
        switch(loader.getId()){
        case LOADER_GROUP_MEMBERS:
            onContactsLoadFinished(data, getItemMediatorFactory());
            break;
        }

        super.onLoadFinished(loader, data);

        Ln.d("fc_db", "SCBaseGroupDetailLoaderHandler.onLoadFinished() - done.");
    }

    // - protected methods  --------------------------------------
    protected ILoaderHandlerContextProvider getContextProvider(){
        return _contextProvider;
    }

    protected IGroupMemberListItemControllerFactory getItemMediatorFactory() {
        return _itemControllerFactory;
    }

    protected SCViewDescription getItemViewDescription() {
        return _viewDescription;
    }

    protected IListViewProvider getListViewProvider() {
        return _listViewProvider;
    }

    public SCListModus getLastModus() {
        return _lastModus;
    }

    public void setLastModus(SCListModus modus) {
        _lastModus = modus;
    }
    
    // - private methodes  --------------------------------------
    private ObservableDao<SCFriendData, String> getFriendDao(){
        // Lazy: the first call needs a non-null context; later calls return the cached DAO even
        // after the provider is gone.
        if(_friendDao == null){
            _friendDao = DatabaseHelper.getObservableDao(getContext(), SCFriendData.class);
        }
        return _friendDao;

    }

    @Override
    public AbsListView getListView() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        final IListViewProvider provider = _listViewProvider;
        if(provider == null){
            return null;
        }
        return provider.getListView();
    }

    /**
     * Returns the list's CursorAdapter, also when it is wrapped by a WrapperListAdapter, or null.
     */
    protected ListAdapter getListAdapter(){
        ListAdapter result = null;

        final IListViewProvider provider = _listViewProvider;
        if(provider == null){
            return null;
        }
        final AbsListView list = provider.getListView();
        if(list == null){
            return null;
        }

        final ListAdapter adapter = list.getAdapter();
        if(adapter == null){
            return null;
        }

        // A direct CursorAdapter is returned as is. A WrapperListAdapter is unwrapped only one
        // level, and only a CursorAdapter inside it is returned. Any other adapter gives null.
        if(adapter instanceof CursorAdapter){
            result = (CursorAdapter)adapter;
        }
        else if(adapter instanceof WrapperListAdapter){
            ListAdapter wrapped = ((WrapperListAdapter)adapter).getWrappedAdapter();

            if(wrapped == null){
                return result;
            }
            else if(wrapped instanceof CursorAdapter){
                result = (CursorAdapter)wrapped;
            }

        }
        return result;
    }

    protected SCListModus getModus(){
        return _modus;
    }

    protected void setModus(SCListModus modus){
        _modus = modus;
    }

    protected IGroupMemberListItemControllerFactory getItemControllerFactory() {
        return _itemControllerFactory;
    }

    protected SCViewDescription getViewDescription() {
        return _viewDescription;
    }

    protected void setContextProvider(ILoaderHandlerContextProvider contextProvider) {
        _contextProvider = contextProvider;
    }

    protected SCFriendGroup getGroup(){
        return _group;
    }

    // - inner classes  ------------------------------------------
    protected class DataChangeObserver extends HandlerObserver {

        public DataChangeObserver(Handler handler) {
            super(handler);
        }

        /**
         * Forces a reload of the existing group member loader. A missing provider, activity,
         * manager or loader throws inside the try, and the exception is only printed.
         */
        @Override
        protected void onUpdate(Observable observable, Object data) {
            Ln.d("fc_db", "SCGroupDetailLoaderHandler.onChange()");
            try{
                // These calls dereference the provider chain, so a cleared provider fails here and
                // ends in the catch.
                Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler() - _contextProvider: %s", getContextProvider());
                Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler() - getLoaderActivity(): %s", getContextProvider().getLoaderActivity());
                Ln.d("fc_tmp", "SCBaseGroupDetailLoaderHandler() - getLoaderManager() %s", getContextProvider().getLoaderActivity().getLoaderManager());

                getLoaderActivity().getLoaderManager().getLoader(LOADER_GROUP_MEMBERS).forceLoad();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

    }

}
