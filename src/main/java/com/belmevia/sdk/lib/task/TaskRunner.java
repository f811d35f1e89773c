/*
 * Runs a Task on a background AsyncTask and reports the outcome on the UI thread. If the task is
 * still running after delayMillis, a progress dialog appears; when the task finishes, the dialog
 * is dismissed, a success or error message is shown and the matching callback runs. The timer path
 * and the result path share the progress dialog under this object's monitor, and the identity of
 * delayTask tells a late timer firing that the task has already ended. Set callbacks and the delay
 * before run, because onResult clears the callbacks.
 */
package com.belmevia.sdk.lib.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TaskRunner implements Runnable {
	public TaskRunner(Context _context, Task		task, String _title, String _message, String _successMessage, String _errorMessage) {
		if (task == null) {
			throw new IllegalArgumentException();
		}
		
		// Without a message, the please-wait resource text is used when a context is given;
		// otherwise an empty string is used.
		if (_message == null && _context != null)
			_message = _context.getResources().getString(R.string.sc_std_label_please_wait);
		
		this.task = task;
		title = _title;
		message = _message == null ? "" : _message;
		successMessage = _successMessage;
		errorMessage = _errorMessage;

		// Held weakly so a pending task does not keep the context alive; once the context is
		// collected, no progress dialog is created.
		this.contextRef = new WeakReference<Context>(_context);
		
		++instanceCount;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		--instanceCount;
	}
	
	public TaskRunner(Context _context, Task		task) {
		this(_context, task, null, null, null, null);
	}

	
	public void setOnSuccess(Runnable onSuccess) {
		this.onSuccess = onSuccess;
	}
	
	public void setOnFailure(Runnable onFailure) {
		this.onFailure = onFailure;
	}
	
	private void createDelayTask() {
		delayTask = new TimerTask() {

			@Override
			public void run() {
				final TimerTask self = this;
				// The timer fires on the Timer's own thread, so the dialog work moves into
				// onPostExecute of an AsyncTask whose background step does nothing.
				new AsyncTask<Void, Void, Void>() {


					@Override
					protected Void doInBackground(Void... params) {
						
						return backgroundWork(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						showProgressDialog(result);
					}


					protected Void backgroundWork(Void... params) {

						return null;
					}


					protected void showProgressDialog(Void result) {
						
						try {
							Context context = contextRef.get();
							// The dialog is created only while this timer task is still the
							// current delayTask; onResult sets delayTask to null, so a firing that
							// races the result creates nothing.
							if(context != null && showDialog == true && delayTask == self) {
								createProgressDialog(context);
							}
							synchronized(TaskRunner.this) {
								if (progressDialog != null && showDialog) {
									progressDialog.show();
								}
							}
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}

					}
					
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

	}
	
	
	@Override
	public void run() {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return runTask(params);
			}


			@Override
			protected void onPostExecute(Boolean result) {

				onResult(result);
			}


			@Override
			protected void onPreExecute() {
				// The progress dialog only appears if the task is still running after the delay
				if(delayMillis >= 0 ) {
					// Runs on the UI thread before the background step; the default delay of 0
					// schedules the dialog at once, and a negative delay skips it.
					createDelayTask();
					timer.schedule(delayTask, delayMillis);
				}
			}
			
			protected Boolean runTask(Void... params) {
				return task.run();
			}
		

			// Runs on the UI thread. The delay task is cancelled first so it does not
			// fire after the result, and then the dialog is dismissed.
			protected void onResult(Boolean result) {
				try {
					succeeded = result;
					if(delayTask != null)
						delayTask.cancel();
					
					synchronized (TaskRunner.this) {
						if (progressDialog != null) {
							try {
								progressDialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressDialog = null;
						}
					}
					
					showResultMessage();
					runCallbacks();
					
					// The callbacks and delay task are released so this runner no longer
					// references them.
					resultMessageProvider = null;

					onSuccess = null;
					onFailure = null;
					delayTask = null;
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}

			}
		}.execute();
	}
	
	private void createProgressDialog(Context context) {
		// The dialog needs the SDK's global context to be set; without it, or if construction
		// throws, progressDialog stays null and nothing is shown.
		if (C2CallSdk.instance().getContext() == null) {
			progressDialog = null;
		}
		else {
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(cancelable);
				if (StringExtra2.isEmpty(title) ==false) {
					progressDialog.setTitle(title);
				}
				if (StringExtra2.isEmpty(message) ==false) {
					progressDialog.setMessage(message);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				progressDialog = null;
			}
		}
	}
	
	private void showResultMessage() {
		String resultMessage = getResultMessage();
		if (null != resultMessage) {
			// With useToast true, as initialized, both outcomes appear as a short toast; the alert
			// dialog opens only for a failure when useToast is false. A null message shows
			// nothing.
			if (useToast || succeeded) {
				Toast.makeText(C2CallSdk.instance().getContext(), resultMessage, Toast.LENGTH_SHORT).show();
			} else {
				showErrorDialog(resultMessage);
			}
		}
	}

	private String getResultMessage() {
		String result = null;
		
		// On failure, the provider's text for task.getResultCode() is used when a provider is set;
		// otherwise errorMessage is used.
		if (succeeded) {
			result = successMessage;
		}
		else if(resultMessageProvider != null){
			int resultCode = task.getResultCode();
			result = resultMessageProvider.getResultMessage(resultCode);
		}
		else {
			result = errorMessage;
		}
		
		return result;
	}
	
	private void showErrorDialog(String resultMessage) {
		// Uses the SDK's global context, not the weak one from the constructor, and shows nothing
		// when that context is unset.
		if(C2CallSdk.instance().getContext() == null)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(C2CallSdk.instance().getContext())
				.setTitle("Error")
				.setMessage(resultMessage)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		builder.show();		
	}
	
	private void runCallbacks() {
		if (succeeded) {
			if (onSuccess != null) {
				onSuccess.run();
			}
		}
		else {
			if (onFailure != null) {
				onFailure.run();
			}
		}
		
	}
	
	/**
	 * Milliseconds to wait before the progress dialog appears; a negative value disables it.
	 */
	public void setDelay(long delay) {
		this.delayMillis = delay;
	}
	
	private static int instanceCount = 0;

	private String title = null;
	private String message = null;
	private String successMessage = null;
	private String errorMessage = null;
	
	private boolean useToast = true;
	private ResultMessageProvider resultMessageProvider = null;
	
	private final WeakReference<Context> contextRef;
	private final Task task;
	private final Timer timer = new Timer();
	
	private long delayMillis = 0;
	
	private ProgressDialog progressDialog;
	private boolean cancelable = false;
	private boolean succeeded;
	private Runnable onSuccess;
	private Runnable onFailure;
	private boolean showDialog = true;
	
	private TimerTask delayTask;

}
