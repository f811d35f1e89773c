/*
 * Decorates a board list item that carries a rich message (file, location, friend, vCard, video
 * and similar types). decorate() resolves the message type from the event's rich media key, stores
 * it on the controller, then runs the action-button, overlay, thumbnail, text, multipart and
 * progress steps in that order. Thumbnails are taken from a bitmap cache when possible; otherwise
 * they load on a background task. Each task re-reads the controller's media key on completion and
 * sets the image only if it still matches the key captured at start, so a controller rebound to
 * another event keeps its new image.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.messages.MediaRegistry;
import com.belmevia.sdk.lib.contact2.BitmapLoader;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.richmessage.SCFriendStruct;
import com.belmevia.sdk.pub.richmessage.SCPendingDownloadCache;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.SCVcardStruct;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.storage.BitmapCache;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

import java.sql.SQLException;

public class SCBoardListItemRichDecorator extends SCBoardListItemBaseDecorator<IBoardListItemRichController, IBoardListItemRichViewHolder> implements IBoardListItemRichDecorator{
		
	public SCBoardListItemRichDecorator() {
		super(true, false);		
	}
	
	@Override
	public void decorate(IBoardListItemRichController ctrl){
		Ln.d("fc_tmp", "SCBoardListItemRichDecorator.decorate()");

		super.decorate(ctrl);
		
		// The base decorate() runs before this check, so the base styling still happens even when
		// the rich steps are skipped.
		if(ctrl == null || ctrl.getData() == null || ctrl.getViewHolder() == null){
			Ln.e("fc_tmp", "* * * Warning - SCBoardListItemRichDecorator.decorate() -- Invalid data!");
			return;
		}
		
		// Any exception from the lookup or a step is printed and swallowed, so the steps after the
		// failing one are not run for this item.
		try{
			SCRichMessageType type = 
					SCRichMessagingManager.instance().getRichMessageType(ctrl.getData().getManager().getRichMediaKey());
				// Rich content is cleared before the new type is stored, so a null type leaves the
				// item with no rich content rather than content left over from a previous binding.
				ctrl.clearRichContent();
				ctrl.setRichMessageType(type);
				if(type != null){
					onDecorateActionButton(ctrl);
					onDecorateOverlay(ctrl);
					onDecorateThumb(ctrl);
					onDecorateText(ctrl);
					onDecorateMultiPart(ctrl);
					onDecorateProgress(ctrl);
				}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDecorateProgress(IBoardListItemRichController ctrl){
		String key = ctrl.getData().getManager().getRichMediaKey();
		Integer progress = SCDownloadManager.instance().getPendingTransfer(key);
		Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateProgress() - %s -> %d", key, progress);
		if(progress != null){
			setVisibility(ctrl.getViewHolder().getProgressBar(), true);			
			setProgress(ctrl.getViewHolder().getProgressBar(), progress);
			
		}else{
			setVisibility(ctrl.getViewHolder().getProgressBar(), false);			
		}			
	}
	
	/**
	 * Shows the text of the multipart entry at index 1 when there is one; otherwise it blanks and
	 * hides the view, so text from an earlier binding does not remain.
	 */
	private void onDecorateMultiPart(IBoardListItemRichController ctrl){
		TextView textMultiPart = ctrl.getViewHolder().getMultiPartText();
		SCMultiPartData multiPartData = ctrl.getData().getManager().getMultiPart(1);
		int multiPartTextColorRes = getMultiPartTextColorRes(ctrl);
		// Zero means no color resource, and the view keeps its current color; subclasses can
		// return 0 from getMultiPartTextColorRes to get this.
		if(multiPartTextColorRes != 0){
			setTextColor(textMultiPart, ctrl.getContext().getResources().getColor(multiPartTextColorRes));
		}
		if(multiPartData != null){
			setText(textMultiPart, multiPartData.getText());
			setVisibility(textMultiPart, true);
		}else{
			setText(textMultiPart, null);
			setVisibility(textMultiPart, false);			
		}		
	}
	
	/**
	 * Picks the incoming or outgoing multipart color by the event's direction; subclasses may
	 * override it.
	 */
	protected int getMultiPartTextColorRes(IBoardListItemRichController ctrl){
		return ctrl.getData().getManager().getEventType().isIncoming() ? 
				R.color.sc_board_incoming_multipart_text : R.color.sc_board_outgoing_multipart_text;
	}

	
	@Override
	public void onDecorateText(IBoardListItemRichController ctrl){
		TextView tv = ctrl.getViewHolder().getTextView();
		if(tv != null){
			SCRichMessageType type = ctrl.getData().getManager().getRichMessageType();
			// Only Friend, VCard and Location get a text line; for every other type the view is
			// hidden. The unknown label is the fallback when the payload cannot be parsed or has
			// no name.
			if(type == SCRichMessageType.Friend || type == SCRichMessageType.VCard || type == SCRichMessageType.Location){
				String text = ctrl.getContext().getString(R.string.sc_std_label_unknown);
				switch(type){
				case Friend:{
					SCFriendStruct friend = SCFriendStruct.create(ctrl.getData().getManager().getDisplayText(), null);
					if(friend != null){
						text = friend.getDisplayName();
					}
					break;
				}
				
				case VCard:{
					SCVcardStruct vcard = SCVcardStruct.create(ctrl.getData().getManager().getDisplayText(), null);
					if(vcard != null && !StringExtra2.isEmpty(vcard.name)){
						text = vcard.name;
					}						
					break;
				}

				case Location:{
					// The address comes from the media key; each ", " becomes a line break, so "A,
					// B" shows as two lines. An empty address hides the view and returns before
					// any text is set.
					text = SCRichMessagingManager.extractAddress(ctrl.getData().getManager().getRichMediaKey());
					if(!StringExtra2.isEmpty(text)){							
						text = text.replace(", ", "\n");							
					}else{
						setVisibility(tv, false);
						return;
					}
					break;
				}
				
				default:
					break;
				}
				
				setText(tv, text);
				setVisibility(tv, true);
				
			}else{
				setVisibility(tv, false);
			}
		}		
	}	

	@Override
	public void onDecorateThumb(IBoardListItemRichController ctrl){
		
		// File messages get a fixed icon chosen by the extension in the media key. If the key has
		// no dot, lastIndexOf gives -1 and the whole key is compared, which falls through to the
		// last branch.
		if(ctrl.getData().getManager().getRichMessageType() == SCRichMessageType.File){		
			
			String fn = ctrl.getData().getManager().getRichMediaKey();
			fn = fn.substring(fn.lastIndexOf(".")+1, fn.length());
			
			if(fn.equalsIgnoreCase("pdf") ){
				Drawable d = ctrl.getContext().getResources().getDrawable(R.drawable.sc_thn_pdf);	
				setImageBitmap(ctrl.getViewHolder().getImagePreview(), ((BitmapDrawable)d).getBitmap()); // set file thn
			}else if(
					fn.equalsIgnoreCase("xls") ||
					fn.equalsIgnoreCase("xlsx") ||
					fn.equalsIgnoreCase("xlsb") ||
					fn.equalsIgnoreCase("xlsm") ||
					fn.equalsIgnoreCase("xltx") ||
					fn.equalsIgnoreCase("xlam") ||
					fn.equalsIgnoreCase("xlw") ||
					fn.equalsIgnoreCase("xar") ||
					fn.equalsIgnoreCase("xlb") ||
					fn.equalsIgnoreCase("xlt") ||
					fn.equalsIgnoreCase("xl") ||
					fn.equalsIgnoreCase("xla") ||
					fn.equalsIgnoreCase("xltm") ||
					fn.equalsIgnoreCase("xlm") ||
					fn.equalsIgnoreCase("xlc") ||
					fn.equalsIgnoreCase("xll") 
					){
				Drawable d = ctrl.getContext().getResources().getDrawable(R.drawable.sc_thn_excel);
				setImageBitmap(ctrl.getViewHolder().getImagePreview(), ((BitmapDrawable)d).getBitmap()); // set file thn
			}else if(
					fn.equalsIgnoreCase("pptx") ||
					fn.equalsIgnoreCase("ppsx") ||
					fn.equalsIgnoreCase("pptm") ||
					fn.equalsIgnoreCase("ppt") ||
					fn.equalsIgnoreCase("ppsm") ||
					fn.equalsIgnoreCase("potx") ||
					fn.equalsIgnoreCase("pot") ||
					fn.equalsIgnoreCase("pps") ||
					fn.equalsIgnoreCase("pa") ||
					fn.equalsIgnoreCase("sldx") ||
					fn.equalsIgnoreCase("ppam") ||
					fn.equalsIgnoreCase("potm") ||
					fn.equalsIgnoreCase("sldm") ||
					fn.equalsIgnoreCase("ppa")
					){
				Drawable d = ctrl.getContext().getResources().getDrawable(R.drawable.sc_thn_powerpoint);
				setImageBitmap(ctrl.getViewHolder().getImagePreview(), ((BitmapDrawable)d).getBitmap()); // set file thn
			}else {
				Drawable d = ctrl.getContext().getResources().getDrawable(R.drawable.sc_thn_word);		
				setImageBitmap(ctrl.getViewHolder().getImagePreview(), ((BitmapDrawable)d).getBitmap()); // set file thn
			}
						
		}
		else{
			
			Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateThumb() - id: %s, media: %s", ctrl.getData().getId(), ctrl.getData().getMediaData());
			
			if(ctrl.getData().getManager().getRichMessageType() == SCRichMessageType.Location){
				loadLocationThumb(ctrl);
			}else{
				
				SCMediaData data = ctrl.getData().getMediaData();
				
				// Media data is loaded lazily from the DAO by event id and stored on the event, so
				// later calls skip the query. If the query throws, data stays null and the
				// registry lookup below is used.
				if(data == null) {
					try {
						data = SCMediaData.dao().queryForId(ctrl.getData().getId());
						ctrl.getData().setMediaData(data);
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				String location = null;
				
				// The thumbnail path from the media data wins; the media registry entry for the
				// key is only a fallback when that path is empty.
				if(data != null && !StringExtra2.isEmpty(data.getThumbLocation())){
					location = data.getThumbLocation();
					Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateThumb() - from MediaData: %s", location);
				}else{
					String key = ctrl.getData().getManager().getRichMediaKey();
					location = MediaRegistry.getInstance().getThumb(key);
					Ln.d("fc_tmp", "SCBoardListItemRichDecorator.onDecorateThumb() - from cache: %s", location);					
				}
				
				loadThumbFromFile(ctrl, location);				
			}
		}				
	}
	
	
	/**
	 * Map thumbnails are looked up in the bitmap cache by media key first. On a miss, the
	 * coordinates are parsed from the key and a 120x120 image is fetched in the background. A key
	 * that yields no location leaves the preview unchanged.
	 */
	private void loadLocationThumb(IBoardListItemRichController ctrl){
		Ln.d("fc_tmp", "SCBoardListItemRichDecorator.loadLocationThumb()");
		
		try{
			final String key = ctrl.getData().getManager().getRichMediaKey();
			Bitmap cached = BitmapCache.instance().get(key);
			if(cached != null){
				setImageBitmap(ctrl.getViewHolder().getImagePreview(), cached);
			}else{
				final SCStringLocation loc = SCRichMessagingManager.extractLocation(key);
				if(loc != null){
					new SimpleAsyncTask<Bitmap>(ctrl.getContext(), -1){
						
						@Override
						protected Bitmap doInBackground(Void... params) {
							Bitmap result = null;
							try{
								Out<String> url = new Out<String>();
								// Exceptions here are printed, and the result stays null, so
								// onSuccess may set a null bitmap on the preview.
								result = GooglePlaces.getLocationBitmap(loc, 120, 120, url);
								Ln.d("fc_tmp", "SCBoardListItemRichDecorator.loadLocationThumb() - url: %s, bitmap: %s: ", url, result);
							
							}catch(Exception ex){
								ex.printStackTrace();
							}
							return result;
						}

						@Override
						protected void onSuccess(Bitmap result) {
							if(ctrl.getViewHolder() == null){
								Ln.w("fc_tmp", "* * * Warning: SCBoardListItemRichDecorator.loadLocationThumb().onSuccess() - viewHolder is null!");
							}else {
								String curKey = ctrl.getData().getManager().getRichMediaKey();
								// The key is compared again because the controller may have been
								// given another event while the image loaded; a mismatch drops the
								// result.
								if(curKey.equals(key)){
									Ln.d("fc_tmp", "SCBoardListItemRichDecorator.loadLocationThumb() - success. set thumb: %s", result);
									SCBaseDecorator.setImageBitmap(ctrl.getViewHolder().getImagePreview(), result);
								}
							}
						}						
					}.execute();
				}				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * An empty location or a null media key returns without touching the preview, so the image
	 * already on it stays. Otherwise the cache is checked by file path, then the file is decoded
	 * in the background.
	 */
	private void loadThumbFromFile(IBoardListItemRichController ctrl, String location){
		if(!StringExtra2.isEmpty(location)){
			final String curKey = ctrl.getData().getManager().getRichMediaKey();
			if(curKey != null){
				final String thn = location;
				Bitmap cached = BitmapCache.instance().getLocalBitmap(thn);
				if(cached != null){
					setImageBitmap(ctrl.getViewHolder().getImagePreview(), cached);
				}else{
					new SimpleAsyncTask<Bitmap>(ctrl.getContext(), -1, null, null){

						@Override
						protected Bitmap doInBackground(Void... params) {
							Bitmap result = null;
							try{								
								result = BitmapLoader.loadBitmap(thn);
							}catch(Exception ex){
								ex.printStackTrace();
								result = null;
							}
							return result;
						}

						@Override
						protected void onSuccess(Bitmap result) {
							if(ctrl.getViewHolder() == null){
								Ln.w("fc_tmp", "* * * Warning: SCBoardListItemRichDecorator.onSuccess() - viewHolder is null!");
							}else{
								String key = ctrl.getData().getManager().getRichMediaKey();
								// curKey was captured when the load started; the image is applied
								// only if the controller still holds that media key.
								if(curKey.equals(key)){
									SCBaseDecorator.setImageBitmap(ctrl.getViewHolder().getImagePreview(), result);
								}
							}
						}						
					}.execute();
				}
			}
		}
	}

	@Override
	public void onDecorateOverlay(IBoardListItemRichController ctrl){
		ImageView overlay = ctrl.getViewHolder().getImageOverlay();
		// The play overlay needs both the Video type stored by decorate() and a non-empty media
		// URI; without a URI the overlay is hidden.
		if(ctrl.getRichMessageType() == SCRichMessageType.Video && 
				!StringExtra2.isEmpty(ctrl.getData().getManager().getMediaUri())){
			setVisibility(overlay, View.VISIBLE);
			setImageResource(overlay,R.drawable.ic_sc_std_picture_video_src_white);
		}else{
			setVisibility(overlay, View.GONE);
		}
	}
	
	@Override
	public void onDecorateActionButton(IBoardListItemRichController ctrl){
		Ln.d("fc_tmp", "BoardListItemRichDecorator.decorateActionButton()");
				
		SCBoardEventData eventData = ctrl.getData();		
		SCRichMessageType richMessageType = ctrl.getData().getManager().getRichMessageType();
		
		String key = ctrl.getData().getManager().getRichMediaKey();
		
		SCMediaData mediaData = eventData.getMediaData();
		
		// The download button can show only for types that download on request and are not already
		// queued in the pending download cache; every other case hides it.
		if(richMessageType.isDownloadable() && !richMessageType.isAutomaticDownload() && !SCPendingDownloadCache.instance().contains(key)){
			
			// The media counts as available if the event's media data has a location or the
			// registry has an entry for the key; when it is available, the button is hidden.
			boolean mediaAvailable = (mediaData != null && !StringExtra2.isEmpty(mediaData.getLocation())
					|| !StringExtra2.isEmpty(MediaRegistry.getInstance().getMedia(key)));
			
			Ln.d("fc_tmp", "BoardListItemRichDecorator.decorateActionButton() - media available: %b", mediaAvailable);
									
			setVisibility(ctrl.getViewHolder().getButtonAction(), 
				mediaAvailable ? false : true);
		}
		else{
			setVisibility(ctrl.getViewHolder().getButtonAction(), false);
		}
	}
	
		
}
