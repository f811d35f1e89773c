/*
 * Describes one step of a download or upload: its key, local path, state, progress and an optional
 * tag. The event can send itself on the default EventBus with post(). The shorter constructors
 * chain into the full one, filling progress with -1 and tag with null, and every instance gets the
 * source APP. Receivers can test whether a key marks a thumbnail with either isThumbEvent
 * overload.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCBaseTransferEvent extends SCBaseEvent {

	public enum TransferType{
		Download,
		Upload;
	}
	
	private TransferType 	 _transferType;
	private String 			 _key;
	private String 			 _path;
	private SCDownloadState  _state;
	private int				 _progress;
	private SCDownloadType	 _downloadType;
	private Object 			 _tag;
	
	public SCBaseTransferEvent(TransferType transferType, String key, SCDownloadType downloadType, String path, SCDownloadState state){
		// Progress defaults to -1 when the caller has none to give.
		this(transferType, key, downloadType, path, state, -1);
	}
	
	public SCBaseTransferEvent(TransferType transferType, String key, SCDownloadType downloadType, String path, SCDownloadState state, int progress){
		this(transferType, key, downloadType, path, state, progress, null);
	}
	
	public SCBaseTransferEvent(TransferType transferType, String key, SCDownloadType downloadType, String path, SCDownloadState state, int progress, Object tag){
		super(SCEventSource.APP);
		_key 		 	= key;
		_path 		 	= path;
		_state 		 	= state;
		_progress 	 	= progress;
		_downloadType 	= downloadType;
		_transferType 	= transferType;
		_tag			= tag;
	}

	/**
	 * Posts this same object on the shared default EventBus, so setters meant to change what
	 * subscribers see must be called before post().
	 */
	public void post() {
		EventBus.getDefault().post(this);
	}
	
	public TransferType getTransferType(){
		return _transferType;
	}
	
	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		this._key = key;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		this._path = path;
	}

	public SCDownloadState getState() {
		return _state;
	}

	public void setState(SCDownloadState state) {
		this._state = state;
	}

	public int getProgress() {
		return _progress;
	}

	public void setProgress(int progress) {
		this._progress = progress;
	}

	public SCDownloadType getDownloadType() {
		return _downloadType;
	}

	public void setDownloadType(SCDownloadType downloadType) {
		this._downloadType = downloadType;
	}
	
	public Object getTag(){
		return _tag;
	}
	
	public void setTag(Object tag){
		_tag = tag;
	}

	public boolean isThumbEvent(String key){
		// The comparison of the given key with this event's key is left entirely to
		// SCRichMessageType.isThumbKey.
		return SCRichMessageType.isThumbKey(key, _key);
	}
	
	public boolean isThumbEvent(){
		return _key != null && _key.contains("://thumb-");
	}
	
	@Override
	public String toString() {
		// Uses the canonical class name, so subclasses print fully qualified. The transfer type
		// and the tag are left out of the text.
		final StringBuffer sb = new StringBuffer(this.getClass().getCanonicalName() + "{");
		sb.append("_key='").append(_key).append('\'');
		sb.append(", _path='").append(_path).append('\'');
		sb.append(", _state=").append(_state);
		sb.append(", _progress=").append(_progress);
		sb.append(", _downloadType=").append(_downloadType);
		sb.append('}');
		return sb.toString();
	}
}
