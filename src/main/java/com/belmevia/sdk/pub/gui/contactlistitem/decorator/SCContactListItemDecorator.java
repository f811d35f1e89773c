package com.belmevia.sdk.pub.gui.contactlistitem.decorator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.cache.FriendLookup;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.DisplayNameStyleHolder;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.FavoriteManager;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

/**
 * The Class SCContactListItemDecorator.
 *
 * @param <T> the generic type
 */
public class SCContactListItemDecorator<T extends IContactListItemController>
		extends SCBaseDecorator<T> implements IDecorator<T>
{
	/**
	 * Shared by every list item and sized once, using the line height of the first text view that
	 * asks for it.
	 */
	private static Drawable __iconOnline;
	private static Drawable __iconOnlineVideo;


	/**
	 * Gets the __icon online.
	 *
	 * @param context the context
	 * @return the __icon online
	 */
	private static Drawable getIconOnline(final Context context, final TextView textView){
		
		// A null context yields no icon and leaves the cache empty, so a later call can still fill
		// it.
		if(context == null){
			return null;
		}
		
		if(__iconOnline == null){
			__iconOnline = context.getResources().getDrawable(R.drawable.sc_std_icon_online);
			adjustIcon(__iconOnline, context, textView);
		}
		
		return __iconOnline;
	}

	/**
	 * Gets the __icon online video.
	 *
	 * @param context the context
	 * @return the __icon online video
	 */
	private static Drawable getIconOnineVideo(final Context context, final TextView textView){
		if(context == null){
			return null;
		}

		if(__iconOnlineVideo== null){
			__iconOnlineVideo= context.getResources().getDrawable(R.drawable.ic_sc_friends_icon_onlinevideo);
			adjustIcon(__iconOnlineVideo, context, textView);
		}

		return __iconOnlineVideo;
	}

	/**
	 * Adjust icon.
	 *
	 * @param icon the icon
	 * @param context the context
	 * @param textView the text view
	 */
	private static void adjustIcon(final Drawable icon, final Context context, final TextView textView)
	{
		// Scales the icon down to the text line height and never scales it up. Example: line
		// height 20 and icon 40x60 give ratio 0.5, so the bounds are 30x20. Line height 40 and
		// icon 20x30 give ratio 2, so the icon keeps its natural size.
		float ratio = (float)textView.getLineHeight() / (float)icon.getIntrinsicHeight();

		int height = textView.getLineHeight();
		if(ratio > 1f){
			height = icon.getIntrinsicHeight();
			ratio = 1;
		}

		final int width = Math.round(ratio * icon.getIntrinsicWidth());

		// setCompoundDrawables only shows a drawable whose bounds are set, so this call is needed.
		icon.setBounds(0, 0, width, height);
	}


	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.decorator.IDecorator#decorate(com.belmevia.sdk.pub.gui.core.controller.IController)
	 */
	@Override
	public void decorate(T controller)
	{

		// After this guard, the steps below assume the data and the view holder are non-null.
		if(controller == null ||
				controller.getContext(false) == null ||
				controller.getData() == null ||
				controller.getViewHolder() == null){

			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s", controller);
			return;
		}


		// Order matters: onDecorateStatusIcon runs after onDecortateOnlineStatus and rewrites the
		// same view's text, icon and visibility.
		onDecorateTitle(controller);
		onDecortateOnlineStatus(controller);
		onDecorateStatusIcon(controller);
		onDecoratePicture(controller);
		onDecorateFavoriteIcon(controller);
	}

	/**
	 * On decorate favorite icon.
	 *
	 * @param controller the controller
	 */
	protected void onDecorateFavoriteIcon(T controller)
	{
		if(controller != null){
			final String email = controller.getData().getId();
			// An empty id always hides the star; otherwise FavoriteManager decides.
			final int visibility = StringExtra2.isEmpty(email) ? View.GONE : FavoriteManager.isFavorite(email) ? View.VISIBLE : View.GONE;
			setVisibility(controller.getViewHolder().getItemFavoriteIcon(), visibility);			
		}
	}

	/**
	 * On decorate title.
	 *
	 * @param controller the controller
	 */
	protected void onDecorateTitle(T controller)
	{
		DisplayNameStyleHolder.getInstance().getNameStyle();

		// A null display name is shown as an empty title.
		final String displayName = StringExtra2.nullToEmpty(controller.getData().getDisplayName());
		setText(controller.getViewHolder().getItemUserNameView(), displayName);
	}

	/**
	 * On decorate picture.
	 *
	 * @param controller the controller
	 */
	protected void onDecoratePicture(final T controller)
	{
		// Drops any pending remote load for this controller before a new picture is chosen, so a
		// late result cannot overwrite the picture set below.
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());

		if(controller.getViewHolder().getItemPicture() != null){

			if(controller.getData() != null){
				if(controller.getData().getManager().isLocal()){
					setPictureByContactContract(controller);
				}
				else{
					//Special treatment for CallmeLinks
					if(SCProfileHandler.instance().isCallmeLink(controller.getData())){
						controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_callmelink_src);
					}
					else{
						String pictureUrl = null;

						//First try to get picture by api
						pictureUrl = controller.getData().getManager().getImage(false);

						if(StringExtra2.isEmpty(pictureUrl)){
							pictureUrl = ContactExtra.getFacebookPictureUrl(controller.getData().getManager().getOpenId("fb"), false);
						}
						if(!StringExtra2.isEmpty(pictureUrl)){
							setPictureByUrl(controller, pictureUrl);
						}
						else{
							setDefaultPicture(controller);
						}
					}	
				}
			}
			else{
				controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_contact_src);
			}
		}
	}

	/**
	 * Sets the picture by contact contract.
	 *
	 * @param controller the new picture by contact contract
	 */
	private void setPictureByContactContract(T controller) {
		//No picture available. Use default one
		setDefaultPicture(controller);
	}

	/**
	 * Sets the default picture.
	 *
	 * @param controller the new default picture
	 */
	private void setDefaultPicture(T controller){
		if(controller.getData().getUserType() == SCFriendManager.TYPE_GROUP){
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_group_src);
		}
		else{
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);
		}
	}

	/**
	 * Sets the picture by url.
	 *
	 * @param controller the controller
	 * @param pictureUrl the picture url
	 */
	private void setPictureByUrl(final T controller, final String pictureUrl)
	{
		Bitmap bitmap = SCBitmapManager.instance().getCachedRemoteBitmap(pictureUrl);

		// On a cache hit the bitmap goes to the listener at once, with no remote request.
		if(bitmap != null){

			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			controller.getRemotePictureListener().onRemoteBitmapLoaded(bitmap, pictureUrl);
		}
		else{

			// The user placeholder is shown while the picture loads, even for group entries.
			controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_user_src);

			// Without a listener no load is started and the placeholder stays.
			if(controller.getRemotePictureListener() != null){
				SCBitmapManager.instance().getRemoteBitmap(pictureUrl, controller.getRemotePictureListener(), controller.getData());
			}
		}
	}

	/**
	 * On decortate online status.
	 *
	 * @param controller the controller
	 */
	protected void onDecortateOnlineStatus(final T controller)
	{
		final SCOnlineStatus onlineStatus = controller.getData().getManager().getStatus();
		// getStatus() must not return null here, because toString() is called on it.
		String onlineStatusText = onlineStatus.toString();


		if(StringExtra2.isEmpty(onlineStatusText)){
			setVisibility(controller.getViewHolder().getItemOnlineStatus(), false);
		}
		else{
			if(onlineStatusText != null){
				setText(controller.getViewHolder().getItemOnlineStatus(), onlineStatusText);
			}

			// decide color;
			int color = onlineStatus.isOnline() ? controller.getContext().getResources().getColor(R.color.sc_bright_blue) : controller.getContext().getResources().getColor(R.color.sc_gray);
			// Online entries are shown in bright blue and all others in gray.
			setTextColor(controller.getViewHolder().getItemOnlineStatus(), color);
		}
	}


	/**
	 * On decorate status icon.
	 *
	 * @param controller the controller
	 */
	protected void onDecorateStatusIcon(T controller){

		final TextView onlineStatusView = controller.getViewHolder().getItemOnlineStatus();

		if(onlineStatusView != null){
			// The text shown is the contact's email, not the status text set earlier.
			onlineStatusView.setText(getOnlineStatusText(controller));

			final int visibility = getOnlineStatusVisibility(controller.getData());

			Drawable icon = null;

			final SCGroupCall groupCall = getActiveGroupCall(controller.getData());

			// An active group call decides the icon, ahead of the plain status.
			if(groupCall != null){
				icon = groupCall.isVideoCall() ? getIconOnineVideo(controller.getContext(), onlineStatusView) : getIconOnline(controller.getContext(), onlineStatusView);
			}
			else{
				switch(controller.getData().getManager().getStatus()){

				case Offline:
					//Offline local contacts that are known friends still get the online icon
					icon = controller.getData().getManager().isLocal() && FriendLookup.getInstance().containsEmail(controller.getData().getEmail())
							? getIconOnline(controller.getContext(), onlineStatusView) : null;
					break;

				case OnlineVideo:
					icon = getIconOnineVideo(controller.getContext(), onlineStatusView);
					break;

				// Every other status, including ActiveGroup without a presence item, gets the
				// plain online icon.
				default:
					icon = getIconOnline(controller.getContext(), onlineStatusView);
					break;
				}
			}

			// A null icon removes any icon left over from the previous contact in a recycled row.
			setCompoundDrawables(onlineStatusView, icon, null, null, null);
			setVisibility(onlineStatusView, visibility);
		}
	}

	/**
	 * Gets the online status text.
	 *
	 * @param controller the controller
	 * @return the online status text
	 */
	private String getOnlineStatusText(T controller)
	{
		return controller.getData().getEmail();
	}

	/**
	 * Check the online status in profile.
	 *
	 * @param friend the friend
	 * @return the online status visibility
	 */
	protected int getOnlineStatusVisibility(SCFriendData friend)
	{

		// INVISIBLE rather than GONE, so the row layout keeps the space for the status line.
		return this.hideOnlineStatus(friend) ? View.INVISIBLE : View.VISIBLE;
	}

	/**
	 * Hide online status.
	 *
	 * @param friend the friend
	 * @return true, if successful
	 */
	protected boolean hideOnlineStatus(SCFriendData friend)
	{
		// Always shown by default; subclasses override this to hide the status for chosen friends.
		return false;
	}

	/**
	 * Gets active group call.
	 *
	 * @param friend the friend
	 * @return the active group call
	 */
	private SCGroupCall getActiveGroupCall(final SCFriendData friend)
	{
		// Only a group in ActiveGroup status triggers the presence lookup, and that lookup may
		// still return null.
		if(friend != null && friend.getUserType() == SCFriendManager.TYPE_GROUP && friend.getManager().getStatus() == SCOnlineStatus.ActiveGroup){
			return ServiceAccessors.getGroupCallData().getItem(friend.getId());
		}
		else{
			return null;
		}
	}

}
