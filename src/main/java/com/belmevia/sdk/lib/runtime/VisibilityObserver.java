/*
 * Tracks whether the app is in the foreground using activity lifecycle callbacks, and posts
 * lifecycle and visibility events on the default event bus. A resume marks the app as foreground
 * at once, posting a visibility event only on the switch from background. A pause schedules a
 * check 500 ms later that reports background only if no activity has resumed in the meantime.
 * install registers one instance with the Application, and getInstance throws until then.
 */
package com.belmevia.sdk.lib.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.events.SCAppVisibilityEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLifecycleEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class VisibilityObserver implements Application.ActivityLifecycleCallbacks
{
	public static final String		TAG					= VisibilityObserver.class.getName();

	private static VisibilityObserver	instance			= null;

	/**
	 * Only the latest delayed check is kept, and both resume and pause cancel it.
	 */
	private Runnable				pendingBackgroundCheck;
	private Handler 				handler;
	/**
	 * Starts false, so the first resume posts a visibility event with true.
	 */
	private boolean 				foreground = false;
	private boolean 				paused = true;

	public static VisibilityObserver install(final Application app)
	{
		if (instance == null)
		{
			instance = new VisibilityObserver();
			// The Handler created in the constructor binds to the looper of the thread that first
			// calls install.
			app.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static VisibilityObserver getInstance()
	{
		// Throws until install has created the instance.
		if (instance == null)
			throw new IllegalStateException("SCVisibilityObserver is not initialised - invoke at least once with parameterised init/get");

		return instance;
	}

	private VisibilityObserver()
	{
		this.handler = new Handler();
	}

	public boolean isInForeground()
	{
		return foreground;
	}

	@Override
	public void onActivityResumed(final Activity activity)
	{
		paused = false;
		boolean wasBackground = !this.foreground;
		this.foreground = true;

		// Cancelling here stops a pause immediately followed by another activity's resume from
		// being reported as background.
		if (this.pendingBackgroundCheck != null)
			this.handler.removeCallbacks(this.pendingBackgroundCheck);

		if (wasBackground) {
			Ln.d("fc_tmp", "SCVisibilityObserver.onActivityResumed() - app went to foreground. Activity: %s", activity);
			EventBus.getDefault().post(new SCAppVisibilityEvent(activity, true));
		}
		else {
			Log.i(TAG, "still _foreground");
		}
		EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Resumed));
	}

	@Override
	public void onActivityPaused(final Activity activity)
	{
		Ln.d("fc_tmp", "SCVisibilityObserver.onActivityPaused() - activity: %s", activity);
		paused = true;

		if (this.pendingBackgroundCheck != null)
			this.handler.removeCallbacks(this.pendingBackgroundCheck);

		// Example: A pauses at t=0 and B resumes at t=200, so the check is removed and no
		// visibility event is posted. If nothing resumes, at t=500 foreground becomes false and a
		// visibility event with false is posted for A.
		this.handler.postDelayed(this.pendingBackgroundCheck = new Runnable()
		{
			@Override
			public void run()
			{
				// The check also requires paused, so a resume that raced the removal still keeps
				// the app in the foreground.
				if (foreground && paused) {
					foreground = false;
					Ln.d("fc_tmp", "SCVisibilityObserver.onActivityPaused() - app went to background. Activity: %s", activity);
					EventBus.getDefault().post(new SCAppVisibilityEvent(activity, false));
				}
				else {
					Ln.d("fc_tmp", "SCVisibilityObserver.onActivityPaused() - app is still in foreground.");
				}
			}
		}, 500);

		// The lifecycle event is posted immediately, before the delayed background check runs.
		EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Paused));

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Ln.d("fc_tmp", "SCVisibilityObserver.onActivityCreated() - activity: %s", activity);
		EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Created));
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Ln.d("fc_tmp", "SCVisibilityObserver.onActivityStarted() - activity: %s", activity);
		EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Started));
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Ln.d("fc_tmp", "SCVisibilityObserver.onActivityStopped() - activity: %s", activity);
		EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Stopped));
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Ln.d("fc_tmp", "SCVisibilityObserver.onActivityDestroyed() - activity: %s", activity);
		EventBus.getDefault().post(new SCLifecycleEvent(activity, SCLifecycleEvent.State.Destroyed));
	}
}
