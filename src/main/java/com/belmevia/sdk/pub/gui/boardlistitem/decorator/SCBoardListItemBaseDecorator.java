/*
 * Fills the views of one board list item from its controller's event data, view holder and
 * context. decorate runs a fixed sequence of steps: status icon, header and footer, header extra,
 * user picture, then time. The header shows the author name in a colour chosen by direction, the
 * footer the event date and the time view the event time. Pictures come from the bitmap cache, an
 * asynchronous load through the controller's remote picture listener, or drawable placeholders.
 * Header and footer visibility and the date format are fields of the decorator, so every item it
 * decorates shares them.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.decorator;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.ResourceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.messages.CounterMap;
import com.belmevia.sdk.lib.core.service.data.registry.StringSetRegistry;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.storage.SCBitmapManager;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * M supplies the event data, view holder and context for one item; V is the view holder type that
 * M returns.
 */
public abstract class SCBoardListItemBaseDecorator<M extends IBoardListItemBaseController<V>,V extends IBoardListItemBaseViewHolder> extends SCBaseDecorator<M> implements IBoardListItemBaseDecorator<M,V> {	
	
	/**
	 * The flags only set the initial visibility of the header and footer views; both fields are
	 * true unless changed.
	 */
	public SCBoardListItemBaseDecorator(boolean showHeader, boolean showFooter){
		_showFooter = showFooter;
		_showHeader = showHeader;
	}
	
	public boolean isShowFooter() {
		return _showFooter;
	}
	
	public void setShowFooter(boolean showFooter){
		this._showFooter = showFooter;
	}
	
	public DateFormat getDateFormat(){
		return _dateFormat; 
	}
	
	public void setDateFormat(DateFormat df){
		_dateFormat = df;
	}
	
	public boolean isShowHeader() {
		return _showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this._showHeader = showHeader;
	}

