/*
 * Fills one friend row from its controller: the name, a status line with its text color, an
 * optional presence icon on that line, and the avatar. decorate checks the controller, its
 * context, data and view holder, then runs the four steps in order, each reading only through the
 * controller. Presence icons are decoded once and held in static fields, so every row of this
 * class and its subclasses shares the same drawables. Subclasses adjust status text, color, icon
 * resources and visibility through the protected methods.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.decorator.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.events2.DisplayNameStyleHolder;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.IBaseContactListItemViewHolder;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

public abstract class SCBaseFriendListItemDecorator<T extends IBaseContactListItemController<? extends IBaseContactListItemViewHolder>>
	extends SCBaseDecorator<T>
	implements IDecorator<T>{

		/**
		 * Shared lazy caches; nothing here resets them, so the first drawable loaded and sized is
		 * the one all later rows get.
		 */
		private static Drawable __iconOnline;
		private static Drawable __iconOnlineVideo;
		private static Drawable __iconOffline;
		
		/**
		 * Returns null when context is null or resId is 0; otherwise loads the drawable on first
		 * use and sizes it against tv. Later calls return the cached drawable whatever resId or
		 * text view they pass.
		 */
		private static Drawable getIconOffline(Context context, TextView tv, int resId){
			Drawable result = null;
			
			if(context != null && resId != 0){
				if(__iconOffline == null){
					__iconOffline = context.getResources().getDrawable(resId);
					adjustIcon(__iconOffline, context, tv);
				}
				result = __iconOffline;
			}
			
			return result;
			
		}
		
		/**
		 * Same lazy caching as getIconOffline, for the plain online icon.
		 */
		private static Drawable getIconOnline(Context context, TextView tv, int resId){
			Drawable result = null;
			
			if(context != null && resId != 0){
				if(__iconOnline == null){
					__iconOnline = context.getResources().getDrawable(resId);
					adjustIcon(__iconOnline, context, tv);
				}
				result = __iconOnline;
			}
			
			return result;
			
		}
		
		/**
		 * Same lazy caching, for the online-video icon.
		 */
		private static Drawable getIconOnineVideo(Context context, TextView tv, int resId){
			Drawable result = null;
			
			if(context != null && resId != 0){
				if(__iconOnlineVideo == null){
					__iconOnlineVideo = context.getResources().getDrawable(resId);
					adjustIcon(__iconOnlineVideo, context, tv);
				}
				result = __iconOnlineVideo;
			}
			
			return result;
			
		}
		
		
		// Scales the icon down to the text's line height; icons smaller than a line keep their size
		private static void adjustIcon(final Drawable icon, Context context, TextView tv){
			float fw = icon.getIntrinsicWidth();
			float fh = icon.getIntrinsicHeight();
			final float lh = tv.getLineHeight();
			// r is line height over icon height. For a 48x48 icon and 24 px lines, r = 0.5, so the
			// bounds become 24x24; with 60 px lines r = 1.25 and the icon stays 48x48. Width uses
			// the same clamped ratio, keeping the aspect ratio.
			float r = lh / fh; 
			final int dh = r > 1.0F ? icon.getIntrinsicHeight() : tv.getLineHeight();
			final int dw = Math.round((r > 1.0F ? 1.0F : r) * fw);
			icon.setBounds(0, 0, dw, dh);
		}
		
		@Override
		public void decorate(T controller) {
		
			// Any missing piece only logs an error and leaves the row untouched, so the steps
			// below may assume controller, context, data and view holder are non-null.
			if(null == controller || null == controller.getContext(false) || null == controller.getData() || null == controller.getViewHolder()){
				Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
			}
			else{
				onDecorateTitle(controller);
				onDecortateOnlineStatus(controller);
				onDecorateStatusIcon(controller);
				onDecoratePicture(controller);
			}
		}
		
		private void onDecorateTitle(T controller){
			DisplayNameStyleHolder.getInstance().getNameStyle();
			
			final String userName = StringExtra2.nullToEmpty(controller.getData().getDisplayName());
			
			setText(controller.getViewHolder().getItemUserNameView(), userName);
			setTextColor(controller.getViewHolder().getItemUserNameView(), controller.getContext().getResources().getColor(R.color.view_content_messages_list_item_title_contact_color));
			
		}
		
		private void onDecoratePicture(final T controller){
			// Detaches this row's remote-picture listener from the bitmap manager before a picture
			// is chosen for the current data.
			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			
			
			if(controller.getViewHolder().getItemPicture() != null){
				if(controller.getData() != null){
					// Fallback order: the call-me-link drawable, then the manager's image URL,
					// then a Facebook picture URL built from the "fb" open id, and finally the
					// default user or group picture.
					if(SCProfileHandler.instance().isCallmeLink(controller.getData())){
						controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_callmelink_src);						
					}
					else{
						String pictureUrl = controller.getData().getManager().getImage(false);
						Ln.d("fc_tmp", "SCBaseFriendListItemDecorator.onDecoratePicture() - friend: %s, url: %s", controller.getData(), pictureUrl);

						
						if(StringExtra2.isEmpty(pictureUrl)){
							try {
								pictureUrl = ContactExtra.getFacebookPictureUrl(controller.getData().getManager().getOpenId("fb"), false);
							} 
							catch (Exception e) {
								e.printStackTrace();
								
								setDefaultPicture(controller);
							}
						}

						if(StringExtra2.isEmpty(pictureUrl) == false)
							setPictureByUrl(controller, pictureUrl);
						else
							setDefaultPicture(controller);

					}
						
				}
				else{
					setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_contact_src);
				}
			}
		}
		
		private void setDefaultPicture(final T controller){
			// User type 2 selects the group picture; any other value gets the single-user picture.
			if(controller.getData().getUserType() == 2)
				setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_group_src);
			else
				setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);
		}
		
		private void setPictureByUrl(final T controller, final String pictureUrl){
			// A cached bitmap is handed straight to the row's listener, so the picture appears
			// within this call without a remote request.
			final Bitmap bm = SCBitmapManager.instance().getCachedRemoteBitmap(pictureUrl);
			if(bm != null){
				SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());

				controller.getRemotePictureListener().onRemoteBitmapLoaded(bm, pictureUrl);
			}
			else{
				// On a cache miss the user placeholder shows until the manager reports the bitmap
				// to the listener; with no listener nothing is requested and the placeholder
				// stays.
				controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_user_src);
				
				if(controller.getRemotePictureListener() != null){
					SCBitmapManager.instance().getRemoteBitmap(pictureUrl, 
							controller.getRemotePictureListener(), controller.getData());
				}
			}
		}
		
		/**
		 * The color follows the online status even when the text shown is a custom status.
		 */
		protected void onDecortateOnlineStatus(T controller){
			final SCOnlineStatus status = controller.getData().getManager().getStatus();
			final String statusText = getStatusText(controller);
			setText(controller.getViewHolder().getItemOnlineStatus(), statusText);
			
			final int color = getStatusTextColor(controller, status);

			setTextColor(controller.getViewHolder().getItemOnlineStatus(), color);

		}
		
		/**
		 * A non-empty custom status wins; otherwise the status enum's toString is shown, or "-"
		 * when the status is null.
		 */
		protected String getStatusText(T controller){
			String statusText = controller.getData().getCustomStatus();
			
			if(StringExtra2.isEmpty(statusText)){
				final SCOnlineStatus status = controller.getData().getManager().getStatus();
				statusText = status != null ? status.toString() : "-";
			}
			
			return statusText;
		}
		
		protected void onDecorateStatusIcon(T controller){
			if(controller.getViewHolder().getItemOnlineStatus() != null){
				final int visibility = getOnlineStatusVisibility(controller.getData());
				SCGroupCall gc = getActiveGroupCall(controller.getData());
				
				Drawable icon = null;

				// An active group call overrides the presence status: video calls take the active
				// icon, other calls the plain online icon.
				if(gc != null){
					icon = gc.isVideoCall() ? 
							getIconOnineVideo(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineActiveIcon()) :
								getIconOnline(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineIcon()); 
				}
				else{
					// A null status shows no icon, because switching on a null enum throws
					// NullPointerException.
					final SCOnlineStatus status = controller.getData().getManager().getStatus();
					if(status == null)
						icon = null;
					else switch(status){
					case OnlineVideo:
						icon = getIconOnineVideo(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineActiveIcon());
						break;
					case Offline:
						icon = null;
						break;
					// Every status other than OnlineVideo and Offline lands here, including
					// ActiveGroup when no group call record was found.
					default:
						icon = getIconOnline(controller.getContext(), controller.getViewHolder().getItemOnlineStatus(), getOnlineIcon());
						break;
					}
				}
				
				setVisibility(controller.getViewHolder().getItemOnlineStatus(), visibility);
				// The icon fills the first of four drawable slots and the other three are passed
				// as null; its bounds come from adjustIcon.
				setCompoundDrawables(controller.getViewHolder().getItemOnlineStatus(), icon, null, null, null);	
	
			}

		}
		
		
		protected int getStatusTextColor(T controller, SCOnlineStatus status){
			return status == null ? controller.getContext().getResources().getColor(R.color.gray) :
				status.isOnline() ? 
						controller.getContext().getResources().getColor(R.color.sc_bright_blue) :
						controller.getContext().getResources().getColor(R.color.sc_gray);
		}
		
		
		protected int getOnlineIcon(){
			return R.drawable.sc_std_icon_online;
		}
		
		/**
		 * Resource for the online-video icon; overriding this or getOnlineIcon only takes effect
		 * before the first row is drawn, because the drawables are cached statically.
		 */
		protected int getOnlineActiveIcon(){
			return R.drawable.ic_sc_friends_icon_onlinevideo;
		}
		
		protected int getOfflineIcon(){
			return 0;
		}
		
		
		private String getOnlineStatusText(final T controller){
			final SCFriendData friend = controller.getData();
			String result = null;
			
			if(!friend.isConfirmed())
				return controller.getContext().getString(R.string.sc_friend_status_unconfirmed);
			else if(friend.getManager().isLocal())
				result = controller.getContext().getString(R.string.sc_contact_status_local);
			else{
				final SCOnlineStatus status = friend.getManager().getStatus();
				result = status != null ? status.toString() : "-";
			}
			
			return result;
			
		}
		
		
		protected int getOnlineStatusVisibility(final SCFriendData friend){
			// INVISIBLE keeps the status view's space in the layout, so hidden and visible rows
			// stay aligned.
			return hideOnlineStatus(friend) ? View.INVISIBLE : View.VISIBLE; 
		}
		

		protected boolean hideOnlineStatus(final SCFriendData friend){
			if(friend.getManager().isTestCall()){
			}
			// The result here is false whatever the friend, so the status view stays visible
			// unless a subclass overrides this.
			return false;
		}
		
		private SCGroupCall getActiveGroupCall(final SCFriendData friend){
			SCGroupCall result = null;
			
			// Only a group whose status is ActiveGroup is looked up, by friend id; the lookup can
			// yield null, and the icon then follows the status instead.
			if(friend != null && friend.getManager().isGroup() && friend.getManager().getStatus() == SCOnlineStatus.ActiveGroup){
				result = ServiceAccessors.getGroupCallData().getItem(friend.getId());
			}
			
			return result;
		}
	}
