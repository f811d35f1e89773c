/*
 * Background task that processes one incoming rich message according to its type. User images
 * download straight to a given path. Downloadable types first reuse or fetch a thumbnail, then
 * download the media file unless a local copy already exists. Location and friend messages are
 * handled without a file download. Any exception from these steps is caught in run, reported to
 * the manager's download listener as Error and posted as an SCDownloadEvent with an error code.
 */
package com.belmevia.sdk.pub.richmessage;

import android.graphics.Bitmap;
import android.net.Uri;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.File;

class SCRichMessageIncomingWorker implements Runnable {

	private final SCRichMessagingManager _manager;
	private final String _key;
	/**
	 * Reset for each downloadable message, then set to the cached thumb, the downloaded thumb, or
	 * null when the download leaves no file.
	 */
	private String _localThumbPath;
	
	/**
	 * Stays null unless the five-argument constructor supplies it. User images are skipped without
	 * it, and error reports pass it as the path.
	 */
	private String _destPath = null;
	
	private final SCBoardEventData _message;
	private final SCRichMessageType _type;

	public SCRichMessageIncomingWorker(SCRichMessagingManager manager, String key, SCRichMessageType type,
			SCBoardEventData message, String destPath) {
		
		_manager = manager;
		_key = key;
		_type = type;
		_message = message;
		_destPath = destPath;
	}
	
	public SCRichMessageIncomingWorker(SCRichMessagingManager manager, String key, SCRichMessageType type,
			SCBoardEventData message) {
		
		this(manager, key, type, message, null);
	}
	

	@Override
	public void run() {
		
		try{

			// UserImage is checked first, so it always takes the direct path download, whatever
			// isDownloadable says for it.
			if(_type == SCRichMessageType.UserImage){
				handleUserImage();
			}
			else{
				if(_type.isDownloadable()){
					handleDownloadableContent();
				}
				else{
					handleIntstantContent();	
				}
			}

		}
		catch(AmazonS3Exception e){
			e.printStackTrace();
			
			int errorValue = -1;
			// A 403 with S3's RequestTimeTooSkewed code, meaning the device clock differs too far
			// from the server's, maps to -100. Every other failure reports -1.
			if(e.getStatusCode() == 403 && e.getErrorCode().equals("RequestTimeTooSkewed")){
				errorValue = -100;
			}
			// The download type is null here, and the extra args carry the error code followed by
			// the message.
			_manager.getDownloadListener().onDownloadStatus(_key, _destPath, SCDownloadState.Error, null, errorValue, _message);
			notifyError(errorValue);
		}
		catch(Exception e){
			e.printStackTrace();
			_manager.getDownloadListener().onDownloadStatus(_key, _destPath, SCDownloadState.Error, null, -1, _message);
			notifyError(-1);
		}
		
	}

	private void notifyError(int error) {
		EventBus.getDefault().post(new SCDownloadEvent(_key, _type.getDownloadType(), _destPath, SCDownloadState.Error, error));
	}
	
	private void handleIntstantContent() {
		switch(_type){
		case Location:
			handleLocation();
			break;
		case Friend:
			handleFriend();
			break;
		default:
			Ln.e("fc_error", "* * * RichMessagingManager.GetRichMessageUrl() - unsupported type: %s", _type);
			break;
		}
		
	}

