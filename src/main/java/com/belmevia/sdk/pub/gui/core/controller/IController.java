/*
 * Contract a screen controller keeps with its host. It is created with either a fragment or an
 * activity, plus a result dispatcher. It then receives the host's start, resume, pause, stop and
 * destroy calls, along with back presses and configuration changes.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

/**
 * A screen's controller: owns the view and its holder, follows the host's life cycle and reports
 * events to its request listener.
 */
public interface IController<V extends IViewHolder> {
	void reset();
	void setRequestListener(IControllerRequestListener requestListener);
	IControllerRequestListener getRequestListener();
	View getView();
	Handler getHandler();
	Activity getContext();
	Activity getContext(boolean current);
	Fragment getFragment();
	V getViewHolder();
	SCActivityResultDispatcher getResultDispatcher();
	/**
	 * There is one creation overload per host kind, a fragment or an activity, and each also takes
	 * the result dispatcher.
	 */
	void onCreate(Fragment fragment, SCActivityResultDispatcher dispatcher);
	void onCreate(Activity context, SCActivityResultDispatcher dispatcher);
	void onDestroy();
	void onStart();
	void onStop();
	void onResume();
	void onPause();
	boolean onBackPressed();
	void showProgressDialog(boolean show);
	void startActivityForResult(Intent intent, int requestCode);
	boolean onConfigurationChanged(Configuration newConfig);
	/**
	 * Takes any SCBaseControllerEvent subclass, such as SCFinishEvent or SCOpenBoardEvent.
	 */
	void fireEvent(SCBaseControllerEvent event);
}
