/*
 * Fills a group detail screen from its controller: name, online status, picture, moderator, edit
 * button and secure checkbox. decorate re-reads the group row by id from the database before the
 * sub-steps that take it, so status reflects the stored row. Picture loading reads a cached
 * profile media file, or asks SCRichMessagingManager to fetch it, and posts the bitmap to the
 * controller's handler. A missing or failing picture falls back to the default group drawable.
 * Each public entry point checks that the controller, view holder and data exist before touching
 * views.
 */
package com.belmevia.sdk.pub.gui.groupdetail.decorator;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.UriUtils;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SCGroupDetailDecorator extends SCBaseDecorator<IGroupDetailController> implements IGroupDetailDecorator {

	@Override
	public void decorate(IGroupDetailController controller) {
		// All sub-steps dereference the view holder and data, so any missing piece ends decoration
		// with nothing changed.
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null)
			return;

		SCFriendData data;
		// A fresh row is queried rather than trusting controller.getData(); if the query throws,
		// the whole decoration is skipped.
		try {
			data = DatabaseHelper.getObservableDao(controller.getContext(), SCFriendData.class)
					.queryForId(controller.getData().getId());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Name and picture still come from controller.getData(), while status uses the freshly
		// read row.
		onDecorateName(controller, data);
		onDecorateStatus(controller, data);
		onDecoratePicture(controller);
		onDecorateModerator(controller, data);
		onDecorateEditButton(controller);
		onDecorateSecureLock(controller);
	}

	@Override
	public void onDecorateSecureLock(IGroupDetailController controller)	{
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null)
			return;
		boolean isSecure = controller.isSecureMessage();
		Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecorateSecureLock() - isSecure: %b", isSecure);
		setChecked(controller.getViewHolder().getItemCheckboxSecure(), isSecure);
	}


	/**
	 * Public entry for refreshing only the edit button, for example after the editing mode
	 * toggles, with the same guard as decorate.
	 */
	@Override
	public void decorateEditButton(IGroupDetailController controller) {
		if(controller == null || controller.getViewHolder() == null || controller.getData() == null)
			return;

		onDecorateEditButton(controller);
	}

	/**
	 * Only moderators see the edit button. Its icon shows accept while editing and edit otherwise,
	 * and is set only when the button is an ImageView.
	 */
	private void onDecorateEditButton(IGroupDetailController controller) {
		boolean isModerator = controller.isModerator();

		setVisibility(controller.getViewHolder().getItemButtonEdit(), isModerator);
		int resIdForImg = controller.isEditing() ? R.drawable.sc_navigation_accept : R.drawable.sc_content_edit;

		View img = controller.getViewHolder().getItemButtonEdit();
		if(img instanceof ImageView)
			setImageResource(img, resIdForImg);

	}

	/**
	 * The name field is editable only while the controller is in editing mode.
	 */
	protected void onDecorateName(IGroupDetailController controller, SCFriendData data) {
		if(controller.getViewHolder().getItemEditGroupName() != null) {
			setText(controller.getViewHolder().getItemEditGroupName(),  controller.getData().getName());
			setEditable(controller.getViewHolder().getItemEditGroupName(), controller.isEditing());
		}
	}

	protected void onDecorateStatus(IGroupDetailController controller, SCFriendData data) {
		if(controller.getViewHolder().getItemTextOnlineStatus() != null) {

			// A missing row, for which queryForId returns null, is shown as Online.
			SCOnlineStatus status = data != null ?
					SCOnlineStatus.create(data.getStatus()) : SCOnlineStatus.Online;

			// Online statuses use bright blue text; every other status uses bright gray.
			int color = status.isOnline() ?
					controller.getContext().getResources().getColor(R.color.sc_bright_blue) :
						controller.getContext().getResources().getColor(R.color.sc_bright_gray);

			setTextColor(controller.getViewHolder().getItemTextOnlineStatus(), color);
			setText(controller.getViewHolder().getItemTextOnlineStatus(), status.toString());
		}		
	}

	protected void onDecorateModerator(IGroupDetailController controller, SCFriendData data) {
		String moderator = controller.getData().getManager().getModeratorName(controller.getContext());
		setText(controller.getViewHolder().getItemTextModerator(), moderator);
	}


	/**
	 * Loads the picture with download allowed, and makes it clickable only for moderators.
	 */
	@Override
	public void onDecoratePicture(IGroupDetailController controller) {
		Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture()");
		if(controller.getViewHolder().getItemPicture() == null) {
			Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture() - picture view is null!");
		}
		else {
			decoratePicture(controller, true);
			setClickable(controller.getViewHolder().getItemPicture(), controller.isModerator());
		}
	}

	/**
	 * The key's host part names a file in the group's profile media folder. If the file exists, it
	 * is decoded later on the handler; otherwise a download may be requested. An empty key or any
	 * exception shows the default picture.
	 */
	private void decoratePicture(final IGroupDetailController controller, final boolean downloadIfMissing) {
		Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture()");
		if(controller.getViewHolder() == null || controller.getViewHolder().getItemPicture() == null)
			return;
		try {
			String imageKey = controller.getData().getImage();
			Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture() - imageKey: %s", imageKey);
			if(!StringExtra2.isEmpty(imageKey)) {
				String fileName = UriUtils.getHost(imageKey);
				Ln.d("fc_tmp", "SCGroupDetailDecorator.onDecoratePicture() - file: %s", fileName);
				File f = MediaUtil.getProfileMediaFile(controller.getData().getId(), fileName);
				Ln.d("fc_tmp", "SCGroupDetailDecorator.userPictureFile() - file: %s", f);
				if(f.exists()) {
					// The open stream passes to the posted Runnable, which closes it after
					// decoding, so the file is read on the handler's thread.
					final InputStream is = new BufferedInputStream(new FileInputStream(f));
					controller.getHandler().post(new Runnable() {						
						public void run() {
							try {
								controller.getViewHolder().getItemPicture().setImageBitmap(BitmapFactory.decodeStream(is));
							} finally {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				else if(downloadIfMissing)
					tryDownloadImage(controller);
			}
			else {
				onSetDefaultPicture(controller);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onSetDefaultPicture(controller);
		}
	}

	/**
	 * Asks the messaging manager to save the image to the same path decoratePicture checks, so a
	 * later decoration finds the file; nothing here redraws the picture.
	 */
	private void tryDownloadImage(IGroupDetailController controller) {
		String imageKey = controller.getData().getImage();
		Ln.d("fc_tmp", "DefaultGroupDetailDecorator.tryDownloadImage() - %s", imageKey);
		if(!StringExtra2.isEmpty(imageKey)) {
			String fileName = UriUtils.getHost(imageKey);
			String file = MediaUtil.getProfileMediaFile(controller.getData().getId(), fileName).getAbsolutePath();
			SCRichMessagingManager.instance().loadFile(imageKey, file);
		}

	}
	protected void onSetDefaultPicture(IGroupDetailController controller) {
		controller.getViewHolder().getItemPicture().setImageResource(R.drawable.sc_std_picture_group_src);
	}
}