	private boolean handleFriend() {
		boolean result = false;
		
		if(_type == SCRichMessageType.Friend){
			Out<Uri> outUri = new Out<Uri>();
			// Friend data is parsed from the message's rich media key, not from _key. A key that
			// cannot be parsed ends handling with false.
			SCFriendStruct fs = SCFriendStruct.create(_message.getManager().getRichMediaKey(), outUri);
			if(fs == null){
				return result;
			}
			
			ContactExtra.getDisplayName(fs.name, null, fs.email, fs.userid);
			
			Out<String> outUrl = new Out<String>();
			Bitmap bm = getPicture(fs.userid, fs.fbid, outUrl);
			if(bm != null){
				SCRichMessagingManager.toThumbKey(_key);
			}
			
			Ln.d("fc_tmp", "%%%%%%%%%%%% email: %s, name: %s, id: %s, fbid: %s - %s", fs.email, fs.name, fs.userid, fs.fbid, outUrl.value); 
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Tries the userid image URL first and the fbid URL only when that gives no bitmap. outUrl
	 * gets the last URL tried, so it holds the fbid URL whenever the first lookup fails, even if
	 * the second fails too.
	 */
	private static Bitmap getPicture(String userid, String fbid, Out<String> outUrl) {
		Bitmap bm = null;
		String url = ContactExtra.getImageUrl(userid, false, false);
		bm = getPicture(url);
		if(bm == null){
			url = ContactExtra.getImageUrl(fbid, true, false);
			bm = getPicture(url);
		}
		
		if(outUrl != null)
			outUrl.value = url;
		
		return bm;
	}
	
	/**
	 * Null or empty URLs return null without asking the bitmap manager, and the status it reports
	 * is not read.
	 */
	private static Bitmap getPicture(String url){
		Bitmap bm = null;
		if(!StringExtra2.isEmpty(url)){
			Out<Integer> outStatus = new Out<Integer>();
			bm = SCBitmapManager.instance().getRemoteBitmap(url, outStatus);
		}
		
		return bm;
	}

	private boolean handleVCard() {
		Ln.d("fc_test", "handleVCard");
		return _type == SCRichMessageType.VCard;
	}

	private void handleDownloadableContent() {
		
		
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleDownloadableContent() - message: %s", _message);
		
		_localThumbPath = null;
		
		// The thumbnail is dealt with before the main file download is started.
		if(_type.isThumbAvailable()){
			handleMediaThumb();
		}
		
		// VCard only adds a log line through handleVCard; both branches download the file.
		switch(_type){
		case VCard:
			handleVCard();
			downloadFile(_message);
			break;
		default:
			downloadFile(_message);
		}		
	}
	

		
	/**
	 * A thumb file already on disk at the message's stored thumb URI is reused and announced.
	 * Otherwise the thumb is downloaded, and its path, null if no file appeared, is saved into the
	 * media data and persisted with storeAllButFriend(false).
	 */
	private void handleMediaThumb() {
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleMediaThumb() - type: %s", _type);
		if(_message != null){
			String mediaThumbUri = _message.getManager().getMediaThumbUri();
			boolean thumbFound = false;
			if(!StringExtra2.isEmpty(mediaThumbUri)){
				File f = new File(mediaThumbUri);
				
				if(f.exists()){
					Ln.d("fc_tmp", "RichMesageWorker.handleDownloadableContent() - use cached thumb: %s", mediaThumbUri);
					_localThumbPath = mediaThumbUri;
					handleLocalThumb(mediaThumbUri);
					thumbFound = true;
				}
			}

			Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleMediaThumb() - available: %b, thumbHandled: %b", thumbFound, _type.isThumbAvailable());
			if(!thumbFound){
				if(_type.isThumbAvailable()){
					_localThumbPath = downloadThumb();
					SCMediaData md = _message.getManager().createOrGetMediaData();
					Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleMediaThumb() - media: %s", md);
					if(md != null){
						md.setThumbLocation(_localThumbPath);
						_message.getManager().storeAllButFriend(false);
					}
	
				}
			}
		}
	
	}

	private void handleUserImage() {
		if(!StringExtra2.isEmpty(_destPath)){
			downloadFile(_key, _destPath);
		}
		
	}

	private boolean handleLocation() {
		boolean result = true;
		
		if(_type != SCRichMessageType.Location)
			result = false;
		else{		
			SCRichMessagingManager.extractLocation(_key);
		}
		
		return result;
	}
	
	private String downloadThumb() {
		String path = null;
		// The thumb key inserts "thumb-" after every occurrence of the type prefix. With prefix
		// "img:", key "img:123" becomes "img:thumb-123".
		String thumbKeyRaw = _key.replace(_type.getPrefix(), _type.getPrefix() + "thumb-");
		
		String destFileName = SCRichMessagingManager.getRichMediaFilepath(thumbKeyRaw, SCDownloadType.Thumb);
		path = SCDownloadManager.instance().startDownload(thumbKeyRaw, destFileName, SCDownloadType.Thumb, null, false, _message);
		
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadThumb() - key: %s, path: %s, message: %s",
				thumbKeyRaw, path, _message);
		
		// The file is checked right after startDownload returns. If it is missing, null is
		// returned and no Finished event is posted.
		File file = new File(path);
		if(!file.exists()){
			Ln.e("fc_error", "RichMessagingManager.downloadThumb() - Thumb file not found!");
			path = null;
		}
		else{
			handleLocalThumb(path);
		}
		return path;
	}
	

	private void handleLocalThumb(String thumbPath) {
		String thumbKey = SCRichMessagingManager.toThumbKey(_key);
		
		new SCDownloadEvent(thumbKey, _type.getDownloadType(), thumbPath, SCDownloadState.Finished).post();
	}

	private void downloadFile(SCBoardEventData message) {
		
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadFile() - type: %s, message: %s",
				_type,
				message);
		
		if(!_type.isDownloadable()){
			Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadFile() - type is not downloadable: %s", _type);
			return;
		}
		
		// A media file already on disk ends the call, so no second download is started.
		if(handleExistingMedia(message)){
			Ln.d("fc_tmp", "SCRichMessageIncomingWorker.downloadFile() - this message is already handled: %s", message);
			return;
		}
			
		
		String destFileName = SCRichMessagingManager.getRichMediaFilepath(_key);
		
		
		// The media record gets its destination and key stored before the download begins, so it
		// points to the target path while the download runs.
		if(message != null){
			SCMediaData md = message.getManager().createOrGetMediaData();
			if(md != null){
				md.setLocation(destFileName);
				md.setMediaKey(_key);
				message.getManager().storeMedia(false);
			}
			
		}
		
		String chatData = message != null ? message.getManager().getFriendId() : null;
		SCDownloadManager.instance().startDownload(_key, destFileName, chatData, _type.getDownloadType(), _manager.getDownloadListener(), true, message);
	}

