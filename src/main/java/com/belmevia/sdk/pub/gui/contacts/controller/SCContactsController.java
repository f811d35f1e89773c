package com.belmevia.sdk.pub.gui.contacts.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.SCContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.decorator.IContactsDecorator;
import com.belmevia.sdk.pub.gui.contacts.decorator.SCContactsDecorator;
import com.belmevia.sdk.pub.gui.contacts.loader.SCContactsLoaderHandler;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;

/**
 * Default controller to display phone contacts in a list view.
 *
 */
public class SCContactsController extends SCBaseFilterListController<SCFriendData, IContactsViewHolder, IContactListItemControllerFactory, SCContactsLoaderHandler> implements IContactsController {
	
//--------------------------------------------------------------------
// Members
//--------------------------------------------------------------------	
	private IContactsDecorator _decorator = new SCContactsDecorator();
	/**
	 * This may be null. It is passed unchanged to the loader handler created in
	 * onCreateLoaderHandler.
	 */
	private final IFilterProvider<SCFriendData, String> _filterProvider;
	

//--------------------------------------------------------------------
// Ctors
//--------------------------------------------------------------------
	/**
	 * Constructor with explicit item view description
	 * @param root The root view.
	 * @param vd The view describing the ui controls of the root view
	 * @param vdItem View description of the list item view
	 * @param mediatorFactory The factory to create the 'mediator' of the list item view. 
	 * @param filterProvider (Optional): Additional filter provider for the list items 
	 * @param listener Optional controller request listener. 
	 */
	public SCContactsController(View root, SCViewDescription vd, SCViewDescription vdItem, IContactListItemControllerFactory mediatorFactory,  
				IFilterProvider<SCFriendData, String> filterProvider, IControllerRequestListener listener) {
		super(root, vd, vdItem, mediatorFactory, listener);
		Ln.d("fc_tmp", "SCContactsController.<init>");
		
		_filterProvider = filterProvider;
	}
	
	/**
	 * Constructor with implicit item view description from C2CallSdk.instance().getVD().friendListItem()
	 * @param root The root view.
	 * @param vd The view describing the ui controls of the root view
	 * @param filterProvider (Optional): Additional filter provider for the list items 
	 */
	public SCContactsController(View root, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider) {
		// The item view description comes from the SDK's friend list item, not from a
		// contacts-specific description.
		this(root, vd, C2CallSdk.instance().getVD().friendListItem(), filterProvider);
	}	
	
	/**
	 * Constructor
	 * @param root The root view.
	 * @param vd The view describing the ui controls of the root view
	 * @param vdItem View description of the list item view
	 * @param filterProvider (Optional): Additional filter provider for the list items 
	 */
	public SCContactsController(View root, SCViewDescription vd, SCViewDescription vdItem, IFilterProvider<SCFriendData, String> filterProvider) {
		// The factory is created with null, and the controller gets no request listener.
		this(root, vd, vdItem, new SCContactListItemControllerFactory(null), filterProvider, null);
	}
	
	
	@Override
	public SCContactsLoaderHandler onCreateLoaderHandler(IListViewProvider listViewProvider, ILoaderHandlerContextProvider loaderContextProvider, IContactListItemControllerFactory itemMediatorFactory, SCViewDescriptionMap vds) {
		Ln.d("fc_tmp","SCContactsController.onCreateLoaderHandler() - listProvider: %s, listView: %s", listViewProvider, listViewProvider != null? listViewProvider.getListView() : null);
		// Only the first entry of the map is used, as the description of the list item view.
		return new SCContactsLoaderHandler(loaderContextProvider, listViewProvider, itemMediatorFactory, vds.get(0), _filterProvider);
	}
	
	/**
	 * Sets the decorator for this controller.
	 * @param decorator The decorator to set.
	 */
	public void setDecorator(IContactsDecorator decorator) {
		_decorator = decorator;
	}

	
	/**
	 * setDecorator accepts null, and decoration is then skipped.
	 */
	protected void onDecorate() {
		if(_decorator != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	protected IContactsViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
		return new SCContactsViewHolder(root, vd);
	}


	@Override
	protected void onBindViewHolder(IContactsViewHolder viewHolder) {
		super.onBindViewHolder(viewHolder);
	}	
		
	@Override
	public void onSearchQuery(String query) {
		Ln.d("fc_tmp","SCContactsController.onSearchQuery() - %s", query);
		// Before the loader handler exists, the query is not stored anywhere and only decoration
		// runs.
		if(getLoaderHandler() != null) {
			getLoaderHandler().setFilterQuery(query);
			// The query must be set before restart, because onCreateLoader reads it when the
			// loader is recreated.
			getLoaderHandler().restart();
		}
		onDecorate();
	}
	
	@Override
	public void onButtonSearchClick(View button) {
		Ln.d("fc_tmp","SCContactsController.onButtonSearchClick()");
	}

	@Override
	public void onButtonFilterClick(View button) {
		Ln.d("fc_tmp","SCContactsController.onButtonFilterClick()");
	}
	
	@Override
	public void onSearchTextChanged(TextView tv, Editable newText) {	
		Ln.d("fc_tmp","SCContactsController.onSearchTextChanged() - %s", newText);
		// Every text change restarts the contacts query.
		onSearchQuery(newText.toString());
	}

	@Override
	public void clearFilter() {
		// This only empties the search field and redecorates. The loader handler's filter query is
		// not changed directly here.
		setText(getViewHolder().getItemEditSearch(), "");
		onDecorate();
	}	

	@Override
	public boolean isFilterActive() {
		// A null or empty search text counts as no active filter.
		return StringExtra.isNullOrEmpty(getSearchText()) == false;
	}
	

	
	/** Not implemented */
	@Override
	public void showFilterDialog() {	
	}

}
