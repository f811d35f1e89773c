/*
 * Base for row controller factories. It stores the result dispatcher given at construction and an
 * optional request listener that can be replaced later, so subclasses only write
 * onCreateController.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;

/**
 * Keeps the result dispatcher and request listener handed to each created row controller.
 */
public abstract class SCBaseListItemControllerFactory<T, M> implements IListItemControllerFactory<T, M> {
	
	private final SCActivityResultDispatcher _resultDispatcher;
	/**
	 * This field is not final, so setRequestListener can swap it after construction.
	 */
	private IControllerRequestListener _requestListener;
	
	public SCBaseListItemControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		// The one-argument form leaves the request listener null.
		this(resultDispatcher, null);
	}
	
	public SCBaseListItemControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		_resultDispatcher = resultDispatcher;
		_requestListener = requestListener;
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}
	
	/**
	 * Returns whatever was last set, which may be null.
	 */
	public IControllerRequestListener getRequestListener() {
		return _requestListener;
	}
	
	/**
	 * Applies to controllers created after this call.
	 */
	public void setRequestListener(IControllerRequestListener requestListener) {
		_requestListener = requestListener;
	}

}
