/*
 * Builds a controller through an IControllerFactory and shows it inside an AnchorPopup, placing
 * itself between the controller and that controller's original request listener. createController
 * asks the subclass for a view description, lets the factory create the controller, saves the
 * controller's listener and installs itself instead. createPopup then runs onCreate with the
 * factory's result dispatcher, calls onInitController and shows the popup next to the anchor.
 * Finish events dismiss the popup, and every other event goes on to the saved listener.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.common.AnchorPopup;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public abstract class SCBaseFactory<T extends IController> implements IControllerRequestListener {
	private final IControllerFactory<T> _controllerFactory;
	/**
	 * Holds only the listener of the most recently created controller, so each createController
	 * call overwrites the earlier one.
	 */
	private IControllerRequestListener _origRequestListener;
	private AnchorPopup _popup;
	
	public SCBaseFactory(IControllerFactory<T> controllerFactory) {
		if(controllerFactory == null)  {
			throw new IllegalArgumentException("controllerFactory must not be null!");
		}
		_controllerFactory = controllerFactory;
	}
	
	protected abstract SCViewDescription onCreateViewDescription();
	protected abstract void onInitController(T controller);
	
	public T createController(Activity context, View contentView) {
		
		SCViewDescription viewDescription = onCreateViewDescription();
		T controller = _controllerFactory.onCreateController(contentView, viewDescription);
		
		_origRequestListener = controller.getRequestListener();
		controller.setRequestListener(this);
		return controller;
	}
	
	public AnchorPopup createPopup(Activity context, int layoutId, View anchorView, int width, int height) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout parameters of the root element in layoutId are
		// not applied.
		View contentView = inflater.inflate(layoutId, null);
		return createPopup(context, contentView, anchorView, width, height);
	}
	
	public AnchorPopup createPopup(Activity context, View contentView, View anchorView, int width, int height) {
		T controller = createController(context, contentView);
		controller.onCreate(context, _controllerFactory.getResultDispatcher());

		onInitController(controller);
		
		_popup = new AnchorPopup(contentView, width, height, true);
		_popup.showAtAutoLocation(anchorView);
		return _popup;
	}
	
	
	// +++ Implementation of IControllerRequestListener
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "BaseFactory.onControllerEvent() - %s / origRequestListener: %s", event.getEventType(), _origRequestListener);
		switch(event.getEventType()) {
		// Finish is consumed here and never reaches the original listener. With no popup open, it
		// has no effect.
		case Finish:
			if(_popup != null) {
				_popup.dismiss();
			}
			break;
		default:{
			if(_origRequestListener != null) {
				_origRequestListener.onControllerEvent(event);
			}				
			break;
			}
		}
		
	}
	// ---
	

}
