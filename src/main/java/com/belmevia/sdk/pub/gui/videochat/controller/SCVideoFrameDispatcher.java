/*
 * Sorts frames from one blocking provider into a small queue per stream, keyed by each frame's
 * ssrc, so the consumer of each stream can block on its own frames. A Worker thread polls the
 * provider and files each frame, and consumers call getFrame with a stream id. start launches the
 * worker, stop ends it and wakes blocked consumers, and setProvider can swap or unset the source
 * while the worker runs.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.FrameData;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SCVideoFrameDispatcher {
	private volatile boolean _isActive;
	private Worker _worker;	
	private IBlockingDataProvider<FrameData> _provider;
	/**
	 * A full queue of 5 loses its oldest frame, going to 4, before the new one brings it back to
	 * 5. A slow consumer therefore sees only the newest frames.
	 */
	private int QUEUE_CAPACITY								= 5;
	private Map<Long, BlockingQueue<FrameData>> _data 		= new ConcurrentHashMap<Long, BlockingQueue<FrameData>>();
	private StreamListener _streamListener;
	private SimpleLock _providerLock						= new SimpleLock(true);
	
	public interface StreamListener {
		public void onNewStream(long ssrc);
	};
	
	
	private class Worker extends Thread {
		
		@Override
		public void run() {
			Ln.d("c2app", "Worker.run()...");
			
			try {
				while(_isActive) {
					try {
					waitForProvider();
					// The one-second timeout lets the loop recheck _isActive, so a stopped worker
					// exits within about a second even when no frames arrive.
					FrameData f = _provider.pollData(1000L, TimeUnit.MILLISECONDS);
					if(f == null) {
						Ln.d("c2app", "SCVideoFrameDispatcher.run() - frame is null -> ignore");
						continue;
					}
					addFrame(f);
					} catch(RuntimeException e) {
						// Log and keep the worker alive; the loop rechecks _isActive.
						e.printStackTrace();
					}
					
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				Ln.d("c2app", "Worker.run()... - done");
			}
		}
		
		
	}
	
	
	
	
	public SCVideoFrameDispatcher(IBlockingDataProvider<FrameData> provider) {
		super();
		setProvider(provider);		
	}
	
	
	
	public void setStreamListener(StreamListener listener) {
		_streamListener = listener;
	}

	
	
	public void start() {
		if(_worker != null) {
			_worker.interrupt();
		}
		
		_isActive = true;
		
		_worker = new Worker();
		_worker.start();
	}
	
	
	
	public void stop() {
		_isActive 			= false;
		for(BlockingQueue<FrameData> q : _data.values()) {
			// A frame with a null buffer goes into each existing queue, so a consumer blocked in
			// getFrame returns at once instead of waiting out its timeout.
			q.add(new FrameData((ByteBuffer)null, null, 0));
		}
	}
	
	
	
	public void clear() {
		_data.clear();
	}
	
	
	
	public void clear(long streamId) {
		_data.remove(streamId);
	}
	
	
	
	public synchronized void setProvider(IBlockingDataProvider<FrameData> provider) {
		_provider = provider;
		// The lock holds true while there is no provider; waitForProvider blocks until it turns
		// false.
		_providerLock.setValue(provider == null);
	}
	
	private void waitForProvider() {
		while(_isActive && _provider == null) {
			Ln.d("c2app", "SCVideoFrameDispatcher.waitForProvider() - frame provider is null -> waiting...");
			// Waits at most 500 ms per round, so a stop is still noticed while no provider is set.
			_providerLock.waitUntilFalse(500L);
		}
	}
	
	public FrameData getFrame(long streamId) {
		return getFrame(streamId, 5000L);
	}
	
	
	
	public FrameData getFrame(long streamId, long timeoutMs) {
		BlockingQueue<FrameData> d = this._data.get(streamId);
		if(d == null) {
			Ln.w("c2app", "* * * Warning: SCVideoFrameDispatcher.getFrame() - stream does not exist: %d", streamId);
			return null;
		}
		else {
			try {
				return d.poll(timeoutMs, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {				
			}
		}
		return null;
	}
	

	
	private void addFrame(FrameData f) {
		BlockingQueue<FrameData> d = this._data.get(f.ssrc);
		boolean bIsNew = (d == null);		
		if(d == null) {
			d = new LinkedBlockingQueue<FrameData>();
			this._data.put(f.ssrc, d);
		}
		// drop the oldest frames so the queue never exceeds its capacity
		while(d.size() >= QUEUE_CAPACITY) {
			d.poll();
		}
		d.add(f);
		
		// Fires after the frame is queued, so a listener can fetch it right away. A stream removed
		// with clear(streamId) counts as new again on its next frame.
		if(_streamListener != null && bIsNew) {
			_streamListener.onNewStream(f.ssrc);
		}
	}
	
	
	
	
}
