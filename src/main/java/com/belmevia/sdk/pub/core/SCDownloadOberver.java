/*
 * Keeps the most recent download or upload event per key while subscribed through SCCoreFacade, so
 * callers can look up the latest transfer state with get. Both event kinds share one bounded
 * cache, so a download and an upload under the same key overwrite each other.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCBaseTransferEvent;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.eventbus.events.SCUploadEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.storage.Cache;

import java.util.Collections;
import java.util.Map;

public class SCDownloadOberver {
	private static SCDownloadOberver __instance = new SCDownloadOberver();
	
	public static SCDownloadOberver instance() {
		return __instance;
	}
	
	/**
	 * Bounded at 256 entries; get returns null for keys never seen, dropped by the cache or
	 * removed by clear.
	 */
	private Map<String, SCBaseTransferEvent> _cache = Collections.synchronizedMap(new Cache<String, SCBaseTransferEvent>(256));
	
	
	private SCDownloadOberver() {
	}
	
	/**
	 * Events are recorded only between subscribe and unsubscribe.
	 */
	public void subscribe() {
		SCCoreFacade.instance().subscribe(this);
	}
	
	public void unsubscribe() {
		SCCoreFacade.instance().unsubscribe(this);
	}

	@SCEventCallback
	private synchronized void onEvent(SCDownloadEvent event) {
		_cache.put(event.getKey(), event);
	}

	@SCEventCallback
	private synchronized void onEvent(SCUploadEvent event) {
		_cache.put(event.getKey(), event);
	}
	
	public SCBaseTransferEvent get(String key) {
		return _cache.get(key);
	}
	
	public void clear() {
		_cache.clear();
	}

}
