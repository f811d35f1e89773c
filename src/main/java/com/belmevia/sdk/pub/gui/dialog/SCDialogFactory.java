/*
 * Builds the SDK's choice dialogs. Some are handed to DialogBuilder classes; the contact, filter,
 * photo and attachment dialogs are assembled here with SCChoiceDialog.Builder, and each item is a
 * Runnable that acts on the calling controller. The filter dialogs pair a flag array with a name
 * array by index and add a clear item first. Media items start activities through the controller
 * with SCActivityRequestCodes, so results return to that controller; takePhoto and pick hold the
 * intent building shared by the photo and rich message dialogs.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.SCShareLocationActivity;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.GlobalDepot;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemBaseController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.gui.core.filter.SCBoardFilterFactory;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.File;

/**
 * Default dialog factory: hands the dialogs with a builder to their DialogBuilder* class and
 * builds the filter, photo and attachment choices here.
 */
public class SCDialogFactory implements IDialogFactory {
	// Friend filter bits as read by SCFriendsController.getFilterStringParts().
	private static final int[] FRIEND_FILTER_FLAGS = {32, 16, 8, 4, 2};
	/**
	 * Parallel to FRIEND_FILTER_FLAGS by index: names[i] labels flags[i], so both arrays must keep
	 * the same length and order. For example, index 3 pairs flag 4 with the online name.
	 */
	private static final int[] FRIEND_FILTER_NAMES = {R.string.sc_filter_friends_favorites_name, R.string.sc_filter_friends_recent_name,
		R.string.sc_filter_friends_groups_name, R.string.sc_filter_friends_online_name, R.string.sc_filter_friends_unconfirmed_name};

	/**
	 * Each board item passes one of these flags on its own to the controller's setFilterMask.
	 */
	private static final int[] BOARD_FILTER_FLAGS = {SCBoardFilterFactory.FLAG_FILTER_MESSAGES, SCBoardFilterFactory.FLAG_FILTER_CALLS,
		SCBoardFilterFactory.FLAG_FILTER_MISSED, SCBoardFilterFactory.FLAG_FILTER_IMAGES, SCBoardFilterFactory.FLAG_FILTER_VIDEOS,
		SCBoardFilterFactory.FLAG_FILTER_AUDIO, SCBoardFilterFactory.FLAG_FILTER_LOCATIONS};
	/**
	 * Indexed like BOARD_FILTER_FLAGS and read with the same i, which runs over the flags' length.
	 * A shorter names array throws ArrayIndexOutOfBoundsException; a longer one leaves its extra
	 * names unused.
	 */
	private static final int[] BOARD_FILTER_NAMES = {R.string.sc_filter_board_messages_name, R.string.sc_filter_board_calls_name,
		R.string.sc_filter_board_missed_name, R.string.sc_filter_board_images_name, R.string.sc_filter_board_videos_name,
		R.string.sc_filter_board_audio_name, R.string.sc_filter_board_locations_name};

	@Override
	public SCChoiceDialog createInviteDialog(IController<?> controller) {
		return DialogBuilderSpread.build(controller);
	}

	@Override
	public SCChoiceDialog createAddFriendDialog(IController<?> controller) {
		return DialogBuilderAddFriend.build(controller);
	}

	@Override
	public SCChoiceDialog createFriendListItemDialog(IFriendListItemController controller) {
		// The friend list item dialog is built by the contact list item builder.
		return DialogBuilderContactListItem.build(controller);
	}

	@Override
	public SCChoiceDialog createContactListItemDialog(final IContactListItemController controller) {
		// Has a single item, which opens the contact's detail view through the controller.
		return new SCChoiceDialog.Builder(controller.getContext())
			.addItem(R.string.sc_dlg_ctx_contact_details_title, R.string.sc_dlg_ctx_contact_details_summary, R.drawable.ic_sc_profile_grey, new Runnable() {
				@Override
				public void run() {
					controller.openDetail();
				}
			})
			.build();
	}

	@Override
	public SCChoiceDialog createBoardItemDialog(IBoardListItemBaseController<?> controller) {
		return DialogBuilderBoardItem.build(controller);
	}

	@Override
	public SCChoiceDialog createFilterFriendsDialog(final IFriendsController controller) {
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		// The clear item is added before the loop, so it is the top row above all flag items.
		dlg.addItem(R.string.sc_filter_clear_title, 0, 0, new Runnable() {
			@Override
			public void run() {
				controller.clearFilter();
			}
		});
		// Adds one item per flag in array order. Each Runnable captures its own final copy of the
		// flag, because the changing loop index can't be captured by the anonymous class.
		for(int i = 0; i < FRIEND_FILTER_FLAGS.length; ++i) {
			final int flag = FRIEND_FILTER_FLAGS[i];
			// Only the item for flag 4, the online filter, gets a summary; every other item passes
			// 0 as its summary.
			dlg.addItem(FRIEND_FILTER_NAMES[i], flag == 4 ? R.string.sc_dlg_filter_friends_online_summary : 0, 0, new Runnable() {
				@Override
				public void run() {
					controller.setFilterMask(flag);
				}
			});
		}
		return dlg.build(controller.getContext().getString(R.string.sc_filter_label_filter));
	}