	@Override
	public void decorate(final M controller){
		// A null controller or null data skips every step, while a null view holder is checked
		// inside most steps instead.
		if(controller == null || controller.getData() == null){
			Ln.e("fc_error", "* * * Error: BoardListItemBaseDecorator.decorate() - invalid data: %s", controller);
			return;
		}
		
		
		// All steps share one try block, so an exception in an early step leaves the later views
		// undecorated for this item.
		try {
			onDecorateStatusIcon(controller);
			onDecorateHeaderAndFooter(controller);
			onDecorateHeaderExtra(controller);
			onDecorateUserPicture(controller);
			onDecorateTime(controller);
			
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes only the status icon, leaving every other view unchanged.
	 */
	public void decorateStatusIcon(M controller){
		onDecorateStatusIcon(controller);
	}
	
	protected void onDecorateTime(M controller){
		if(controller.getViewHolder() != null ){
			// The timestamp is read as milliseconds since the epoch, and _timeFormat renders it in
			// the default locale's short date-and-time style.
			Date eventTime = new Date(controller.getData().getTimestamp());
			this.setText(controller.getViewHolder().getItemTime(), _timeFormat.format(eventTime));
		}			
	}
	
	public void onDecorateStatusIcon(M controller){		
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateStatusIcon() - %d", controller.getData().getStatus());
		if(controller.getViewHolder() != null ){
			int resid = 0;
			final String masterId = controller.getData().getManager().getMasterId();
			final CounterMap c = CounterMap.getInstance();
			// A value held in CounterMap under the manager's master id takes precedence over the
			// stored status; getStatus() is used only when CounterMap has none.
			Integer status = c.getCount(masterId);
			if(status == null){
				status = controller.getData().getStatus();
			}
			// CallIn and every type not listed keep resid 0, so they are passed 0 rather than a
			// status icon.
			switch (controller.getData().getManager().getEventType()) {
			case MessageOut:
				resid = getStatusIconForOutgoingMessage(controller, status);				
				break;
			case MessageIn:
				resid = getStatusIconForIncomingMessage(controller, status);
				break;
			case CallIn:
				resid = 0;
				break;
			default:				
				break;
			}
			this.setImageResource(controller.getViewHolder().getItemStatusIcon(), resid);

		}
	}
	
	protected int getHeaderColorResource(M controller){
		final SCBoardEventType type = controller.getData().getManager().getEventType();
		
		// Only MessageIn and CallIn count as incoming here; every other event type gets the
		// outgoing header colour.
		boolean bIsIncoming = type == SCBoardEventType.MessageIn || type == SCBoardEventType.CallIn 
				? true
				: false;

		return bIsIncoming
				? R.color.sc_board_incoming_text_header
				: R.color.sc_board_outgoing_text_header;
	}

	public void onDecorateHeader(M controller) {		
		if(controller.getViewHolder() != null){						
			// getAuthor delegates to the overridable getAuthorName, and the result goes through
			// truncate with a limit of 35.
			String authorName = StringExtra2.truncate(getAuthor(controller), 35);
			final int resid = getHeaderColorResource(controller);
			
			final TextView vHeader = controller.getViewHolder().getItemHeaderView();			
			this.setTextColor(vHeader, controller.getContext().getResources().getColor(resid));
			Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateHeader() - author: %s", authorName);
			this.setText(vHeader, authorName);
			// Clears any drawables left on the header from an earlier binding; the call decorator
			// sets its icon only after this has run.
			this.setCompoundDrawables(vHeader, null, null, null, null);
			this.setVisibility(vHeader, _showHeader);
		}		
	}
	
	public void onDecorateFooter(M controller){
		if(controller.getViewHolder() != null){
			Date eventTime = new Date(controller.getData().getTimestamp());
			String eventDate = _dateFormat.format(eventTime).toString();			

			TextView vFooter = controller.getViewHolder().getItemFooterView();
			this.setText(vFooter, eventDate);
			this.setVisibility(vFooter, _showFooter);			
		}					
	}	

	@Override
	public void onDecorateHeaderAndFooter(M controller) {
		onDecorateHeader(controller);
		onDecorateFooter(controller);
	}
	
	@Override
	public void onDecorateHeaderExtra(M controller) {
		final String authorName = StringExtra2.truncate(getAuthor(controller), 35);
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateHeaderExtra() - text: %s ", authorName);				
		
		final String strHeaderExtra = StringExtra2.nullToEmpty(authorName);
		
		// The header extra is shown only when the user id is a phone number, and it then shows the
		// user id as is; otherwise it is set to GONE.
		final String userid = controller.getData().getUserid();
		if(!StringExtra2.isPhoneNumber(userid)){
			this.setVisibility(controller.getViewHolder().getItemHeaderExtraView(), View.GONE);
		}
		else {
			StringExtra2.truncate(userid, 35);
			this.setText(controller.getViewHolder().getItemHeaderExtraView(), userid);
			this.setVisibility(controller.getViewHolder().getItemHeaderExtraView(), View.VISIBLE);
		}			
	}

	/**
	 * Resolves in this order: empty string without data, the own-author label for non-incoming
	 * types, the user id itself when it is a phone number, the friend from the data or else from
	 * the database, the unknown label when no friend is found, the group sender for group friends,
	 * and otherwise the friend's display name.
	 */
	protected String getAuthorName(M controller){
		if(controller.getData() == null)
			return "";
		else if (!controller.getData().getManager().getEventType().isIncoming()){
			return _authorMe;
		}
		else {
			final String userid = controller.getData().getUserid();
			if(StringExtra2.isPhoneNumber(userid)){
				return userid;
			}
			else {				
				SCFriendData friend = controller.getData().getFriend();				
				if(friend == null){
					try {
						// An SQLException is printed and friend stays null, which yields the
						// unknown label below.
						friend = SCFriendData.dao().queryForId(userid);
					} catch (SQLException e) {						
						e.printStackTrace();
					}
				}
				if(friend == null){
					Ln.w("fc_tmp", "* * * Warning: SCBoardListItemBaseDecorator.getAuthor() - no friend found for user: %s", userid);
					return C2CallSdk.context().getString(R.string.sc_std_label_unknown);
				}
				else if (friend.getUserType() == SCFriendManager.TYPE_GROUP) {
					return getAuthorInGroup(controller.getData());
				}
				else {
					return friend.getManager().getDisplayName();
				}
			}
		}
	}	
	
	private String getAuthor(M controller){
		return getAuthorName(controller);
	}

	/**
	 * A group message description may begin with the sender id followed by ":\r\n"; for
	 * "u42:\r\nhello", pos is 3 and "u42" is resolved through the contact resolver, while an empty
	 * description or one without the marker falls back to the friend's display name or the data's
	 * user id.
	 */
	private String getAuthorInGroup(SCBoardEventData data){
		String authorName = "";
		final String descr = data.getDescription();
		if (!StringExtra2.isEmpty(descr)) {
			final int pos = descr.indexOf(":\r\n");
			if (pos < 0) {
				authorName = data.getFriend() != null
						? data.getFriend().getManager().getDisplayName()
						: C2CallSdk.contactResolver().getDisplayNameByUserid(data.getUserid(), false);
			} else {
				final String authorId = descr.substring(0, pos);
				authorName = C2CallSdk.contactResolver().getDisplayNameByUserid(authorId, false);				
			}

		} else {
			authorName = data.getFriend() != null
					? data.getFriend().getManager().getDisplayName()
					: C2CallSdk.contactResolver().getDisplayNameByUserid(data.getUserid(), false);
		}
		return authorName;
	}	
	
	@Override
	public void onDecorateUserPicture(M controller) {	
		// The controller's remote picture listener is removed from SCBitmapManager before a
		// picture is chosen for this binding.
		SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
		if(controller.getViewHolder().getItemPicture() != null) {
			final SCFriendData friend = controller.getData().getFriend(); 
			Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateUserPicture() - friend: %s", friend);			
			if(friend == null) {
				this.setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);
			}
			else if (Boolean.valueOf(controller.getData().getManager().getEventType().isIncoming())){
				  onDecorateIncomingPicture(controller, friend);
			}
			else {
				  onDecorateOutgoingPicture(controller, friend);					
			}

		}
	}
	

	protected void onDecorateOutgoingPicture(M controller, SCFriendData friend){
		String strUrl = getOutgoingPictureUrl(controller, friend);
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateOutgoingPicture() - url: %s", strUrl);
		
		if(!StringExtra2.isEmpty(strUrl)){				
			setPictureByUrl(controller, strUrl);  
		}
		else {
			setDefaultPicture(controller, friend);
		}			
	}
	
	/**
	 * Callers pass a non-null friend and the data's own friend, so getFriend() here is non-null.
	 */
	protected void onDecorateIncomingPicture(M controller, SCFriendData friend){
		// For a group the picture belongs to the original sender. If that sender is not in the
		// database, the group placeholder is shown.
		if(controller.getData().getFriend().getUserType() == SCFriendManager.TYPE_GROUP){
			// group chat: show the picture of the original sender
			final String userid = controller.getData().getManager().getOriginalSender();
			try {
				// If the query throws, friend keeps the group's own record and decoration
				// continues with it; if no row is found, friend becomes null.
				friend = SCFriendData.dao().queryForId(userid);
			} catch (SQLException e) {
				e.printStackTrace();
			}	
		}
		
		if(friend == null){
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_group_src); 		
			return;
		}
		
		String strUrl = getInomingPictureUrl(controller, friend);
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.onDecorateIncomingPicture() - url: %s", strUrl);
		if(StringExtra2.isEmpty(strUrl)){
			// When the friend has no image URL, the picture URL built from the friend's "fb" open
			// id is tried before falling back to a placeholder.
			strUrl =  ContactExtra.getFacebookPictureUrl(friend.getManager().getOpenId("fb"), false);
		}
		

		if(!StringExtra2.isEmpty(strUrl)){				
			setPictureByUrl(controller, strUrl);  
		}
		else {
			setDefaultPicture(controller, friend);
		}	
	}
	
