/*
 * Base view holder that keeps its view description and issues the index numbers subclasses use as
 * keys into a description. nextVdIndex returns 1, 2, 3 and so on from one static counter shared by
 * every subclass, so constants drawn from it never collide. Their values depend on the order in
 * which classes are initialized.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import java.util.concurrent.atomic.AtomicInteger;

public class SCBaseViewHolder implements IViewHolder {
	
	//******************************************************************************
	//* STATIC
	//******************************************************************************
	private static AtomicInteger __vdIndex = new AtomicInteger(1);
	
	protected static synchronized int nextVdIndex() {
		// getAndAdd returns the value before the increment, so the first call yields 1.
		return __vdIndex.getAndAdd(1);
	}	
	
	//******************************************************************************
	//* MEMBERS
	//******************************************************************************	
	private final SCViewDescription _viewDescription;
	
	//******************************************************************************
	//* CONSTRUCTOR
	//******************************************************************************	
	public SCBaseViewHolder(SCViewDescription vd) {
		_viewDescription = vd;
	}
	
	//******************************************************************************
	//* SERVICE
	//******************************************************************************	
	@Override
	public SCViewDescription getViewDescription() {
		return _viewDescription;
	}

}