	@Override
	public SCChoiceDialog createFilterBoardDialog(final IBoardController controller) {
		SCChoiceDialog.Builder dlg = new SCChoiceDialog.Builder(controller.getContext());
		dlg.addItem(R.string.sc_filter_clear_title, 0, 0, new Runnable() {
			@Override
			public void run() {
				controller.clearFilter();
			}
		});
		// Same pattern as the friend filter: one item per board flag, and none of them has a
		// summary.
		for(int i = 0; i < BOARD_FILTER_FLAGS.length; ++i) {
			final int flag = BOARD_FILTER_FLAGS[i];
			dlg.addItem(BOARD_FILTER_NAMES[i], 0, 0, new Runnable() {
				@Override
				public void run() {
					controller.setFilterMask(flag);
				}
			});
		}
		return dlg.build(controller.getContext().getString(R.string.sc_filter_label_filter));
	}

	/**
	 * Take a photo into the temp file (its path is kept for the result handler) or pick one from
	 * the gallery.
	 */
	@Override
	public SCChoiceDialog createPhotoDialog(final IController<?> controller, final String tempFileName) {
		return new SCChoiceDialog.Builder(controller.getContext())
			.addItem(R.string.sc_dlg_photo_take_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// The temp name is resolved to an image media path and stored in GlobalDepot
					// before the camera starts, so the path is in place when the result arrives.
					String path = MediaUtil.getMediaPath(SCDownloadType.Image, tempFileName, true);
					GlobalDepot.put(GlobalDepot.KEY_LAST_PHOTO, path);
					takePhoto(controller, path);
				}
			})
			.addItem(R.string.sc_dlg_photo_pick_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// The gallery pick uses PICK_IMAGE, the same request code as in the rich
					// message dialog.
					pick(controller, "image/*", SCActivityRequestCodes.PICK_IMAGE);
				}
			})
			.build();
	}

	/**
	 * Attachment choices for a new message; the results go to the rich media result handler.
	 */
	@Override
	public SCChoiceDialog createRichMessageDialog(final INewMessageController controller, boolean showShare) {
		return new SCChoiceDialog.Builder(controller.getContext())
			.addItem(R.string.sc_dlg_photo_take_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// Unlike createPhotoDialog, this uses a fixed file name and does not store the
					// path in GlobalDepot.
					takePhoto(controller, MediaUtil.getMediaPath(SCDownloadType.Image, ".c2call_tmp_picture.png", true));
				}
			})
			.addItem(R.string.sc_dlg_photo_pick_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					pick(controller, "image/*", SCActivityRequestCodes.PICK_IMAGE);
				}
			})
			.addItem(R.string.sc_dlg_rich_video_take_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// No EXTRA_OUTPUT is given, so the camera app chooses where the video is
					// saved.
					controller.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), SCActivityRequestCodes.TAKE_VIDEO);
				}
			})
			.addItem(R.string.sc_dlg_rich_video_pick_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					pick(controller, "video/*", SCActivityRequestCodes.PICK_VIDEO);
				}
			})
			.addItem(R.string.sc_dlg_rich_audio_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// The only choice not started through controller.startActivityForResult: it
					// passes the controller's context and fragment to the SDK's audio record
					// screen with StartType.Activity.
					C2CallSdk.startControl().openAudioRecord(controller.getContext(), controller.getFragment(), null, R.layout.sc_audio_record, null, StartType.Activity);
				}
			})
			.addItem(R.string.sc_dlg_rich_location_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// through the controller, as the other choices: its fragment gets the shared location back
					controller.startActivityForResult(new Intent(controller.getContext(), SCShareLocationActivity.class), SCActivityRequestCodes.PICK_LOCATION);
				}
			})
			.addItem(R.string.sc_dlg_rich_contact_title, 0, 0, new Runnable() {
				@Override
				public void run() {
					// ACTION_PICK on the contacts URI lets the user choose one contact, and the
					// result comes back under PICK_CONTACT.
					controller.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), SCActivityRequestCodes.PICK_CONTACT);
				}
			})
			.build();
	}

	@Override
	public SCChoiceDialog createOfflineComunicationDialog(IUserController<?> controller) {
		return DialogBuilderOfflineAction.build(controller);
	}

	@Override
	public SCChoiceDialog createNumberChoiceDialog(IController<?> controller, SCCountry country) {
		return DialogBuilderNumberChoice.build(controller, country);
	}

	/**
	 * Shared by both photo dialogs. It asks the camera to write the full image to path through
	 * EXTRA_OUTPUT as a file Uri, and starts it with TAKE_PHOTO through the controller, so the
	 * result reaches that controller.
	 */
	private static void takePhoto(IController<?> controller, String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		controller.startActivityForResult(intent, SCActivityRequestCodes.TAKE_PHOTO);
	}

	private static void pick(IController<?> controller, String type, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(type);
		controller.startActivityForResult(intent, requestCode);
	}
}
