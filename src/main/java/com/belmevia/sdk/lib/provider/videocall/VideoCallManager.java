/*
 * Singleton Observable that holds the current video slave and notifies observers when
 * setVideoSlave installs a different one. resetVideoSlave disposes of the current slave and
 * installs a fresh SCVideoSlave, while clearVideoSlave drops the slave without notifying.
 */
package com.belmevia.sdk.lib.provider.videocall;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.SCVideoSlave;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class VideoCallManager extends Observable {

	private static VideoCallManager inst = new VideoCallManager();

	public static VideoCallManager getInstance() {
		return inst;
	}

	private VideoCallManager() {

	}

	private IVideoSlave videoSlave;
	private WeakReference<View> videoView = new WeakReference<View>(null);

	/**
	 * Guards slave replacement, and getLock exposes it so callers can hold it while they use the
	 * slave.
	 */
	private final Object lock = new Object();

	public IVideoSlave resetVideoSlave() {
		Ln.d("fc_tmp", "VideoCallManager.resetVideoSlave()");
		Ln.d("fc_test", "VideoCallManager.resetVideoSlave()");
		if (videoSlave != null) {
			videoSlave.dispose();
		}
		setVideoSlave(new SCVideoSlave());
		return videoSlave;
	}

	public Object getLock() {
		return lock;
	}

	public void setVideoSlave(final IVideoSlave slave) {
		synchronized (lock) {
			boolean changed = slave != videoSlave;
			this.videoSlave = slave;

			if (changed) {
				setChanged();
				notifyObservers();
			}
		}
	}

	public IVideoSlave getVideoSlave() {
		return videoSlave;
	}

	public void clearVideoSlave() {

		this.videoSlave = null;
	}


}
