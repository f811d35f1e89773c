/*
 * Base class for screen controllers that bind a view holder to a root View and pass events to a
 * request listener. The constructor registers the controller for attach-state changes on the view.
 * onCreate, called directly or through a Fragment, stores the Activity, creates a Handler, builds
 * and binds the view holder through the two abstract hooks and joins the activity-result
 * dispatcher. onDestroy, which also runs when the view detaches from its window, unhooks all of
 * this and clears the references, so getContext throws from then on. The static helpers are
 * wrappers around common View calls that do nothing on a null view.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.ads.AdManager;
import com.belmevia.sdk.lib.contact2.FlagDrawables;
import com.belmevia.sdk.lib.runtime.ConnectionGuard;
import com.belmevia.sdk.pub.gui.callbar.controller.ICallbarController;
import com.belmevia.sdk.pub.gui.core.common.IActivityResultListener;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.util.Validate;

public abstract class SCBaseController<T extends IViewHolder> implements
		IController<T>, View.OnAttachStateChangeListener, IActivityResultListener {

	// +++ Members
	private Activity _context;
	private Fragment _fragment;
	private Handler _handler;
	private View _view;
	/**
	 * Final, and handed to onCreateViewHolder every time resetViewHolder runs.
	 */
	private final SCViewDescription _viewDescription;
	private T _viewHolder;
	/**
	 * Receives the events from fireEvent and finish. While it is null, events are dropped.
	 */
	private IControllerRequestListener _requestListener;

	private SCActivityResultDispatcher _resultDispatcher;

	/**
	 * Set by onDestroy and cleared by onCreate. onViewAttachedToWindow throws while it is true.
	 */
	private boolean _isDestroyed = false;
	
	/**
	 * Kept so that showProgressDialog(false) and onDestroy can dismiss the dialog that is showing.
	 */
	private ProgressDialog _progressDialog;

	// ---

	// +++ Constructor

	public SCBaseController(View view, SCViewDescription viewDescription,
			IControllerRequestListener requestListener) {
		Validate.notNull(view, "view must not be null");
		Validate.notNull(viewDescription, "viewDescription must not be null");
		_view = view;
		_viewDescription = viewDescription;
		// This ties the controller's lifetime to the view: when the view detaches from its window,
		// onDestroy runs.
		_view.addOnAttachStateChangeListener(this);
		_requestListener = requestListener;
	}

	public SCBaseController(View view, SCViewDescription viewDescription) {
		this(view, viewDescription, null);
	}

	// ---

	// +++ Abstract methods
	protected abstract void onBindViewHolder(T holder);

	/**
	 * Called from resetViewHolder on each onCreate and on each explicit reset. The holder it
	 * returns is passed straight to onBindViewHolder.
	 */
	protected abstract T onCreateViewHolder(View view,
			SCViewDescription viewDescription);

	// ---

	// +++ Implementation of IController<T>
	/**
	 * Does nothing by default. Override to reset the controller.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void setRequestListener(IControllerRequestListener requestListener) {
		_requestListener = requestListener;
	}

	@Override
	public IControllerRequestListener getRequestListener() {
		return _requestListener;
	}

	/**
	 * Logs an error when called before onCreate or after onDestroy, but still passes the possibly
	 * null context and handler to ConnectionGuard.isConnected and returns its answer.
	 */
	public boolean handleMustBeOnline() {
		if (_context == null || _handler == null) {
			Ln.e("fc_error", "* * * Warning - SCBaseController.handleMustBeOnline() - Mediator is not initialized correctly");
		}

		return ConnectionGuard.isConnected(_context, _handler);
	}

	@Override
	public View getView() {
		return _view;
	}

	protected SCViewDescription getViewDescription() {
		return _viewDescription;
	}

	@Override
	public Handler getHandler() {
		return _handler;
	}

	@Override
	public Activity getContext(boolean current) {
		// With current true, the call goes through getContext and throws when no activity is set.
		// With false, it returns the raw field, which may be null.
		return current ? getContext() : _context;
	}

	@Override
	public Activity getContext() {
		// The field is null before onCreate and again after onDestroy.
		if (_context == null)
			throw new IllegalStateException(
					"context must not be null! Mediator: " + this);
		return _context;
	}

	@Override
	public Fragment getFragment() {
		return _fragment;
	}

	@Override
	public T getViewHolder() {
		return _viewHolder;
	}

	@Override
	public SCActivityResultDispatcher getResultDispatcher() {
		return _resultDispatcher;
	}

	/**
	 * Final, so the fragment is always stored before the Activity overload runs. That overload
	 * then rejects a null fragment.getActivity() with IllegalArgumentException.
	 */
	@Override
	public final void onCreate(Fragment fragment,
			SCActivityResultDispatcher dispatcher) {
		if (fragment == null)
			throw new IllegalStateException("Fragment must not be null!");

		_fragment = fragment;
		onCreate(fragment.getActivity(), dispatcher);

	}

	@Override
	public void onCreate(Activity context,
			SCActivityResultDispatcher resultDispatcher) {

		Ln.d("fc_tmp", "SCBaseController.onCreate() - %s", this);

		if (context == null)
			throw new IllegalArgumentException("context must not be null!");

		// A fresh Handler is made on every onCreate, bound to the Looper of the calling thread.
		// finish posts its delayed event onto it.
		_handler = new Handler();
		_context = context;
		_resultDispatcher = resultDispatcher;
		
        // The view holder is rebuilt only after the context and dispatcher are set, so
        // onCreateViewHolder and onBindViewHolder may call getContext.
        resetViewHolder();

        if(_resultDispatcher != null) 
			_resultDispatcher.addListener(this);

		_isDestroyed = false;
		onPostCreate();
	}

	/**
	 * Replaces the current holder with a new one and binds it. It reads _view, which onDestroy
	 * sets to null.
	 */
	public void resetViewHolder() {
		_viewHolder = onCreateViewHolder(_view, _viewDescription);
		onBindViewHolder(_viewHolder);
	}

	/**
	 * Hook that runs at the end of onCreate, after the view holder is bound and the result
	 * listener is registered. Empty by default.
	 */
	public void onPostCreate() {

	}

	@Override
	public synchronized void onDestroy() {
		if(_view != null) {
			_view.removeOnAttachStateChangeListener(this);
		}

		// Runs before the context is cleared. The dismiss branch never reads the context, so this
		// call is harmless when no dialog is open.
		showProgressDialog(false);
		_fragment = null;
		_context = null;
		_viewHolder = null;
		_view = null;
		_requestListener = null;
		if(_resultDispatcher != null) {
			_resultDispatcher.removeListener(this);
		}
		
		AdManager.instance().destroy(this);
		_isDestroyed = true;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {
		Ln.d("fc_tmp", "SCBaseController.onResume()");
		// Call bar and video call controllers are left out, so only other controllers trigger a
		// pending interstitial on resume. getContext throws if this runs before onCreate.
		if (!(this instanceof  ICallbarController) && ! (this instanceof IVideoCallController)) {
			AdManager.instance().showInterstitalIfMarkIsSet(getContext());
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void showProgressDialog(boolean show) {
		Ln.d("fc_tmp", "SCBaseController.showProgressDialog() - show: %b, _progressDialog: %s, this: %s", show, _progressDialog, this);
		if(show) {
			// A new dialog is created only when none is showing, so repeated show(true) calls do
			// not stack dialogs. A reference to a dialog that was dismissed elsewhere is simply
			// replaced.
			if(!(_progressDialog != null && _progressDialog.isShowing())) {
				_progressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.sc_msg_std_please_wait));
			}
		} else {
			if(_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		}
	}

	// ---

	// & & & Implementation of OnAttachStateChangeListener

	@Override
	public void onViewAttachedToWindow(View v) {
		// A destroyed controller must not see its view attached again until onCreate clears the
		// flag.
		if(_isDestroyed) {
			throw new IllegalStateException("Mediator is already destroyed!");
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Even a temporary detach destroys the controller: listener, context and view holder are
		// all cleared.
		onDestroy();
	}

	// & & &

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// getContext throws when no activity is set. When a fragment is set, it launches the
		// request so that the result goes back to the fragment; otherwise the activity launches
		// it.
		Activity context = getContext();
		Fragment fragment = getFragment();

		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else if (context != null) {
			context.startActivityForResult(intent, requestCode);
		}
	}

	// +++ Implementation of IActivityResultListener

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "SCBaseController.onActivityResult() - request: %d, result: %d (%s)", requestCode, resultCode, this);
	}

	@Override
	public boolean onConfigurationChanged(Configuration newConfig) {
		return false;
	}

	// ---

	/**
	 * Posts a finish event to the request listener.
	 */
	protected void finish() {
		finish(0);
	}
	
	/**
	 * Negative delays are clamped to zero, so finish(-500) posts with no delay. Nothing is posted
	 * when no request listener is set at call time. The posted runnable checks the field again, so
	 * a controller destroyed during the delay sends no SCFinishEvent. Exceptions, such as the one
	 * from a null handler before onCreate, are printed and swallowed.
	 */
	protected synchronized void finish(long delay) {
		try {
		delay = Math.max(0, delay);
		if (getRequestListener() != null) {
			getHandler().postDelayed(new Runnable () { 
				
				@Override
				public void run() {
					if(_requestListener != null) {
						// Inside the anonymous Runnable, this refers to the Runnable, not to the
						// controller.
						Ln.d("fc_tmp", "SCBaseController.finish() - %s", this);
						_requestListener.onControllerEvent(new SCFinishEvent());
					} 
				}
			}, delay);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---
	@Override
	public synchronized void fireEvent(SCBaseControllerEvent event) {
		// The event is delivered on the calling thread. It is dropped when no listener is set, for
		// example after onDestroy.
		Ln.d("fc_tmp", "SCBaseController.fireEvent() - listener: %s", getRequestListener());
		if (getRequestListener() != null) {
			getRequestListener().onControllerEvent(event);
		}
	}

	// +++ Utility
	public static boolean cancelTask(AsyncTask<?, ?, ?> task) {
		return cancelTask(task, false);
	}

	/**
	 * Returns true only when the task is non-null and was not already cancelled. The boolean from
	 * AsyncTask.cancel is ignored, so a task that has already finished still yields true.
	 */
	public static boolean cancelTask(AsyncTask<?, ?, ?> task,
			boolean mayInterruptIfRunning) {

		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(mayInterruptIfRunning);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static void requestFocus(final View v) {
		if (v != null) {
			v.requestFocus();
		}
	}

	/**
	 * Puts the invalid-input icon into the right slot of the compound drawables (index 2 of left,
	 * top, right, bottom), or clears that slot when text is null, and keeps the other three slots.
	 * The text itself is never displayed; it only selects between setting and clearing. Clearing
	 * removes whatever right drawable is present, not only this icon.
	 */
	public static void setError(TextView textView, String text) {
		if(textView != null) {
			Drawable[] dr = textView.getCompoundDrawables();
			// True when there is nothing to do: no error text and no right drawable to remove.
			boolean bncd = (text == null && dr[2] == null);
			if(!bncd) {
				Drawable nd = (text != null ) 
						? textView.getContext().getResources().getDrawable(R.drawable.sc_std_validation_icon_invalid)
						: null;
				// Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds
				// variant, draws each drawable with the bounds it already has.
				FlagDrawables.scaleBounds(nd, textView.getHeight());
				textView.setCompoundDrawables(dr[0], dr[1], nd, dr[3]);
			}
		}
	}

	public static void setVisibility(View v, int visibility) {
		if(v != null) {
			v.setVisibility(visibility);
		}
	}
	
	public static boolean isShown(View v) {
		return v != null ? v.isShown() : false;
	}

	public static void setEnabled(View v, boolean enabled) {
		if(v != null) {
			v.setEnabled(enabled);
		}
	}
	
	public static void setChecked(CompoundButton v, boolean checked) {
		if(v != null) {
			v.setChecked(checked);
		}
	}

	/**
	 * false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
	 */
	public static void setVisibility(View v, boolean visible) {
		if(v != null) {
			if(visible) {
				SCBaseController.setVisibility(v, View.VISIBLE);
			} else {
				SCBaseController.setVisibility(v, View.GONE);
			}
		}
	}
	
	/**
	 * Checks only the view's own visibility flag, unlike isShown, which also requires every
	 * ancestor to be visible.
	 */
	public static boolean isVisibile(View v) {
		return v != null ? (v.getVisibility() == View.VISIBLE) : false;
	}
	
	public static void setImageResource(ImageView v, int resId) {
		if(v != null) {
			v.setImageResource(resId);
		}
	}
	
	public static void setImageBitmap(ImageView v, Bitmap bm) {
		if(v != null) {
			v.setImageBitmap(bm);
		}
	}
	
	public static void setText(TextView v, CharSequence text) {
		if(v != null) {
			v.setText(text);
		}
	}

	public static String getText(TextView v) {
		// A null view yields an empty string rather than null.
		return v != null ? v.getText().toString() : "";
	}	


	public static void setAdapter(ListView view, ListAdapter adapter) {
		if(view != null) {
			view.setAdapter(adapter);
		}	
	}
	
	public static void setProgress(ProgressBar v, int progress) {
		if(v != null) {
			v.setProgress(progress);
		}	
	}	


	/**
	 * Each bind helper returns whether it installed the listener. This one and the next four skip
	 * a null listener and so leave any existing listener in place.
	 */
	public static boolean bindClickListener(View view, View.OnClickListener listener) {
		if(view != null && listener != null) {
			view.setOnClickListener(listener);
			return true;
		}
		return false;
	}
	public static boolean bindLongClickListener(View view, View.OnLongClickListener listener) {
		if(view != null && listener != null) {
			view.setOnLongClickListener(listener);
			return true;
		}
		return false;
	}

	public static boolean bindTextWacther(TextView view, TextWatcher watcher) {
		if(view != null && watcher != null) {
			view.addTextChangedListener(watcher);
			return true;
		}
		return false;
	}

	public static boolean bindCheckChangedListener(CompoundButton view, CompoundButton.OnCheckedChangeListener listener) {
		if(view != null && listener != null) {
			view.setOnCheckedChangeListener(listener);
			return true;
		}
		return false;
	}
	
	public static boolean bindFocusChangeListener (View view, View.OnFocusChangeListener listener) {
		if(view != null && listener != null) {
			view.setOnFocusChangeListener(listener); 
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike the helpers above, a null listener is passed through and clears any earlier one. The
	 * three helpers below behave the same way.
	 */
	public static boolean bindEditActionListener (TextView view, TextView.OnEditorActionListener listener) {
		if(view == null) {
			return false;
		}
		
		view.setOnEditorActionListener(listener);
		return true;
	}
	
	public static boolean bindTouchListener (View view, View.OnTouchListener listener) {
		if(view == null) {
			return false;
		}
		
		view.setOnTouchListener(listener);
		return true;
	}

	public static boolean bindItemClickListener (ListView view, AdapterView.OnItemClickListener listener) {
		if(view == null) {
			return false;
		}
		
		view.setOnItemClickListener(listener);
		return true;
	}

	public static boolean bindRecyclerListener (ListView view, AbsListView.RecyclerListener listener) {
		if(view == null) {
			return false;
		}
		
		view.setRecyclerListener(listener);
		return true;
	}
	
	public static boolean isChecked(CompoundButton view) {
		return view != null ? view.isChecked() : false;
	}
	
	public static int getId(View view) {
		return view != null ? view.getId() : 0;
	}
	// ---

}
