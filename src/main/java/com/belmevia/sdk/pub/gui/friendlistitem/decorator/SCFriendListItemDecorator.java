/*
 * Fills a friend list row from the controller's SCFriendData. decorate first checks that the
 * controller, its context, its data and its view holder exist, then sets the title, status text
 * and color, status icon, picture and favorite icon in turn. Status icons are loaded once into
 * static fields shared by every decorator instance and are sized to the first status view they are
 * drawn for. Pictures come from a fixed drawable, a cached remote bitmap, or a placeholder shown
 * while the controller's remote-picture listener waits on SCBitmapManager.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.decorator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.events2.DisplayNameStyleHolder;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemViewHolder;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.storage.SCUserImageStore;

public class SCFriendListItemDecorator<T extends IFriendListItemController> extends
		SCBaseDecorator<T> implements IDecorator<T> {

	/**
	 * Once loaded, these drawables stay for the life of the process. Their bounds are set only
	 * once, so later rows with a different line height reuse the first size.
	 */
	private static Drawable __iconOffline;
	private static Drawable __iconOnline;
	private static Drawable __iconOnlineVideo;

	private static Drawable getIconOffline(Context context, TextView v, int idRes) {
		// A missing context or a resource id of 0 gives null, which leaves the status view without
		// an icon.
		if (context == null || idRes == 0)
			return null;

		if (__iconOffline == null) {
			__iconOffline = context.getResources().getDrawable(idRes);
			adjustIcon(__iconOffline, context, v);
		}

		return __iconOffline;
	}

	private static Drawable getIconOnline(Context context, TextView v, int idRes) {
		if (context == null || idRes == 0)
			return null;

		if (__iconOnline == null) {
			__iconOnline = context.getResources().getDrawable(idRes);
			adjustIcon(__iconOnline, context, v);
		}

		return __iconOnline;
	}

	private static Drawable getIconOnineVideo(Context context, TextView v, int idRes) {
		if (context == null || idRes == 0)
			return null;

		if (__iconOnlineVideo == null) {
			__iconOnlineVideo = context.getResources().getDrawable(idRes);
			adjustIcon(__iconOnlineVideo, context, v);
		}

		return __iconOnlineVideo;
	}

	/**
	 * Scales the icon to the text view's line height without ever enlarging it, and keeps its
	 * aspect ratio. Bounds are needed because setCompoundDrawables draws with the drawable's own
	 * bounds. Example: a line height of 40 with an intrinsic size of 30 wide by 60 high gives f
	 * 0.667, height 40 and width 20. An intrinsic 30 by 20 would give f 2, which is clamped to 1,
	 * so the icon keeps 30 by 20.
	 */
	private static void adjustIcon(Drawable d, Context context, TextView v) {

		float f = (float) v.getLineHeight() / (float) d.getIntrinsicHeight();
		int h = v.getLineHeight();
		if (f > 1.f) {
			h = d.getIntrinsicHeight();
			f = 1.f;
		}
		int w = Math.round(f * d.getIntrinsicWidth());

		d.setBounds(0, 0, w, h);
	}

	@Override
	public void decorate(T controller) {
	    if(controller == null || controller.getContext(false) == null || controller.getData() == null || controller.getViewHolder() == null){
	        Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
	        return;
	    }
	
	    onDecorateTitle(controller);
	    onDecortateOnlineStatus(controller);
	    onDecorateStatusIcon(controller);
	    onDecoratePicture(controller);
	    onDecorateFavoriteIcon(controller);
	
	}

	/**
	 * Method called to init the favorites icon.
	 * Only visible for entries with userId in normal mode
	 * 
	 * @param controller
	 */
	protected void onDecorateFavoriteIcon(T controller) {
		if (controller == null)
			return;
		int visibility = View.GONE;
		// The star shows only when the entry has a non-empty id, the list is in Normal mode and
		// the entry is a favorite. Every other case hides it with GONE.
		if (StringExtra2.isEmpty(controller.getData().getId()) == false && controller.getModus() == SCListModus.Normal
				&& controller.getData().getManager().isFavorite()) {
			visibility = View.VISIBLE;
		}
		setVisibility(controller.getViewHolder().getItemFavoriteIcon(), visibility);

	}

	protected void onDecorateTitle(T controller) {
	    NameOrder order = DisplayNameStyleHolder.getInstance().getNameStyle(); 
		// A null display name is shown as empty text. The name order comes from the shared
		// display-name style.
		String name = StringExtra2.nullToEmpty(controller.getData().getManager().getDisplayName(order));
		
		setText(controller.getViewHolder().getItemUserNameView(), name);
		setTextColor(controller.getViewHolder().getItemUserNameView(), controller
				.getContext()
				.getResources()
				.getColor(R.color.view_content_messages_list_item_title_contact_color));
	}

	/**
	 * Shows the callmelink picture for callmelink entries, otherwise the entry's image with a
	 * Facebook picture as fallback, or the default picture if neither is defined
	 * 
	 * @param controller
	 */
	protected void onDecoratePicture(T controller) {
		ImageView iv = controller.getViewHolder().getItemPicture();
		// Any listener the controller has registered is removed before a new picture is chosen,
		// even when the holder has no image view.
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
		if (iv != null) {
			if (controller.getData() != null) {
				if (SCProfileHandler.instance().isCallmeLink(controller.getData())) {
					controller.getViewHolder().getItemPicture()
							.setImageResource(R.drawable.sc_std_picture_callmelink_src);
				} else {
					String url = controller.getData().getManager().getImage(false);
					if (StringExtra2.isEmpty(url)) {
						url = ContactExtra
								.getFacebookPictureUrl(controller.getData().getManager()
										.getOpenId("fb"), false);
					}

					if (!StringExtra2.isEmpty(url)) {
						setPictureByUrl(controller, url);

					} else {
						setDefaultPicture(controller);
					}
	
				}
			} else {
				// Without data, the generic contact picture is shown.
				setImageResource(controller.getViewHolder().getItemPicture(),
						R.drawable.sc_std_picture_contact_src);
			}
		}
	}

	protected void setDefaultPicture(T controller) {
		// user type 2 is a group
		if (controller.getData().getUserType() == 2)
			setImageResource(controller.getViewHolder().getItemPicture(),
					R.drawable.sc_std_picture_group_src);
		else
			setImageResource(controller.getViewHolder().getItemPicture(),
					R.drawable.sc_std_picture_user_src);
	}

	protected void setPictureByUrl(T controller, String url) {

		// The URL is recorded on the controller before any load starts.
		controller.setPreparedPictureUrl(url);

		// When the image store reports the entry's picture as stale, the URL is dropped from the
		// bitmap cache. The lookup below then misses and a remote load is requested.
		boolean force = SCUserImageStore.instance().isUpdateNeeded(controller.getData());
		Ln.d("fc_tmp",
				"SCFriendListItemDecorator.setPictureByUrl() - userid: %s, isUpdateNeeded: %b",
				controller.getData().getId(), force);
		if (force) {
			SCBitmapManager.instance().remove(url);
		}
		Bitmap cached = SCBitmapManager.instance().getCachedRemoteBitmap(url);
		// On a cache hit, the listener is taken off the bitmap manager and then handed the bitmap
		// directly, with no remote load.
		if (cached != null) {

			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			if (controller.getRemotePictureListener() != null)
				controller.getRemotePictureListener().onRemoteBitmapLoaded(cached, url);
		} else {
			// On a miss, the user placeholder is shown at once. A remote request is made only when
			// the controller has a listener; otherwise the placeholder stays.
			controller.getViewHolder().getItemPicture()
					.setImageResource(R.drawable.sc_std_picture_user_src);
			if (controller.getRemotePictureListener() != null) {
				SCBitmapManager.instance().getRemoteBitmap(url, controller.getRemotePictureListener(),
						controller.getData());
			}
		}

	}

	/**
	 * Updates the text and text color of the online status text view in the contact row
	 * 
	 * @param controller
	 */
	protected void onDecortateOnlineStatus(T controller) {
		final String status = getStatusText(controller);
		// The text is replaced only when a status string exists. The color is always set, and it
		// comes from the manager's online status, not the custom status.
		if (!StringExtra2.isEmpty(status)) {

			setText(controller.getViewHolder().getItemOnlineStatus(), status);
		}

		int color = getStatusTextColor(controller, controller.getData().getManager().getStatus());
		setTextColor(controller.getViewHolder().getItemOnlineStatus(), color);

	}

	/**
	 * Returns the custom status, or the online status if no custom status is set
	 * 
	 * @param controller
	 * @return
	 */
	protected String getStatusText(T controller) {
		// Example: a custom status "In a meeting" is shown as is. With none, an Online status
		// shows its toString, and with no status at all the text is "-".
		String status = controller.getData().getCustomStatus();
		if (StringExtra2.isEmpty(status)) {
			final SCOnlineStatus ostatus = controller.getData().getManager().getStatus();
			status = (ostatus != null ? ostatus.toString() : "-");
		}

		return status;
	}

	protected void onDecorateStatusIcon(T controller) {
		final int visibility = getOnlineStatusVisibility(controller.getData());
		Drawable icon = null;

		// An active group call overrides the entry's own status: a video call gets the
		// online-video icon and any other call gets the online icon.
		final SCGroupCall activeCall = getActiveGroupCall(controller.getData());
		if (activeCall != null) {
			// In case of an active group call take the status icon from the call rather than the entry itself
			if (activeCall.isVideoCall())
				icon = getIconOnineVideo(controller.getContext(), controller.getViewHolder()
						.getItemOnlineStatus(), getOnlineActiveIcon());
			else
				icon = getIconOnline(controller.getContext(), controller.getViewHolder()
						.getItemOnlineStatus(), getOnlineIcon());
		} else if (controller.getData().getManager().getStatus() != null) {

			// Offline uses getOfflineIcon, OnlineVideo uses the video icon and every other status
			// uses the online icon. With no status and no active call, setCompoundDrawables
			// receives null for the left drawable.
			switch (controller.getData().getManager().getStatus()) {
			case Offline:
				icon = getIconOffline(controller.getContext(), controller.getViewHolder()
						.getItemOnlineStatus(), getOfflineIcon());
				break;
			case OnlineVideo:
				icon = getIconOnineVideo(controller.getContext(), controller.getViewHolder()
						.getItemOnlineStatus(), getOnlineActiveIcon());
				break;
			default:
				icon = getIconOnline(controller.getContext(), controller.getViewHolder()
						.getItemOnlineStatus(), getOnlineIcon());
				break;

			}
		}

		setCompoundDrawables(controller.getViewHolder().getItemOnlineStatus(), icon, null, null,
				null);
		setVisibility(controller.getViewHolder().getItemOnlineStatus(), visibility);

	}

	/**
	 * Return the text color for displaying textual information about the status
	 * 
	 * @param status
	 * @return
	 */
	protected int getStatusTextColor(T controller, SCOnlineStatus status) {
		// A null status gives gray, an online status gives bright blue, and any other status gives
		// the SDK gray.
		return status == null ? controller.getContext().getResources().getColor(R.color.gray)
				: status.isOnline() ? controller.getContext().getResources()
						.getColor(R.color.sc_bright_blue) : controller.getContext().getResources()
						.getColor(R.color.sc_gray);
	}

	protected int getOnlineIcon() {
		return R.drawable.sc_std_icon_online;
	}

	protected int getOnlineActiveIcon() {
		return R.drawable.ic_sc_friends_icon_onlinevideo;

	}

	protected int getOfflineIcon() {
		// Returning 0 makes getIconOffline return null, so offline rows carry no icon unless a
		// subclass supplies one.
		return 0;
	}

	protected String getOnlineStatusText(T controller) {
		String result = null;
		SCFriendData entry = controller.getData();

		// Unconfirmed entries are checked first, then local entries, and only after that the
		// online status, which falls back to "-" when null.
		if (!entry.isConfirmed()) {
			// special handling for unconfirmed entries
			result = controller.getContext().getString(R.string.sc_friend_status_unconfirmed);
		} else if (entry.getManager().isLocal()) {
			// Local status
			result = controller.getContext().getString(R.string.sc_contact_status_local);
		} else {
			// Online status
			SCOnlineStatus status = entry.getManager().getStatus();
			result = status != null ? status.toString() : "-";
		}
		return result;
	}

	protected int getOnlineStatusVisibility(SCFriendData data) {
		return hideOnlineStatus(data) ? View.INVISIBLE : View.VISIBLE;
	}

	/**
	 * This returns false in every case, so getOnlineStatusVisibility gives VISIBLE unless a
	 * subclass overrides it.
	 */
	protected boolean hideOnlineStatus(SCFriendData data) {
		if (data.getManager().isTestCall()) {
		}
		return false;
	}

	protected SCGroupCall getActiveGroupCall(SCFriendData data) {
		// Only a group entry (user type 2) whose status is ActiveGroup is looked up in the group
		// call data by its id. Every other entry, and a null one, returns null.
		return data != null && data.getUserType() == 2
				&& data.getManager().getStatus() == SCOnlineStatus.ActiveGroup ? ServiceAccessors
				.getGroupCallData().getItem(data.getId()) : null;
	}

}