	private boolean handleExistingMedia(SCBoardEventData message) {
		boolean result = false;
		
		if(message == null)
			return result;
		
		SCMediaData md = message.getManager().createOrGetMediaData();
		Ln.d("fc_tmp", "SCRichMessageIncomingWorker.handleExistingMedia() - media: %s", md);
		String mediaUri = message.getManager().getMediaUri();
		Ln.d("fc_tmp", "RichMesageWorker.downloadFile() - messageMedia Uri: %s", mediaUri);
		
		// Only an existing file counts. An empty URI, or a path with no file behind it, lets the
		// download proceed.
		if(!StringExtra2.isEmpty(mediaUri)){
			File mf = new File(mediaUri);
			
			if(mf.exists()){
				Ln.d("fc_tmp", "RichMesageWorker.downloadFile() - use cached media: %s", mediaUri);
				result = true;
				// Only incoming messages trigger the Finished callback. The event type is read
				// from _message, which is also what downloadFile passes in as the parameter.
				if(_message.getManager().getEventType() == SCBoardEventType.MessageIn)
					_manager.getDownloadListener().onDownloadStatus(_key, mediaUri, SCDownloadState.Finished, _type.getDownloadType(), null, false);
			}
		}
		
		
		
		return result;
	}

	private void downloadFile(String key, String destPath) {
		// Downloads _key to destPath with no chat data and without recording media data.
		SCDownloadManager.instance().startDownload(_key, destPath, _type.getDownloadType(), _manager.getDownloadListener(), true, _message);
	}



}
