/*
 * Runs background work of type T on an AsyncTask with a progress dialog and toast feedback around
 * it. The final onPreExecute builds the dialog through the factory or as a plain ProgressDialog,
 * shows it at once or after a delay, then calls onInternalPreExecute, while the subclass supplies
 * doInBackground. The final onPostExecute cancels a pending show, dismisses the dialog, sorts the
 * result into success or failure, shows the toast, calls onSuccess or onFailure, then onFinished,
 * and last drops the context.
 */
package com.belmevia.sdk.pub.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ToastExtra;

public abstract class SimpleAsyncTask<T> extends AsyncTask<Void, Void, T> {
	
	/**
	 * A null or empty msgSuccess shows no success toast; the progress text always starts as the
	 * standard please-wait string.
	 */
	public SimpleAsyncTask(Context ctx, long delay, String msgSuccess, String msgFailed) {
		_context = ctx;
		_delay = delay;
		_progressText = ctx.getString(R.string.sc_msg_std_please_wait);
		_failedMessage = msgFailed;
		_succcessMessage = msgSuccess;
	}

    /**
     * No delay and no success message, with the unknown-error string as the failure toast.
     */
    public SimpleAsyncTask(Context ctx) {
        this(ctx, 0);
    }
	
	public SimpleAsyncTask(Context ctx, long delay) {
		this(ctx, delay, null, ctx.getString(R.string.sc_msg_unknown_error));
	}
	
	public SimpleAsyncTask(Context ctx, long delay, String msg) {
		this(ctx, delay, msg, ctx.getString(R.string.sc_msg_unknown_error));
	}
	
	public Context getDialogContext() {
		return _context;
	}
	
	/**
	 * Read only in onPreExecute, so this and the dialog factory must be set before execute to take
	 * effect.
	 */
	public SimpleAsyncTask<T> setCancelable(boolean cancelable) {
		_isCancelable = cancelable;
		return this;
	}
	
	public SimpleAsyncTask<T> setProgressDialogFactory(IProgressDialogFactory factory) {
		_progressDialogFactory = factory;
		return this;
	}
	
	
	protected void onInternalPreExecute() {
		
	}
	
	public ProgressDialog getProgressDialog() {
		return _progressDialog;
	}

	@Override
	protected final void onPreExecute() {
		try {
			
			_progressDialog = onCreateProgressDialog();
			_progressDialog.setCancelable(_isCancelable);
			_progressDialog.setMessage(_progressText);
			// A delay of zero shows the dialog at once, a positive one posts the show on a
			// Handler, and a negative one never shows it.
			if (_delay == 0) {
				_progressDialog.show();
			} else if (_delay > 0) {
				_handler = new Handler();

				_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						_progressDialog.show();
					}
				}, _delay);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		onInternalPreExecute();
	}
	
	protected ProgressDialog onCreateProgressDialog() {
		return _progressDialogFactory != null ? _progressDialogFactory.createProgressDialog(_context) : new ProgressDialog(_context);
	}
	
	@Override
	protected final void onPostExecute(T result) {
		try {
			// if user set a delay, clear any posted actions.
			if(_handler != null) {
				// Removing the posted show matters when work ends before the delay: with a 500 ms
				// delay and 200 ms of work the dialog never appears.
				_handler.removeCallbacksAndMessages(null);
			}
		
			// dismiss the progress dialog if there is any.
			if (_progressDialog != null) {
				_progressDialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Is the passed parameter a Boolean value? If so, check for success or failure, otherwise any valid result is considered a success.
		boolean isSuccess = !(result != null &&  (result instanceof Boolean) && !((Boolean)result));
		if (result == null || !isSuccess) {
			onShowFailure();
			onFailure(); // client is able to override the method.
		} else {
			onShowSuccess();
			onSuccess(result); // pass the result to the client if he wants so. The client is able to override the method. 
		}
		onFinished(); // client is able to override the method.
		// Cleared after all hooks have run, so getDialogContext returns null from here on.
		_context = null;
	}
	
	public SimpleAsyncTask<T> setProgressText(String text) {
		_progressText = text;
		if(_progressDialog != null) {
			_progressDialog.setMessage(text);
		}
		return this;
	}
	
	protected void doCancel(boolean mayInterrupt) {
		if(_handler != null) {
			_handler.removeCallbacksAndMessages(null);
		}
		if(_progressDialog != null) {
			_progressDialog.dismiss();
		}
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so after this the
		// toasts, onFailure and onFinished do not run and the context is kept.
		cancel(mayInterrupt);
	}
	
	protected void onSuccess(T result) {
		
	}

	protected void onFailure() {
		
	}
	
	protected void onFinished() {
		
	}
	
	protected void onShowSuccess() {
		if(!StringExtra.isNullOrEmpty(_succcessMessage))
			ToastExtra.showToastMessage(_context, _succcessMessage, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}
	
	protected void onShowFailure() {
		if(!StringExtra.isNullOrEmpty(_failedMessage))
			ToastExtra.showToastMessage(_context, _failedMessage, Toast.LENGTH_LONG, Gravity.BOTTOM);
	}
	
	/**
	 * Internal variables below.
	 */
	private ProgressDialog _progressDialog;
	private Context _context;
	private Handler _handler;
	private final long _delay;
	private String _progressText;
	private boolean _isCancelable = false;
	private String _failedMessage;
	private String _succcessMessage;
	private IProgressDialogFactory _progressDialogFactory;
}
