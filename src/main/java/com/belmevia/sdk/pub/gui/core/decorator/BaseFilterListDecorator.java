/*
 * Decorates a filter list view: each decorate call shows an active or inactive icon beside the
 * current-filter text, shows the clear-filter button only while a filter is active, and writes the
 * filter description into that text. Subclasses decide whether a filter is active and what its
 * description is through the two abstract methods. The two icon drawables are loaded once and
 * reused on later calls.
 */
package com.belmevia.sdk.pub.gui.core.decorator;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.FlagDrawables;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public abstract class BaseFilterListDecorator<T extends IFilterListController<? extends IFilterListViewHolder>> extends
		SCBaseDecorator<T> implements IFilterListDecorator<T> {
	private void initDrawables(T controller) {
		// Loads only while the icons are still missing and the context, view holder and filter
		// text view are all present; otherwise the fields stay null and a later decorate call
		// tries again.
		if(_drawableActiveFilter == null && controller.getContext() != null && controller.getViewHolder() != null && controller.getViewHolder().getItemTextCurrentFilter() != null){
			TextView tv = controller.getViewHolder().getItemTextCurrentFilter();
			_drawableActiveFilter = controller.getContext().getResources().getDrawable(R.drawable.sc_std_icon_active_filter);
			_drawableInactiveFilter = controller.getContext().getResources().getDrawable(R.drawable.sc_std_icon_inactive_filter);
			// Scale both icons to the height of the filter text
			FlagDrawables.scaleBounds(_drawableActiveFilter, tv.getHeight());
			FlagDrawables.scaleBounds(_drawableInactiveFilter, tv.getHeight());
		}
	}
	
	
	@Override
	public void decorate(T controller) {
		if(controller == null || controller.getViewHolder() == null)
			return;

		if(_drawableActiveFilter == null)
			initDrawables(controller);
		
		onDecorateContainerFilterDisplay(controller);
	}

	@Override
	public void onDecorateContainerFilterDisplay(T controller){
		if(controller == null || controller.getViewHolder() == null)
			return;
		
		boolean active = isFilterActive(controller);
		Drawable drawable = active ? _drawableActiveFilter : _drawableInactiveFilter;
		// setCompoundDrawables draws with the bounds already set on each drawable, which
		// initDrawables provides; if the icons never loaded, the drawable here is null and no left
		// icon is shown.
		setCompoundDrawables(controller.getViewHolder().getItemTextCurrentFilter(), drawable, null, null, null);
		setVisibility(controller.getViewHolder().getItemButtonClearFilter(), active);
		
		onDecorateFilterDescription(controller);
	}
	
	private void onDecorateFilterDescription(T controller) {
		String filter = getFilterDescription(controller);
		setText(controller.getViewHolder().getItemTextCurrentFilter(), filter);			
	}
	
	protected abstract String getFilterDescription(T controller);
	
	protected abstract boolean isFilterActive(T controller);

	private Drawable _drawableActiveFilter;
	private Drawable _drawableInactiveFilter;
}
