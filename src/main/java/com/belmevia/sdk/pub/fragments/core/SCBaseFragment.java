/*
 * Subclasses supply the controller, its view description and a fallback layout. Calls follow the
 * life-cycle order: onAttach binds the callbacks, onCreateView inflates the layout, and
 * onActivityCreated builds the controller on that view. Later life-cycle calls reach the
 * controller only once it exists. The fragment itself acts as the controller's request listener.
 */
package com.belmevia.sdk.pub.fragments.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.ResourceHelper;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

/**
 * Base of the SDK's fragments. It inflates the layout passed in the arguments under
 * "com.belmevia.sdk.layout" (or getDefaultLayout()), builds the controller on it with the view
 * description of onCreateViewDescription(), forwards the life cycle and activity results to it and
 * passes the controller's events to the host's callbacks.
 */
public abstract class SCBaseFragment<C extends IController<?>, CB extends IFragmentCallbacks> extends Fragment implements IControllerRequestListener {

	/**
	 * Null when the fragment is built with the no-arg constructor; in that case the host is never
	 * cast.
	 */
	private final Class<CB> _callbacksClass;
	private CB _callbacks;
	/**
	 * Null until onActivityCreated, which is why every forwarding method checks it first.
	 */
	private C _controller;
	/**
	 * Made before the controller so it can be passed to controller.onCreate. Results that arrive
	 * earlier are dropped.
	 */
	private SCActivityResultDispatcher _resultDispatcher;

	public SCBaseFragment() {
		this(null);
	}

	public SCBaseFragment(Class<CB> callbacksClass) {
		_callbacksClass = callbacksClass;
	}

	protected abstract C onCreateController(View view, SCViewDescription vd);

	protected abstract SCViewDescription onCreateViewDescription();

	protected abstract int getDefaultLayout();

	protected void onControllerPreCreate(C controller) {
	}

	protected void onControllerPostCreate(C controller) {
	}

	/**
	 * Only tested for null, once per onActivityCreated; the returned object is not kept.
	 */
	protected IFragmentCommunication onCreateCommunication() {
		return null;
	}

	/**
	 * Runs only when callbacks were bound and onCreateCommunication returned non-null.
	 */
	protected void onBindCommunication(CB callbacks) {
	}

	protected SCActivityResultDispatcher onCreateResultDispactcher() {
		return new SCActivityResultDispatcher();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that do not implement the callbacks leave them null.
		if (_callbacksClass != null && _callbacksClass.isInstance(activity)) {
			_callbacks = _callbacksClass.cast(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments or a missing entry give 0, which selects the default layout. The
		// create() factories store only non-zero layouts.
		int layout = getArguments() != null ? getArguments().getInt("com.belmevia.sdk.layout", 0) : 0;
		if (layout == 0) {
			layout = getDefaultLayout();
		}
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dispatcher and the inflated view must exist before the controller is built. The
		// listener is set before the hooks and onCreate, so events fired during them reach this
		// fragment.
		_resultDispatcher = onCreateResultDispactcher();
		_controller = onCreateController(getView(), onCreateViewDescription());
		Ln.d("fc_tmp", "SCBaseFragment.onActivityCreated() - controller: %s", _controller);
		_controller.setRequestListener(this);
		onControllerPreCreate(_controller);
		_controller.onCreate(this, _resultDispatcher);
		onControllerPostCreate(_controller);

		if (_callbacks != null && onCreateCommunication() != null) {
			onBindCommunication(_callbacks);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (_controller != null) {
			_controller.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_controller != null) {
			_controller.onResume();
		}
	}

	@Override
	public void onPause() {
		// Pause and stop reach the controller before the fragment, the reverse of the order used
		// for start and resume.
		if (_controller != null) {
			_controller.onPause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (_controller != null) {
			_controller.onStop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// a controller whose view has left the window has ended itself already
		if (_controller != null && _controller.getView() != null) {
			_controller.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (_resultDispatcher != null) {
			_resultDispatcher.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Events the fragment does not handle go to the host's callbacks, or to the host itself when it
	 * listens for controller events.
	 */
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		// When neither applies, the event is dropped.
		if (_callbacks != null) {
			_callbacks.onControllerEvent(event);
		}
		else if (getActivity() instanceof IControllerRequestListener) {
			((IControllerRequestListener)getActivity()).onControllerEvent(event);
		}
	}

	/**
	 * Returns false when no controller exists yet, so the host handles back itself.
	 */
	public boolean onBackPressed() {
		return _controller != null && _controller.onBackPressed();
	}

	public C getController() {
		return _controller;
	}

	public CB getCallbacks() {
		return _callbacks;
	}

	protected int getId(String name) {
		return ResourceHelper.getResourceId(name);
	}

	/**
	 * Null when there are no arguments or no such entry.
	 */
	protected String getExtraTag() {
		return getArguments() != null ? getArguments().getString("com.belmevia.sdk.tag") : null;
	}
}
