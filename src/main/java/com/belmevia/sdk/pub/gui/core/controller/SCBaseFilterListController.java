/*
 * Adds a search field, a filter panel and scroll-position hooks on top of the list controller
 * base. onBindViewHolder first runs the parent binding, then wires the search, filter and clear
 * buttons, the search text watcher and a scroll listener, each through its own overridable onBind
 * method. Text edits that leave the text unchanged are dropped before onSearchTextChanged is
 * called. The inline clear control of a ClearableEditText and the clear button both lead to
 * onButtonClearFilterClick. The constructors set the request listener after the parent
 * constructor, because those parent constructors take none.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.custom.ClearableEditText;

public abstract class SCBaseFilterListController<T, V extends IFilterListViewHolder, F extends IListItemControllerFactory<T, ? extends IListItemController<T, ? extends IListItemViewHolder>>, L extends ILoaderhandler<?>>
		extends SCBaseListController<T, V, F, L> implements IFilterListController<V> {

	public SCBaseFilterListController(View view, SCViewDescription viewDescription, SCViewDescription listItemView, 
			F listItemControllerFactory, IControllerRequestListener requestListener) {
		super(view, viewDescription, listItemView, listItemControllerFactory);
		setRequestListener(requestListener);
	}

	public SCBaseFilterListController(View view, SCViewDescription viewDescription, SCViewDescriptionMap listItemViewMap, 
			F listItemControllerFactory, IControllerRequestListener requestListener) {
		super(view, viewDescription, listItemViewMap, listItemControllerFactory);
		setRequestListener(requestListener);
	}
	// --

	// +++ Implementation of IFilterListController
	public String getSearchText() {
		// Returns null before a view holder exists. When the holder has no search field, it
		// returns an empty string instead, because getText maps a null view to "".
		return getViewHolder() != null 
				? SCBaseController.getText(getViewHolder().getItemEditSearch()) 
				: null;
	}

	

	/**
	 * Called by the scroll listener from onBindListView. Empty by default, as is onListLeavingTop.
	 */
	protected void onListOverscroll() {

	}

	protected void onListLeavingTop() {
		
	}
	

	/**
	 * Tells whether the search field has its own clear control. It throws if no view holder exists
	 * yet.
	 */
	public boolean hasInlineDeleteButton() {
		EditText edit = getViewHolder().getItemEditSearch();
		if ((edit != null) && (edit instanceof ClearableEditText)) {
			return true;
		}
		return false;
	}

	@Override
	public void onButtonClearFilterClick(View v) {
		clearFilter();
	}
	
	@Override
	public String createFilterDescription() {
		return null;
	}
	
	@Override
	public void showFilterInput(boolean show) {
		// Tolerates a missing filter panel, but throws if called before a view holder exists.
		setVisibility(getViewHolder().getItemContainerFilter(), show);		
	}

	@Override
	public boolean toggleFilterInput() {
		// Switches between VISIBLE and GONE. An INVISIBLE panel counts as hidden and becomes
		// VISIBLE. Returns the new visible state, or false when the holder has no filter panel.
		View filterView = getViewHolder().getItemContainerFilter();
		Ln.d("fc_tmp", "SCBaseFilterListController.toggleFilterInput() - filterView: %s", filterView);
		if(filterView != null) {
			int visibility = filterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			Ln.d("fc_tmp", "SCBaseFilterListController.toggleFilterInput() - set visible: %b", visibility == View.VISIBLE);
			setVisibility(filterView, visibility);
			return visibility == View.VISIBLE ? true : false;
		}
		
		return false;
		
	}
	// ---

	// +++ Override of SCBaseListController[T]
	@Override
	protected void onBindViewHolder(V holder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindViewHolder()");
		super.onBindViewHolder(holder);
		
		onBindButtonSearch(holder);
		onBindButtonFilter(holder);
		onBindButtonClear(holder);
		onBindTextSearch(holder);
		onBindListView(holder);
	}
	// ---

	// +++ Event binding
	protected void onBindListView(IFilterListViewHolder holder) {
		if(holder != null && holder.getItemList() != null) {
			Ln.d("fc_tmp", "SCBaseFilterListController.onBindListView() - %s", holder.getItemList());
			holder.getItemList().setOnScrollListener(new AbsListView.OnScrollListener() {
				// Updated by onScroll, so that onScrollStateChanged knows whether the first
				// visible position is 0.
				private int _firstItem = 0;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Idle at the top of the list counts as overscroll, everything else as leaving the top
					if (scrollState == 0 && _firstItem == 0) {
						onListOverscroll();
					} else {
						onListLeavingTop();
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					_firstItem = firstVisibleItem;
				}
			});
		}

	}

	/**
	 * Unlike onBindListView, this method and the next three read the holder without a null check.
	 * A missing button or field is skipped by the bind helper.
	 */
	protected void onBindButtonSearch(IFilterListViewHolder holder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindButtonSearch() - %s", holder.getItemButtonSearch());
		bindClickListener(holder.getItemButtonSearch(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonSearchClick(v);
			}
		});
	}

	protected void onBindButtonFilter(IFilterListViewHolder holder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindButtonFilter() - %s", holder.getItemButtonFilter());
		bindClickListener(holder.getItemButtonFilter(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonFilterClick(v);
			
			}
		});
	}

	protected void onBindButtonClear(IFilterListViewHolder holder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindButtonClear() - %s", holder.getItemButtonClearFilter());
		bindClickListener(holder.getItemButtonClearFilter(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClearFilterClick(v);
			}
		});
	}

	protected void onBindTextSearch(IFilterListViewHolder holder) {
		Ln.d("fc_tmp", "SCBaseFilterListController.onBindTextSearch() - %s", holder.getItemEditSearch());
		final EditText item = holder.getItemEditSearch();
		if(item != null) {

			// The inline clear control goes to the same handler as the clear button, with the edit
			// field passed as the clicked view.
			if (item instanceof ClearableEditText) {
				ClearableEditText clearEdit = (ClearableEditText) item;
				clearEdit.setOnClearClickedListener(new ClearableEditText.OnClearClickedListener() {

					@Override
					public void onClearClicked() {
						onButtonClearFilterClick(item);
					}
				});
			}

			SCBaseController.bindTextWacther(holder.getItemEditSearch(), new TextWatcher() {
				// Holds the text as it was just before each edit, so afterTextChanged can skip
				// edits that leave the text unchanged, such as setText("ab") on a field that
				// already shows "ab".
				private String _textBefore = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					_textBefore = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					Ln.d("fc_tmp", "SCBaseFilterListController.afterTextChanged() - before: %s, after: %s", _textBefore, text);
					if (_textBefore.equals(text)) {
						Ln.d("fc_tmp", "SCBaseFilterListController.afterTextChanged() - actually nothing changed -> ignore");
						return;
					}
					// The live Editable is passed on, not the cached string.
					onSearchTextChanged(getViewHolder().getItemEditSearch(), s);
				}
			});
		}
	}
	// ---

}
