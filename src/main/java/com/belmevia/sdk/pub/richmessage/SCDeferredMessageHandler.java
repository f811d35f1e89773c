/*
 * Sends rich messages in the order their workers registered, even when the workers finish out of
 * order. registerWorker reserves a slot with a null message, submit fills the slot and flushes,
 * and cancel drops a slot and flushes. A flush sends messages from the oldest slot forward and
 * stops at the first slot still empty, so one unfinished worker holds back everything registered
 * after it. All public methods lock on the one shared instance.
 */
package com.belmevia.sdk.pub.richmessage;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to schedule a message send operation.
 */
public class SCDeferredMessageHandler {
	
	
	private static SCDeferredMessageHandler __instance = new SCDeferredMessageHandler();
	
	/**
	 * LinkedHashMap keeps insertion order, and putting an existing key again does not move it. So
	 * a worker keeps its registration position when submit replaces its null placeholder. A worker
	 * that submits without registering lands at the end.
	 */
	private LinkedHashMap<SCRichMessageOutgoingWorker, DeferredMessage> _data = new LinkedHashMap<SCRichMessageOutgoingWorker, SCDeferredMessageHandler.DeferredMessage>();
	
	public static SCDeferredMessageHandler instance(){
		return __instance;
	}
	
	private static class DeferredMessage {
		SCBoardEventData[] messages;
		String xcallerid;
		String multiMessageText;
		
		public DeferredMessage(String xcallerid, SCBoardEventData[] messages, String multiMessageText){
			this.messages = messages;
			this.xcallerid = xcallerid; 
			this.multiMessageText = multiMessageText;
		}
		
		public void send(){
			Ln.d("tmp", "DeferredMessage.send() - sending: %s", this);
			C2CallServiceMediator.getInstance().sendBoardEvents(xcallerid, messages, multiMessageText, true);
		}

		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("DeferredMessage{");
			
			sb.append("messages=").append(Arrays.toString(messages));
			sb.append(", xcallerid='").append(xcallerid).append('\'');
			sb.append(", multiMessageText='").append(multiMessageText).append('\'');
			sb.append('}');
			
			return sb.toString();
		}
	}
	
	private SCDeferredMessageHandler(){
		
	}

	
	public synchronized void registerWorker(SCRichMessageOutgoingWorker w){
		Ln.d("fc_tmp", "SCDeferredMessageHandler.registerWorker() - worker: %s", w);
		_data.put(w, null);
	}
	
	
	public synchronized void submit(SCRichMessageOutgoingWorker w, String xcallerid, SCBoardEventData[] messages, String multiMessageText){
		DeferredMessage dm = new DeferredMessage(xcallerid, messages, multiMessageText);
		
		Ln.d("fc_tmp", "SCDeferredMessageHandler.registerWorker() - worker: %s, message: %s", w, dm);
		_data.put(w, dm);
		
		finishPendingTasks();
	}
	
	/**
	 * Example: A, B and C are registered. B submits, but A is still null, so nothing is sent. When
	 * A then submits, A and B are sent and removed, while C stays and blocks any later slots.
	 */
	private synchronized void finishPendingTasks(){
		Ln.d("fc_tmp", "SCDeferredMessageHandler.finishPendingTasks() - finish pending tasks..., data: %s", _data);
		// Sent keys are collected and removed after the loop, because removing from the map inside
		// the for-each would throw ConcurrentModificationException.
		List<SCRichMessageOutgoingWorker> cancelList = new ArrayList<SCRichMessageOutgoingWorker>();
		
		for(Map.Entry<SCRichMessageOutgoingWorker, DeferredMessage> e : _data.entrySet()){
			DeferredMessage dm = e.getValue();
			
			if(dm == null){
				Ln.d("fc_tmp", "SCDeferredMessageHandler.submit() - finish pending tasks... - no more pending tasks");
				break;
			}
			
			dm.send();;
			cancelList.add(e.getKey());
		}
		
		
		// all sent messages are removed at once, so none of them is sent twice
		for(SCRichMessageOutgoingWorker w : cancelList){
			_data.remove(w);
		}
	}

	public synchronized void cancel(SCRichMessageOutgoingWorker w){
		_data.remove(w);
		// Flushing after the removal lets messages queued behind the cancelled worker go out.
		finishPendingTasks();
	}

	
	
}