	protected String getInomingPictureUrl(M controller, SCFriendData friend) {
		return friend.getManager().getImage(false);
	}
	
	protected String getOutgoingPictureUrl(M controller, SCFriendData friend){
		return SCProfileHandler.instance().getImage(false);
	}
	
	/**
	 * friend must be non-null; a group gets the group placeholder and every other user type gets
	 * the user placeholder.
	 */
	public void setDefaultPicture(M controller, SCFriendData friend){
		if(friend.getUserType() == SCFriendManager.TYPE_GROUP)
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_group_src);
		else
			setImageResource(controller.getViewHolder().getItemPicture(), R.drawable.sc_std_picture_user_src);
	}
	/**
	 * On a cache hit, the listener is detached and then given the bitmap, or the bitmap is set
	 * directly when there is no listener. On a miss, the user placeholder is shown at once and a
	 * remote load is started only if a listener exists; otherwise the placeholder stays.
	 */
	public void setPictureByUrl(M controller, String strUrl) {
		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.setPictureByUrl() - url: %s", strUrl);
		
		Bitmap bmp = SCBitmapManager.instance().getCachedRemoteBitmap(strUrl);
		if(bmp != null){
			SCBitmapManager.instance().deleteListener(controller.getRemotePictureListener());
			if(controller.getRemotePictureListener() != null){
				controller.getRemotePictureListener().onRemoteBitmapLoaded(bmp, strUrl);
			}
			else {
				controller.getViewHolder().getItemPicture().setImageBitmap(bmp);
			}
		}
		else {
			Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.setPictureByUrl() - url not cached");
			controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_user_src);
			if(controller.getRemotePictureListener() != null){
				Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.setPictureByUrl() - load remote picture");
				SCBitmapManager.instance().getRemoteBitmap(strUrl, controller.getRemotePictureListener(), controller.getData());
			}
			
		}
	}	

	private int getStatusIconForIncomingMessage(M controller, int status){		
		// The icon depends on the controller's message status, not on the status argument or the
		// data's stored status.
		final int myStatus = controller.getMessageStatus();

		Ln.d("fc_tmp", "SCBoardListItemBaseDecorator.getStatusIconForIncomingMessage() - %d / %d / %d", 
				controller.getData().getStatus(),
				status,
				myStatus
				);
		
		// The status argument is only logged here. An error status shows the error icon ahead of
		// any bookmark found in StringSetRegistry for this friend and event id.
		if(myStatus == SCBoardEventManager.STATUS_ERROR){
			return R.drawable.ic_sc_icon_msg_status_error;
		}
		else if(StringSetRegistry.getInstance().contains(controller.getData().getManager().getFriendId(), controller.getData().getId())) {
			return R.drawable.ic_sc_icon_msg_bookmark; 
		}

		// 0 means no status icon for incoming messages that are neither in error nor bookmarked.
		return 0;
	}

	private int getStatusIconForOutgoingMessage(M controller, int status) {
		final int resid;
		// status may come from CounterMap rather than the data (see onDecorateStatusIcon); any
		// value outside these five gives 0.
		switch (status) {
		case SCBoardEventManager.STATUS_PENDING:
			resid = R.drawable.ic_sc_icon_msg_status_pending_4;
			break;
		case SCBoardEventManager.STATUS_OK:
			resid = R.drawable.ic_sc_icon_msg_status_ok;
			break;
		case SCBoardEventManager.STATUS_ERROR:
			resid = R.drawable.ic_sc_icon_msg_status_error;
			break;
		case SCBoardEventManager.STATUS_READ:
			resid = R.drawable.ic_sc_icon_msg_status_read;
			break;
		case SCBoardEventManager.STATUS_PAYMENT_REQUIRED:
			resid = R.drawable.ic_sc_icon_msg_status_payment;
			break;
		default:
			resid = 0;
			break;
		}
		return resid;
	}
	
	
	private boolean _showFooter = true;
	/**
	 * onDecorateHeader reads this flag to show or hide the header view.
	 */
	public  boolean _showHeader = true;
	/**
	 * Built from the SDK context's resources when the decorator is constructed, so C2CallSdk must
	 * already have a context by then.
	 */
	private DateFormat _dateFormat = ResourceHelper.getDateFormat(C2CallSdk.instance().getContext().getResources());
	private DateFormat _timeFormat = DateFormat.getInstance();
	/**
	 * Label that getAuthorName returns for every event type that is not incoming.
	 */
	private final String _authorMe = C2CallSdk.instance().getContext().getString(R.string.sc_std_label_author_me);
}
