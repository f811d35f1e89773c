/*
 * Listens for changes to incoming-call data and hands each valid call to an incoming-call handler
 * on a thread of its own. The singleton registers itself as a listener in its constructor, and
 * onDataChanged passes the new value to handleCallIn. That method starts an IncomingCallThread
 * only when the data holds an interlocutor. The thread stops any active call handler, builds an
 * SCIncomingCallData and passes it with the SDK context to the current handler. reinitialize
 * replaces the singleton and carries the previous handler over to the new instance.
 */
package com.belmevia.sdk.lib.callevent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.ringback.ActiveCallHandler;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.call.incoming.IIncomingCallHandler;
import com.belmevia.sdk.pub.call.incoming.SCIncomingCallHandler;
import com.belmevia.sdk.pub.common.SCCallInData;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.video.VideoManager;

/**
 * The CallInHandler is responsible for receiving incoming
 * CallIn events and trigger all the related functionality.
 * <p>
 * Handling an incoming call means passing the call data
 * to the configured {@link IIncomingCallHandler} on a
 * separate thread.
 * </p>
 */
public class CallInHandler implements IDataChangedListener {

	private static CallInHandler inst;

	/**
	 * Default handler until setIncomingHandler replaces it; if it is set to null, the thread skips
	 * the callback.
	 */
	private IIncomingCallHandler incomingHandler = new SCIncomingCallHandler();


    @Override
    public void onDataChanged(Object data) {
        handleCallIn((SCCallInData)data);
    }

    private CallInHandler() {
		try {
			// A failed registration is only printed, so the instance can exist without ever
			// receiving events.
			ServiceAccessors.getIncomingCallData().addDataChangedListener(this, false);
			Ln.d("fc_tmp", "CallinHandler.init()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reinitialize() {
		IIncomingCallHandler origHandler = null;
		// True when a previous instance exists; its listener is removed so events do not reach two
		// instances, and its handler is copied to the new one.
		boolean newHandler = inst != null;
		if (newHandler) {
			origHandler = inst.incomingHandler;
			ServiceAccessors.getIncomingCallData().removeDataChangedListener(inst);
		}

		inst = new CallInHandler();

		if (newHandler) {
			inst.setIncomingHandler(origHandler);
		}
	}

	public static CallInHandler getInstance() {
		if (inst == null) {
			inst = new CallInHandler();
		}
		return inst;
	}

	public void setIncomingHandler(IIncomingCallHandler handler) {
		this.incomingHandler = handler;
	}


	public void handleCallIn(final SCCallInData data) {
		Ln.d("fc_tmp", "CallinHandler.onDataChanged() - %s", Thread.currentThread().getName());
		// Null data, or data without a valid interlocutor, is dropped without starting a thread.
		if (data != null && data.isValid(SCCallInData.ValidContent.Interlocutor)) {
			new IncomingCallThread(data).start();
		}
	}

	private class IncomingCallThread extends Thread {

		private final SCCallInData callData;

		public IncomingCallThread(final SCCallInData callData) {
			this.callData = callData;
		}

		@Override
		public void run() {
			Ln.d("fc_tmp", "CallinHandler.onDataChanged() - Incoming Call");
			try {
				ActiveCallHandler actHandler = ServiceAccessors.getCallData().getData();
				if (actHandler != null) {
					actHandler.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SCIncomingCallData data = new SCIncomingCallData();
			Ln.d("fc_tmp", "%s is calling.", callData.getInterlocutor());
			// A call is marked as video only when the caller requests video and video is available
			// locally.
			data.isVideoCall = callData.useVideo() && VideoManager.isVideoAvailable();
			data.callerId = callData.getInterlocutorId();
			data.sipCallId = callData.getCallid();
			Ln.d("fc_tmp", "CallInHandler.onDataChanged() - data: %s", data);


			if (incomingHandler != null) {
				incomingHandler.onIncomingCall(C2CallSdk.instance().getContext(), data);
			}
		}

	}

}
