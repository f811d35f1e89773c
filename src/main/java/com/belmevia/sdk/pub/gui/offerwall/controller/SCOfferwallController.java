/*
 * Drives an offer list screen. onCreate builds an ArrayAdapter of offers and registers for change
 * events from the shared meta offer provider; onDestroy unregisters. Each change notification is
 * posted to the handler and refills the adapter under the controller's monitor, which onDestroy
 * also holds. onResume calls refresh, which reloads offers on a background thread when the
 * throttle allows and toggles a status text through the handler.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.offers.MetaOfferProvider;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferThrottle;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.data.IItemsChangedListener;
import com.belmevia.sdk.pub.data.IItemsProvider;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.adapter.SCOfferwallAdapter;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;

import java.util.Map;

public class SCOfferwallController extends SCBaseController<IOfferwallViewHolder> implements
        IItemsChangedListener<String, Offer>, IOfferwallController {
    private int _itemLayout;
    private SCViewDescription _itemViewDescriprtion;
    private IOfferwallItemControllerFactory _itemControllerFactory;
    private ArrayAdapter<Offer> _listAdapter;

    /**
     * This constructor leaves the item layout at 0 and the item description and factory null.
     * onCreate passes them to the adapter, so initItemController has to be called before onCreate.
     */
    public SCOfferwallController(View view, SCViewDescription viewDescription) {
        super(view, viewDescription);
    }

    public SCOfferwallController(View view, SCViewDescription viewDescription, int itemLayout, SCViewDescription itemViewDescription, IOfferwallItemControllerFactory itemControllerFactory) {
        super(view, viewDescription);
        initItemController(itemLayout, itemViewDescription, itemControllerFactory);
    }

    @Override
    public void initItemController(int itemLayout, SCViewDescription itemViewDescription, IOfferwallItemControllerFactory itemControllerFactory) {
        _itemLayout = itemLayout;
        _itemViewDescriprtion = itemViewDescription;
        _itemControllerFactory = itemControllerFactory;

    }

    private AbsListView getListView() {
        return  getViewHolder() != null ? getViewHolder().getItemList() : null ;
    }

    @Override
    public void onCreate(Activity activity, SCActivityResultDispatcher dispatcher) {
        // _listAdapter is assigned before super.onCreate and before listener registration, so
        // later bindListView and onRefresh calls find it set.
        ListAdapter adapter =  onCreateListAdapter(activity, getItemLayout(), getItemViewDescription(), getItemControllerFactory());
        // A subclass override that returns any other ListAdapter fails here. The element type
        // cannot be checked at runtime, so any ArrayAdapter passes.
        if(!(adapter instanceof ArrayAdapter)) {
            throw new IllegalStateException("SCOfferwallController.onCreateListadapter() must return an Adapter " +
                    "of type ArrayAdapter<IOffer>");
        }
        _listAdapter = (ArrayAdapter<Offer>)adapter;

        super.onCreate(activity, dispatcher);
        ServiceAccessors.getMetaOfferProvider().addItemsChangedListener(this);
    }

    @Override
    public synchronized void onDestroy() {
        ServiceAccessors.getMetaOfferProvider().removeItemsChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public int getItemLayout() {
        return _itemLayout;
    }

    @Override
    public SCViewDescription getItemViewDescription() {
        return _itemViewDescriprtion;
    }

    @Override
    public IOfferwallItemControllerFactory getItemControllerFactory() {
        return _itemControllerFactory;
    }

    /**
     * The parameters are ignored; the holder is built from getView() and getViewDescription()
     * instead.
     */
    @Override
    protected IOfferwallViewHolder onCreateViewHolder(View view, SCViewDescription viewDescription) {
        return new SCOfferwallViewHolder(getView(), getViewDescription());
    }

    @Override
    public ListAdapter onCreateListAdapter(Activity activity, int layoutId, SCViewDescription viewDescription, IOfferwallItemControllerFactory itemControllerFactory) {
        return new SCOfferwallAdapter(activity, layoutId, viewDescription, itemControllerFactory);
    }

    @Override
    protected void onBindViewHolder(IOfferwallViewHolder holder) {
        bindListView(holder);
    }

    /**
     * The stateHolder argument is not used. When the holder has no list view, the adapter simply
     * stays unbound.
     */
    private void bindListView(IOfferwallViewHolder stateHolder) {
        AbsListView listView = getListView();
        if(listView != null) {
            listView.setAdapter(_listAdapter);
        }
    }

    @Override
    public void refresh() {
        Ln.d("fc_offerwall", "SCOfferwallController.asyncReloadOfferwall()");

        if(!OfferThrottle.getInstance().isEnabled()) {
            Ln.d("fc_offerwall", "SCOfferwallController.asyncReloadOfferwall() - offerwall is up-to-date -> do not reload!");
            onShowStatusText(false);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                    try {
                        onShowStatusText(true);
                        if(MetaOfferProvider.getInstance().reload()) {
                            onShowStatusText(false);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
            }
        }.start();

    }

    /**
     * Posting to the handler lets the reload thread call this while the visibility change runs on
     * the handler's thread.
     */
    protected void onShowStatusText(final boolean show) {
        Ln.d("fc_tmp", "SCOfferwallController.show(%b) - %s", show, getViewHolder().getItemTextStatus());
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                setVisibility(getViewHolder().getItemTextStatus(), show);
            }
        });
    }

    @Override
    public void onRefresh(Map<String, Offer> items) {
        if (_listAdapter == null) {
            throw new IllegalStateException("ListAdapter must not be null!");
        }

        if (items != null) {
            Ln.d("fc_tmp", "SCOfferwallController.onRefresh() - items: %d", items.size());
            _listAdapter.clear();
            _listAdapter.addAll(items.values());

        }
    }

    @Override
    public void onPreRefresh(Map<String, Offer> items) {

    }

    @Override
    public void onPostRefresh(Map<String, Offer> items) {

    }

    @Override
    public void onItemsChanged(IItemsProvider<String, Offer> sender, final Map<String, Offer> items) {
        Ln.d("fc_tmp", "SCOfferwallController.onItemsChanged()");
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                // The lock makes the pre, main and post refresh steps run as one unit with respect
                // to onDestroy.
                synchronized (SCOfferwallController.this) {
                        onPreRefresh(items);
                        onRefresh(items);
                        onPostRefresh(items);
                }
            }
        });

    }

}
