/*
 * Maps each screen and list row of the UI to an SCViewDescription, a set of rows that each pair a
 * view-holder key constant with a layout resource id resolved from a resource name through getId
 * and ResourceHelper. Each description lives in its own private static nested class. Java
 * initializes that class, and runs its getId lookups, only when the matching accessor first reads
 * it. After that, every call from any factory instance returns that same static object. Board list
 * items are the exception: they come as an SCViewDescriptionMap keyed by item type, built once in
 * a static block from a common base plus per-type parts.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.lib.contact2.ResourceHelper;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendViewHolder;
import com.belmevia.sdk.pub.gui.audiorecord.controller.SCAudioRecordViewHolder;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemCallViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemTextViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarViewHolder;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkViewHolder;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassViewHolder;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailViewHolder;
import com.belmevia.sdk.pub.gui.customstatus.controller.SCCustomStatusViewHolder;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadViewHolder;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassViewHolder;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsViewHolder;
import com.belmevia.sdk.pub.gui.groupdetail.controller.SCGroupDetailViewHolder;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCCallInViewHolder;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteViewHolder;
import com.belmevia.sdk.pub.gui.login.controller.SCLoginViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageViewHolder;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallViewHolder;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.SCPickNumberViewHolder;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileViewHolder;
import com.belmevia.sdk.pub.gui.register.controller.SCRegisterViewHolder;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsViewHolder;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsViewHolder;
import com.belmevia.sdk.pub.gui.sharelocation.controller.SCShareLocationViewHolder;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberViewHolder;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallViewHolder;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoChatViewHolder;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoSlotViewHolder;

/**
 * Holds no instance state. Every accessor reads a static field of a nested holder class, so
 * separate factory instances hand out identical objects, and a change made to a returned
 * description is visible through all of them.
 */
public class SCViewDescriptionFactory implements IViewDescriptionFactory {

	/**
	 * Looks up a resource id by its name.
	 */
	protected static int getId(String name){
		// Every resource id in this file passes through here at the moment the owning nested class
		// is initialized, not when the factory is constructed. The lookup therefore sees
		// ResourceHelper as it is at that first access, and what comes back for a name without a
		// resource is decided by ResourceHelper.
		return ResourceHelper.getResourceId(name);
	}
	
	/**
	 * Board-style screen keyed with SCBoardViewHolder's constants. It matches Board row for row
	 * except that the list is looked up as "sc_std_list" instead of "sc_board_list", so the same
	 * holder keys point at a different list view here.
	 */
	private static class Contacts{

		/**
		 * Each row is {key, 0, resource id}, and the middle value is 0 in every row of this file.
		 * The filter resource names used here are the same ones Friends and Board use, so all
		 * three resolve to identical ids for their filter views.
		 */
		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBoardViewHolder.VD_LIST, 			0, getId("sc_std_list")}, 
				new int[]{SCBoardViewHolder.VD_CONTAINER_FILTER,0, getId("sc_filter_container")}, 
				new int[]{SCBoardViewHolder.VD_BUTTON_PREV, 	0, getId("sc_board_btn_prev")}, 
				new int[]{SCBoardViewHolder.VD_EDIT_SEARCH,		0, getId("sc_filter_edit_serach")},
				new int[]{SCBoardViewHolder.VD_CONTAINER_FILTER_DISPLAY, 0, getId("sc_filter_container_description")},
				new int[]{SCBoardViewHolder.VD_BUTTON_FILTER,	0, getId("sc_filter_btn_filter")},
				new int[]{SCBoardViewHolder.VD_TEXT_CURRENT_FILTER,	0, getId("sc_filter_text_description")},
				new int[]{SCBoardViewHolder.VD_BUTTON_CLEAR_FILTERS,	0, getId("sc_filter_btn_clear")}

				);
	}

	/**
	 * Three rows for the call-me-link screen, keyed by SCCallMeLinkViewHolder: the link label, the
	 * activation switch and the share button.
	 */
	private static class CallMeLink{

		/**
		 * Unlike most holders here this field is not final. Because the nested class is private,
		 * only this outer class could reassign it, and any reassignment would change what
		 * callMeLink returns to every caller.
		 */
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCCallMeLinkViewHolder.VD_TEXT_CALLME_LINK, 0, getId("sc_callmelink_label_link")},
				new int[]{SCCallMeLinkViewHolder.VD_SWITCH_ACTIVATE, 0, getId("sc_callmelink_switch_activate")},
				new int[]{SCCallMeLinkViewHolder.VD_BUTTON_SHARE, 0, getId("sc_callmelink_btn_share")}
				);
	}
	
	/**
	 * Call forwarding screen: save button, phone number edit and on/off switch, keyed by
	 * SCForwardViewHolder.
	 */
	private static class ForwardCalls{

		/**
		 * These three lookups run the first time forwardCalls() is called, not before.
		 */
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCForwardViewHolder.VD_BUTTON_SAVE, 0, getId("sc_forward_btn_save")},
				new int[]{SCForwardViewHolder.VD_EDIT_PHONE_NUMBER, 0, getId("sc_forward_edit_number")},
				new int[]{SCForwardViewHolder.VD_SWITCH_ON_OFF, 0, getId("sc_forward_switch")}
				);
	}

	/**
	 * Registration form with seven rows keyed by SCRegisterViewHolder: e-mail, first and last
	 * name, password and its retype, the country chooser and the submit button.
	 */
	private static class Register {

		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCRegisterViewHolder.VD_EDIT_EMAIL, 0, getId("sc_register_edit_email")}, 
				new int[]{SCRegisterViewHolder.VD_EDIT_FIRST_NAME, 0, getId("sc_register_edit_firstname")}, 
				new int[]{SCRegisterViewHolder.VD_EDIT_LAST_NAME, 0, getId("sc_register_edit_lastname")}, 
				new int[]{SCRegisterViewHolder.VD_EDIT_PASSWORD, 0, getId("sc_register_edit_pass")}, 
				new int[]{SCRegisterViewHolder.VD_EDIT_PASSWORD_RETYPE, 0, getId("sc_register_edit_pass_retype")},
				new int[]{SCRegisterViewHolder.VD_CHOOSE_COUNTRY, 0, getId("sc_register_choose_country")},
				new int[]{SCRegisterViewHolder.VD_BUTTON_REGISTER, 0, getId("sc_register_btn_submit")}
				);
	}
	
	/**
	 * Login screen with five rows. The username key is bound to the resource named
	 * "sc_login_edit_email", so the view the holder treats as the user name field is the e-mail
	 * edit in the layout.
	 */
	private static class Login{
		/**
		 * Keyed by SCLoginViewHolder's constants, which are the fixed values 1 to 5 rather than
		 * nextVdIndex() values.
		 */
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCLoginViewHolder.VD_EDIT_USERNAME, 0, getId("sc_login_edit_email")},
				new int[]{SCLoginViewHolder.VD_EDIT_PASSWORD, 0, getId("sc_login_edit_password")},
				new int[]{SCLoginViewHolder.VD_BUTTON_LOGIN, 0, getId("sc_login_btn_submit")},
				new int[]{SCLoginViewHolder.VD_BUTTON_FORGOT_PASSWORD, 0, getId("sc_login_btn_forgot_pass")},
				new int[]{SCLoginViewHolder.VD_SWITCH_REMEMBER_PASSWORD, 0, getId("sc_login_switch_remember_pass")}
			);

	}
	
	/**
	 * Member row inside a group. It has the same seven SCFriendListItemViewHolder keys and
	 * "sc_frienditem_" resources as ContactListItem, but lists VD_SECURE last instead of before
	 * VD_BUTTON_DETAILS. The two remain separate objects, so editing one leaves the other
	 * untouched.
	 */
	private static class GroupMemberListItem{
		/**
		 * Returned by groupMemberListItem(); the lookups run on the first call of that method.
		 */
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCFriendListItemViewHolder.VD_MAIN, 			0, getId("sc_frienditem_main")},
				new int[]{SCFriendListItemViewHolder.VD_ONLINE_STATUS, 	0, getId("sc_frienditem_status")},
				new int[]{SCFriendListItemViewHolder.VD_NAME, 			0, getId("sc_frienditem_title")},
				new int[]{SCFriendListItemViewHolder.VD_PICTURE, 		0, getId("sc_frienditem_picture")},
				new int[]{SCFriendListItemViewHolder.VD_FAVORITE, 		0, getId("sc_frienditem_favorite")},
				new int[]{SCFriendListItemViewHolder.VD_BUTTON_DETAILS, 0, getId("sc_frienditem_btn_action")},
				new int[]{SCFriendListItemViewHolder.VD_SECURE, 0, getId("sc_frienditem_secure")}		
			);
	}
	
	/**
	 * Floating video-call window: every row of VideoCall plus VD_FRAMELAYOUT
	 * ("sc_videocall_frame") and VD_BUTTON_HIDE ("sc_videocall_btn_hide"), giving 21 rows against
	 * 19. All are keyed by SCVideoCallViewHolder, so one holder type's keys describe both layouts.
	 */
	private static class VideoCallFloatWindow{

		/**
		 * For the shared keys the resource names are identical to VideoCall's. A layout for the
		 * floating window therefore has to supply the same ids plus the two extra ones.
		 */
		public static SCViewDescription VD = new SCViewDescription(
			new int[]{SCVideoCallViewHolder.VD_SURFACE_PREVIEW, 0, getId("sc_videocall_surface_preview")},
			new int[]{SCVideoCallViewHolder.VD_FRAMELAYOUT, 0, getId("sc_videocall_frame")},
			new int[]{SCVideoCallViewHolder.VD_SURFAcE_VIDEO, 0, getId("sc_videocall_surface_video")},
			new int[]{SCVideoCallViewHolder.VD_CONTAINER_INFO, 0, getId("sc_videocall_container_info")},
			new int[]{SCVideoCallViewHolder.VD_CONTAINER_CONTROLS, 0, getId("sc_videocall_container_controls")},
			new int[]{SCVideoCallViewHolder.VD_CONTAINER_SLOTS, 0, getId("sc_videocall_container_slots")},
			new int[]{SCVideoCallViewHolder.VD_TEXT_CONNECTION, 0, getId("sc_videocall_label_connection")},
			new int[]{SCVideoCallViewHolder.VD_TEXT_FPS, 0, getId("sc_videocall_label_fps")},
			new int[]{SCVideoCallViewHolder.VD_TEXT_LOST_PACKETS, 0, getId("sc_videocall_label_lost_packets")},
			new int[]{SCVideoCallViewHolder.VD_TEXT_DATA_RATE, 0, getId("sc_videocall_label_datarate")},
			new int[]{SCVideoCallViewHolder.VD_TEXT_RESOLUTION, 0, getId("sc_videocall_label_resolution")},
			new int[]{SCVideoCallViewHolder.VD_TEXT_ENCODING_TIME, 0, getId("sc_videocall_label_encoding_costs")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_FILL_SCREEN, 0, getId("sc_videocall_btn_fullscreen")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_ROTATE_PREVIEW, 0, getId("sc_videocall_btn_ratio")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_SPEAKER, 0, getId("sc_videocall_btn_speaker")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_MIC, 0, getId("sc_videocall_btn_mic")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_TOGGLE_CAM, 0, getId("sc_videocall_toggle_cam")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_HIDE, 0, getId("sc_videocall_btn_hide")},
			new int[]{SCVideoCallViewHolder.VD_IMAGE_QUALITY, 0, getId("sc_videocall_icon_quality")},
			new int[]{SCVideoCallViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_videocall_btn_hangup")},
			new int[]{SCVideoCallViewHolder.VD_PREVIEW_OVERLAY, 0, getId("sc_videocall_preview_overlay")}
	);
	}

	/**
	 * Custom status screen keyed by SCCustomStatusViewHolder: status text, predefined-status list,
	 * clear button and request-status button.
	 */
	private static class CustomStatus{
		/**
		 * Final, like the other holders from here down except ContactDetail, so the reference
		 * cannot be swapped after class initialization.
		 */
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCCustomStatusViewHolder.VD_TEXT_STATUS, 0, getId("sc_custom_status_txt_status")},
				new int[]{SCCustomStatusViewHolder.VD_LIST_PREDEFINED, 0, getId("sc_custom_status_list_predefined")},
				new int[]{SCCustomStatusViewHolder.VD_BUTTON_CLEAR, 0, getId("sc_custom_status_btn_clear")},
				new int[]{SCCustomStatusViewHolder.VD_BUTTON_REQUEST_STATUS, 0, getId("sc_custom_status_btn_request_status")}
			);
	}
	
	/**
	 * Full-screen video call with 19 rows keyed by SCVideoCallViewHolder; VideoCallFloatWindow
	 * adds the frame and hide button to this set.
	 */
	private static class VideoCall{
		
		/**
		 * Key names and resource names do not always line up: the rotate-preview key resolves
		 * "sc_videocall_btn_ratio" and the encoding-time key resolves
		 * "sc_videocall_label_encoding_costs".
		 */
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoCallViewHolder.VD_SURFACE_PREVIEW, 0, getId("sc_videocall_surface_preview")}, 
				new int[]{SCVideoCallViewHolder.VD_SURFAcE_VIDEO, 0, getId("sc_videocall_surface_video")}, 
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_INFO, 0, getId("sc_videocall_container_info")}, 
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_CONTROLS, 0, getId("sc_videocall_container_controls")}, 
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_SLOTS, 0, getId("sc_videocall_container_slots")}, 
				new int[]{SCVideoCallViewHolder.VD_TEXT_CONNECTION, 0, getId("sc_videocall_label_connection")}, 
				new int[]{SCVideoCallViewHolder.VD_TEXT_FPS, 0, getId("sc_videocall_label_fps")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_LOST_PACKETS, 0, getId("sc_videocall_label_lost_packets")}, 
				new int[]{SCVideoCallViewHolder.VD_TEXT_DATA_RATE, 0, getId("sc_videocall_label_datarate")}, 
				new int[]{SCVideoCallViewHolder.VD_TEXT_RESOLUTION, 0, getId("sc_videocall_label_resolution")}, 
				new int[]{SCVideoCallViewHolder.VD_TEXT_ENCODING_TIME, 0, getId("sc_videocall_label_encoding_costs")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_FILL_SCREEN, 0, getId("sc_videocall_btn_fullscreen")}, 
				new int[]{SCVideoCallViewHolder.VD_BUTTON_ROTATE_PREVIEW, 0, getId("sc_videocall_btn_ratio")}, 
				new int[]{SCVideoCallViewHolder.VD_BUTTON_SPEAKER, 0, getId("sc_videocall_btn_speaker")}, 
				new int[]{SCVideoCallViewHolder.VD_BUTTON_MIC, 0, getId("sc_videocall_btn_mic")}, 
				new int[]{SCVideoCallViewHolder.VD_BUTTON_TOGGLE_CAM, 0, getId("sc_videocall_toggle_cam")}, 
				new int[]{SCVideoCallViewHolder.VD_IMAGE_QUALITY, 0, getId("sc_videocall_icon_quality")}, 
				new int[]{SCVideoCallViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_videocall_btn_hangup")},
				new int[]{SCVideoCallViewHolder.VD_PREVIEW_OVERLAY, 0, getId("sc_videocall_preview_overlay")}
				);
	}

	/**
	 * Video chat with 19 rows keyed by SCVideoChatViewHolder. Where VideoCall binds two surfaces
	 * and a slots container, this binds two slots, "sc_videochat_slot_preview" and
	 * "sc_videochat_slot_video", and a slot layout container, all under the "sc_videochat_"
	 * prefix.
	 */
	private static class VideoChat{

		/**
		 * The rotate key here resolves "sc_videochat_btn_rotate", while VideoCall maps its key of
		 * the same name to "sc_videocall_btn_ratio", so the two layouts name that button
		 * differently.
		 */
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoChatViewHolder.VD_SLOT_PREVIEW, 0, getId("sc_videochat_slot_preview")},
				new int[]{SCVideoChatViewHolder.VD_SLOT_VIDEO, 0, getId("sc_videochat_slot_video")},
				new int[]{SCVideoChatViewHolder.VD_CONTAINER_INFO, 0, getId("sc_videochat_container_info")}, 
				new int[]{SCVideoChatViewHolder.VD_CONTAINER_CONTROLS, 0, getId("sc_videochat_container_controls")}, 
				new int[]{SCVideoChatViewHolder.VD_CONTAINER_SLOT_LAYOUT, 0, getId("sc_videochat_continer_slot_layout")}, 
				new int[]{SCVideoChatViewHolder.VD_TEXT_CONNECTION, 0, getId("sc_videochat_label_connection")}, 
				new int[]{SCVideoChatViewHolder.VD_TEXT_FPS, 0, getId("sc_videochat_label_fps")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_LOST_PACKETS, 0, getId("sc_videochat_label_lost_packets")}, 
				new int[]{SCVideoChatViewHolder.VD_TEXT_DATA_RATE, 0, getId("sc_videochat_label_datarate")}, 
				new int[]{SCVideoChatViewHolder.VD_TEXT_RESOLUTION, 0, getId("sc_videochat_label_resolution")}, 
				new int[]{SCVideoChatViewHolder.VD_TEXT_ENCODING_TIME, 0, getId("sc_videochat_label_encoding_costs")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_FILL_SCREEN, 0, getId("sc_videochat_btn_fullscreen")}, 
				new int[]{SCVideoChatViewHolder.VD_BUTTON_ROTATE_PREVIEW, 0, getId("sc_videochat_btn_rotate")}, 
				new int[]{SCVideoChatViewHolder.VD_BUTTON_SPEAKER, 0, getId("sc_videochat_btn_speaker")}, 
				new int[]{SCVideoChatViewHolder.VD_BUTTON_MIC, 0, getId("sc_videochat_btn_mic")}, 
				new int[]{SCVideoChatViewHolder.VD_BUTTON_TOGGLE_CAM, 0, getId("sc_videochat_toggle_cam")}, 
				new int[]{SCVideoChatViewHolder.VD_IMAGE_QUALITY, 0, getId("sc_videochat_icon_quality")}, 
				new int[]{SCVideoChatViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_videochat_btn_hangup")},
				new int[]{SCVideoChatViewHolder.VD_PREVIEW_OVERLAY, 0, getId("sc_videochat_preview_overlay")}
				);

	}

	/**
	 * One video slot: video surface, name label and info button, keyed by SCVideoSlotViewHolder
	 * and returned by videoSlot().
	 */
	private static class VideoSlot{

		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoSlotViewHolder.VD_SURFACE_VIDEO, 	0, getId("sc_videoslot_surface_video")},
				new int[]{SCVideoSlotViewHolder.VD_TEXT_NAME,		0, getId("sc_videoslot_text_name")},
				new int[]{SCVideoSlotViewHolder.VD_BUTTON_INFO,		0, getId("sc_videoslot_btn_info")}
				);

	}
	
	/**
	 * Call bar shown during a call, with eleven rows keyed by SCCallbarViewHolder. They cover the
	 * picture, DTMF button, speaker and mic switches, group info button, the callee, status,
	 * duration, credits and codec labels, and hang-up.
	 */
	private static class Callbar{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCCallbarViewHolder.VD_PICTURE, 0, getId("sc_callbar_picture")},
			new int[]{SCCallbarViewHolder.VD_BUTTON_DTMF, 0, getId("sc_callbar_btn_dtmf")},
			new int[]{SCCallbarViewHolder.VD_SWITCH_SPEAKER, 0, getId("sc_callbar_switch_speaker")},
			new int[]{SCCallbarViewHolder.VD_SWITCH_MIC, 0, getId("sc_callbar_switch_mic")},
			new int[]{SCCallbarViewHolder.VD_BUTTON_GROUP_INFO, 0, getId("sc_callbar_btn_groupinfo")},
			new int[]{SCCallbarViewHolder.VD_TEXT_CALLEE, 0, getId("sc_callbar_label_name")},
			new int[]{SCCallbarViewHolder.VD_TEXT_STATUS, 0, getId("sc_callbar_label_status")},
			new int[]{SCCallbarViewHolder.VD_TEXT_DURATION, 0, getId("sc_callbar_label_duration")},
			new int[]{SCCallbarViewHolder.VD_TEXT_CREDITS, 0, getId("sc_callbar_label_credits")},
			new int[]{SCCallbarViewHolder.VD_TEXT_CODEC, 0, getId("sc_callbar_label_codec")},
			new int[]{SCCallbarViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_callbar_btn_hangup")}
			);
	}
	
	/**
	 * Incoming call screen keyed by SCCallInViewHolder: caller picture and name, a reject button,
	 * and two take buttons, one for audio and one for video.
	 */
	private static class IncomingCall{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCCallInViewHolder.VD_PICTURE, 0, getId("sc_incoming_call_picture")},
			new int[]{SCCallInViewHolder.VD_TEXT_CALLER, 0, getId("sc_incoming_call_name")},
			new int[]{SCCallInViewHolder.VD_BUTTON_REJECT, 0, getId("sc_incoming_call_btn_reject")},
			new int[]{SCCallInViewHolder.VD_BUTTON_TAKE_AUDIO, 0, getId("sc_incoming_call_btn_take_audio")},
			new int[]{SCCallInViewHolder.VD_BUTTON_TAKE_VIDEO, 0, getId("sc_incoming_call_btn_take_video")}
		);
	}


	
	/**
	 * Number verification with ten rows keyed by SCVerifyNumberViewHolder. The number entry (edit,
	 * browse-areas button, number info) and the PIN entry (container, edit, label, code info) sit
	 * alongside the submit, pin-call and cancel buttons.
	 */
	private static class VerifyNumber{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCVerifyNumberViewHolder.VD_BUTTON_BROWSE_AREAS, 	0, getId("sc_verifynumber_btn_choose")},
			new int[]{SCVerifyNumberViewHolder.VD_BUTTON_SUBMIT, 		0, getId("sc_verifynumber_btn_submit")},
			new int[]{SCVerifyNumberViewHolder.VD_BUTTON_PINCALL, 		0, getId("sc_verifynumber_btn_pincall")},
			new int[]{SCVerifyNumberViewHolder.VD_BUTTON_CANCEL, 		0, getId("sc_verifynumber_btn_cancel")},
			new int[]{SCVerifyNumberViewHolder.VD_CONTAINER_PIN_CODE, 	0, getId("sc_verifynumber_container_pin")},
			new int[]{SCVerifyNumberViewHolder.VD_EDIT_NUMBER, 			0, getId("sc_verifynumber_edit_number")},
			new int[]{SCVerifyNumberViewHolder.VD_EDIT_PIN_CODE, 		0, getId("sc_verifynumber_edit_pin")},
			new int[]{SCVerifyNumberViewHolder.VD_TEXT_ENTER_PIN_CODE, 	0, getId("sc_verifynumber_label_enter_pin")},
			new int[]{SCVerifyNumberViewHolder.VD_TEXT_NUMBER_INFO, 0, getId("sc_verifynumber_info_number")},
			new int[]{SCVerifyNumberViewHolder.VD_VIEW_PIN_CODE_INFO, 0, getId("sc_verifynumber_info_code")}

		);
	}

	/**
	 * Location sharing keyed by SCShareLocationViewHolder: address label, places list, the send
	 * key bound to "sc_share_location_btn_submit", and the map view.
	 */
	private static class ShareLocation{
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCShareLocationViewHolder.VD_TEXT_ADDRESS, 0, getId("sc_share_location_label_address")},
				new int[]{SCShareLocationViewHolder.VD_LIST_PLACES, 0, getId("sc_share_location_list_places")},
				new int[]{SCShareLocationViewHolder.VD_BUTTON_SEND, 0, getId("sc_share_location_btn_submit")},
				new int[]{SCShareLocationViewHolder.VD_MAP, 0, getId("sc_share_location_mapview")}
		);
	}
	
	/**
	 * Friend selection: a list bound to the common "sc_std_list" plus a submit button, keyed by
	 * SCSelectFriendsViewHolder.
	 */
	private static class SelectFriends{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCSelectFriendsViewHolder.VD_LIST, 			0, getId("sc_std_list")}, 
			new int[]{SCSelectFriendsViewHolder.VD_BUTTON_SUBMIT, 	0, getId("sc_select_contact_btn_submit")}
		);
	}
	
	/**
	 * Contact selection uses the same two resource names as SelectFriends but is keyed by
	 * SCSelectContactsViewHolder. Each holder therefore gets its own description object even
	 * though the resolved ids match.
	 */
	private static class SelectContacts{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCSelectContactsViewHolder.VD_LIST, 			0, getId("sc_std_list")}, 
			new int[]{SCSelectContactsViewHolder.VD_BUTTON_SUBMIT, 	0, getId("sc_select_contact_btn_submit")}
		);
	}
	
	/**
	 * Selectable row keyed by SCSelectFriendListItemViewHolder. The first six rows reuse the
	 * friend item resources; where the friend rows have the secure marker, the seventh row binds
	 * VD_SWITCH_SELECTED to "sc_frienditem_checkbox".
	 */
	private static class SelectContactListItem{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCSelectFriendListItemViewHolder.VD_MAIN, 			0, getId("sc_frienditem_main")},
			new int[]{SCSelectFriendListItemViewHolder.VD_ONLINE_STATUS, 	0, getId("sc_frienditem_status")},
			new int[]{SCSelectFriendListItemViewHolder.VD_NAME, 			0, getId("sc_frienditem_title")},
			new int[]{SCSelectFriendListItemViewHolder.VD_PICTURE, 			0, getId("sc_frienditem_picture")},
			new int[]{SCSelectFriendListItemViewHolder.VD_FAVORITE, 		0, getId("sc_frienditem_favorite")},
			new int[]{SCSelectFriendListItemViewHolder.VD_BUTTON_DETAILS, 0, getId("sc_frienditem_btn_action")},
			new int[]{SCSelectFriendListItemViewHolder.VD_SWITCH_SELECTED,	0, getId("sc_frienditem_checkbox")}

		);
	}
	
	/**
	 * Profile editor with 18 rows keyed by SCProfileViewHolder. They cover the picture and its add
	 * overlay, first and last name edits, and four phone edits (work, mobile, home, other). They
	 * also cover e-mail labels for the confirmed and unconfirmed state, and buttons for password,
	 * forwarding, call-me link, DID, own number, credit, e-mail confirmation and save.
	 */
	private static class Profile{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCProfileViewHolder.VD_PICTURE, 					0, getId("sc_profile_picture")}, 
			new int[]{SCProfileViewHolder.VD_PICTURE_OVERLAY, 			0, getId("sc_profile_picture_add_overlay")},
			new int[]{SCProfileViewHolder.VD_EDIT_FIRST_NAME, 			0, getId("sc_profile_edit_firstname")},
			new int[]{SCProfileViewHolder.VD_EDIT_LAST_NAME, 			0, getId("sc_profile_edit_lastname")},
			new int[]{SCProfileViewHolder.VD_BUTTON_CHANGE_PASSWORD, 	0, getId("sc_profile_btn_change_pass")},
			new int[]{SCProfileViewHolder.VD_BUTTON_CALL_FORWARD, 		0, getId("sc_profile_btn_call_forward")},
			new int[]{SCProfileViewHolder.VD_BUTTON_CALLME_LINK, 		0, getId("sc_profile_btn_callmelink")},
			new int[]{SCProfileViewHolder.VD_BUTTON_MANAGE_DID, 		0, getId("sc_profile_btn_btn_did")},
			new int[]{SCProfileViewHolder.VD_BUTTON_OWN_NUMBER, 		0, getId("sc_profile_btn_own_number")},
			new int[]{SCProfileViewHolder.VD_BUTTON_CREDIT, 			0, getId("sc_profile_btn_credit")},
			new int[]{SCProfileViewHolder.VD_BUTTON_CONFIRM_EMAIL, 		0, getId("sc_profile_btn_confirm_email")},
			new int[]{SCProfileViewHolder.VD_TEXT_EMAIL, 				0, getId("sc_profile_label_email")},
			new int[]{SCProfileViewHolder.VD_TEXT_EMAIL_UNCONFIRMED, 	0, getId("sc_profile_label_email_unconfirmed")},
			new int[]{SCProfileViewHolder.VD_EDIT_PHONE_WORK, 			0, getId("sc_profile_edit_number_work")},
			new int[]{SCProfileViewHolder.VD_EDIT_PHONE_MOBILE, 			0, getId("sc_profile_edit_number_mobile")},
			new int[]{SCProfileViewHolder.VD_EDIT_PHONE_HOME, 			0, getId("sc_profile_edit_number_home")},
			new int[]{SCProfileViewHolder.VD_EDIT_PHONE_OTHER, 			0, getId("sc_profile_edit_number_other")},
			new int[]{SCProfileViewHolder.VD_BUTTON_SAVE, 				0, getId("sc_profile_edit_number_btn_save")}
		);
	}
	
	/**
	 * Number picker keyed by SCPickNumberViewHolder: filter text, search edit and a list bound to
	 * its own "sc_picknumber_list" rather than the common standard list.
	 */
	private static class PickNumber{
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCPickNumberViewHolder.VD_TEXT_FILTER, 	0, getId("sc_picknumber_text_filter")},
				new int[]{SCPickNumberViewHolder.VD_EDIT_SEARCH, 	0, getId("sc_picknumber_edit_search")},
				new int[]{SCPickNumberViewHolder.VD_LIST, 			0, getId("sc_picknumber_list")}

		);
	}
	
	/**
	 * Offer row with eight rows keyed by SCOfferwallItemViewHolder. They cover the main view,
	 * picture, name, description, reward, free and acronym labels, and a type image.
	 */
	private static class OfferwallListItem{
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCOfferwallItemViewHolder.VD_MAIN, 			0, getId("sc_offeritem_main")}, 
				new int[]{SCOfferwallItemViewHolder.VD_PICTURE, 		0, getId("sc_offeritem_picture")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_NAME, 		0, getId("sc_offeritem_label_name")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_DESCRIPTION, 0, getId("sc_offeritem_label_description")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_REWARD, 	0, getId("sc_offeritem_label_raward")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_FREE, 		0, getId("sc_offeritem_label_free")},
				new int[]{SCOfferwallItemViewHolder.VD_IMAGE_TYPE, 		0, getId("sc_offeritem_image_type")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_ACRONYM,	0, getId("sc_offeritem_label_acronym")}


		);		
	}

	/**
	 * Offer wall keyed by SCOfferwallViewHolder: the offer list and a status label.
	 */
	private static class Offerwall{
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCOfferwallViewHolder.VD_LIST, 			0, getId("sc_offerwall_list")}, 
				new int[]{SCOfferwallViewHolder.VD_TEXT_STATUS, 		0, getId("sc_offerwall_label_status")}

		);
	}
	
	/**
	 * Message composer with 14 rows keyed by SCNewMessageViewHolder. They include name, number and
	 * "to" labels, share and SMS-header containers, price info and character count labels, and a
	 * share button. The rest are the message edit, send and attach buttons, an image preview, the
	 * "to" section and a secure checkbox.
	 */
	private static class NewMessage{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCNewMessageViewHolder.VD_TEXT_NAME, 				0, getId("sc_newmessage_label_name")}, 
			new int[]{SCNewMessageViewHolder.VD_TEXT_NUMBER, 			0, getId("sc_newmessage_label_number")},
			new int[]{SCNewMessageViewHolder.VD_TEXT_TO, 				0, getId("sc_newmessage_label_to")},
			new int[]{SCNewMessageViewHolder.VD_CONTAINER_SHARE, 		0, getId("sc_newmessage_container_share")},
			new int[]{SCNewMessageViewHolder.VD_CONTAINER_SMS_HEADER,	0, getId("sc_newmessage_container_sms_header")},
			new int[]{SCNewMessageViewHolder.VD_TEXT_PRICE_INFO, 		0, getId("sc_newmessage_label_priceinfo")},
			new int[]{SCNewMessageViewHolder.VD_TEXT_CHAR_COUNT, 		0, getId("sc_newmessage_label_char_count")},
			new int[]{SCNewMessageViewHolder.VD_BUTTON_SHARE_FACEBOOK, 	0, getId("sc_newmessage_btn_share_facebook")},
			new int[]{SCNewMessageViewHolder.VD_EDIT_MESSAGE, 			0, getId("sc_newmessage_text")},
			new int[]{SCNewMessageViewHolder.VD_BUTTON_SEND, 			0, getId("sc_newmessage_btn_send")},
			new int[]{SCNewMessageViewHolder.VD_BUTTON_ATTACH, 			0, getId("sc_newmessage_btn_attach")},
			new int[]{SCNewMessageViewHolder.VD_IMAGE_PREVIEW,			0, getId("sc_board_btn_prev")},
			new int[]{SCNewMessageViewHolder.VD_CONTAINER_TO,			0, getId("sc_newmessage_section_to")},
			new int[]{SCNewMessageViewHolder.VD_CHECKBOX_SECURE,			0, getId("sc_newmessage_cb_secure")}
		);
	}
	
	/**
	 * Invite form keyed by SCInviteViewHolder: first name, last name, e-mail and message edits
	 * plus a submit button.
	 */
	private static class Invite{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCInviteViewHolder.VD_EDIT_FIRSTNAME, 0, getId("sc_invite_firstname")}, 
			new int[]{SCInviteViewHolder.VD_EDIT_LASTNAME, 0, getId("sc_invite_lastname")}, 
			new int[]{SCInviteViewHolder.VD_EDIT_EMAIL, 0, getId("sc_invite_email")},
			new int[]{SCInviteViewHolder.VD_EDIT_MESSAGE, 0, getId("sc_invite_message")}, 
			new int[]{SCInviteViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_invite_btn_submit")}
		);
	}
	
	/**
	 * Group detail with ten rows keyed by SCGroupDetailViewHolder. They cover the picture, group
	 * name, online status, video call, call, message and edit buttons, the moderator label, the
	 * member list and a secure checkbox.
	 */
	private static class GroupDetail{
		public static final SCViewDescription VD = new SCViewDescription(
			new int[]{SCGroupDetailViewHolder.VD_PICTURE, 				0, getId("sc_group_detail_picture")}, 
			new int[]{SCGroupDetailViewHolder.VD_EDIT_GROUP_NAME, 		0, getId("sc_group_detail_label_name")},
			new int[]{SCGroupDetailViewHolder.VD_TEXT_ONLINE_STATUS, 	0, getId("sc_group_detail_label_status")},
			new int[]{SCGroupDetailViewHolder.VD_BUTTON_VIDEO_CALL, 	0, getId("sc_group_detail_btn_video")},
			new int[]{SCGroupDetailViewHolder.VD_BUTTON_CALL, 			0, getId("sc_group_detail_btn_call")},
			new int[]{SCGroupDetailViewHolder.VD_BUTTON_MESSAGE, 		0, getId("sc_group_detail_btn_msg")},
			new int[]{SCGroupDetailViewHolder.VD_TEXT_MODERATOR, 		0, getId("sc_group_detail_label_moderator")},
			new int[]{SCGroupDetailViewHolder.VD_LIST_MEMBERS, 			0, getId("sc_group_detail_list_members")},
			new int[]{SCGroupDetailViewHolder.VD_BUTTON_EDIT, 			0, getId("sc_group_detail_btn_edit")},
			new int[]{SCGroupDetailViewHolder.VD_CHECKBOX_SECURE, 		0, getId("sc_group_detail_cb_secure")}
		);
	}
	
	/**
	 * Contact detail with 14 rows keyed by SCContactDetailViewHolder. It has two number tables,
	 * one for profile numbers and one for extra numbers, and an add-number section with its own
	 * button. These sit alongside the picture, name, status, favorite icon, e-mail label and the
	 * call, video, message, invite and save buttons.
	 */
	private static class ContactDetail{
		public static SCViewDescription VD = new SCViewDescription(
			new int[]{SCContactDetailViewHolder.VD_PICTURE, 0, getId("sc_contact_detail_picture")}, 
			new int[]{SCContactDetailViewHolder.VD_TEXT_USERNAME, 0, getId("sc_contact_detail_label_name")}, 
			new int[]{SCContactDetailViewHolder.VD_TEXT_ONLINE_STATUS, 0, getId("sc_contact_detail_label_stats")},
			new int[]{SCContactDetailViewHolder.VD_ICON_FAVORITE,0, getId("sc_contact_detail_icon_favorite")}, 
			new int[]{SCContactDetailViewHolder.VD_BUTTON_VIDEO_CALL,0, getId("sc_contact_detail_btn_video")}, 
			new int[]{SCContactDetailViewHolder.VD_BUTTON_CALL,0, getId("sc_contact_detail_btn_call")},
			new int[]{SCContactDetailViewHolder.VD_BUTTON_MESSAGE,0, getId("sc_contact_detail_btn_msg")}, 
			new int[]{SCContactDetailViewHolder.VD_BUTTON_INVITE,0, getId("sc_contact_detail_btn_invite")},
			new int[]{SCContactDetailViewHolder.VD_BUTTON_ADD_NUMBER,0, getId("sc_contact_detail_btn_addnumber")}, 
			new int[]{SCContactDetailViewHolder.VD_BUTTON_SAVE,0, getId("sc_contact_detail_btn_save")}, 
			new int[]{SCContactDetailViewHolder.VD_SECTION_ADD_NUMBER,0, getId("sc_contact_detail_container_addnumber")},
			new int[]{SCContactDetailViewHolder.VD_TABLE_PROFILE_NUMBERS,0, getId("sc_contact_detail_table_profile_numbers")}, 
			new int[]{SCContactDetailViewHolder.VD_TABLE_EXTRA_NUMBETRS,0, getId("sc_contact_detail_table_extra_numbers")},
			new int[]{SCContactDetailViewHolder.VD_TEXT_EMAIL,0, getId("sc_contact_detail_label_email")}
		);
	}

	/**
	 * Friends list keyed by SCFriendsViewHolder. It uses the same list and filter resources as
	 * Contacts but has no previous button, so it has seven rows to Contacts' eight.
	 */
	private static class Friends{
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCFriendsViewHolder.VD_LIST, 		0, getId("sc_std_list")}, 
				new int[]{SCFriendsViewHolder.VD_EDIT_SEARCH,0, getId("sc_filter_edit_serach")}, 
				new int[]{SCFriendsViewHolder.VD_CONTAINER_FILTER,0, getId("sc_filter_container")},
				new int[]{SCFriendsViewHolder.VD_CONTAINER_FILTER_DISPLAY,0, getId("sc_filter_container_description")},
				new int[]{SCFriendsViewHolder.VD_BUTTON_FILTER,				0, getId("sc_filter_btn_filter")},
				new int[]{SCFriendsViewHolder.VD_TEXT_CURRENT_FILTER,		0, getId("sc_filter_text_description")},
				new int[]{SCFriendsViewHolder.VD_BUTTON_CLEAR_FILTERS,		0, getId("sc_filter_btn_clear")}
				);
	}

	/**
	 * Dial pad with 22 rows keyed by SCDialpadViewHolder. Digits 0 to 9 each get their own key,
	 * bound to the resource "sc_dialpad_btn_" followed by that digit. Around them are the
	 * add-sign, delete, two extra, call, SMS and area-browse buttons, the number edit, and labels
	 * for credits, call price and number info, plus a flag image.
	 */
	private static class Dialpad{
		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCDialpadViewHolder.VD_TEXT_CREDITS, 			0, getId("sc_dialpad_credits")}, 
				new int[]{SCDialpadViewHolder.VD_TEXT_PRICE_INFO, 		0, getId("sc_dialpad_priceinfo_call")},
				new int[]{SCDialpadViewHolder.VD_TEXT_NUMBER_INFO, 		0, getId("sc_dialpad_number_info")},
				new int[]{SCDialpadViewHolder.VD_IMAGE_FLAG, 			0, getId("sc_dialpad_image_flag")},
				new int[]{SCDialpadViewHolder.VD_EDIT_NUMBER, 			0, getId("sc_dialpad_edit_number")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_SMS, 			0, getId("sc_dialpad_btn_sms")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_BROWSE_AREAS, 	0, getId("sc_dialpad_btn_choose")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_0, 				0, getId("sc_dialpad_btn_0")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_1, 				0, getId("sc_dialpad_btn_1")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_2, 				0, getId("sc_dialpad_btn_2")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_3, 				0, getId("sc_dialpad_btn_3")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_4, 				0, getId("sc_dialpad_btn_4")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_5, 				0, getId("sc_dialpad_btn_5")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_6, 				0, getId("sc_dialpad_btn_6")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_7, 				0, getId("sc_dialpad_btn_7")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_8, 				0, getId("sc_dialpad_btn_8")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_9, 				0, getId("sc_dialpad_btn_9")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_ADD, 			0, getId("sc_dialpad_btn_addsign")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_DELETE, 		0, getId("sc_dialpad_btn_delete")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_EXTRA_1, 		0, getId("sc_dialpad_btn_extra_1")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_EXTRA_2, 		0, getId("sc_dialpad_btn_extra_2")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_CALL, 			0, getId("sc_dialpad_btn_call")}
				);
	}
	
	/**
	 * Row returned by friendListItem(). It uses SCFriendListItemViewHolder keys and the same
	 * resources as GroupMemberListItem, with VD_SECURE placed before VD_BUTTON_DETAILS.
	 */
	private static class ContactListItem{
		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCFriendListItemViewHolder.VD_MAIN, 			0, getId("sc_frienditem_main")},
				new int[]{SCFriendListItemViewHolder.VD_ONLINE_STATUS, 	0, getId("sc_frienditem_status")},
				new int[]{SCFriendListItemViewHolder.VD_NAME, 			0, getId("sc_frienditem_title")},
				new int[]{SCFriendListItemViewHolder.VD_PICTURE, 		0, getId("sc_frienditem_picture")},
				new int[]{SCFriendListItemViewHolder.VD_FAVORITE, 		0, getId("sc_frienditem_favorite")},
				new int[]{SCFriendListItemViewHolder.VD_SECURE, 		0, getId("sc_frienditem_secure")},
				new int[]{SCFriendListItemViewHolder.VD_BUTTON_DETAILS, 0, getId("sc_frienditem_btn_action")}
				);				
	}

	/**
	 * Forgot-password screen keyed by SCForgotPassViewHolder: an e-mail edit and a submit button.
	 */
	private static class ForgotPass{
		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCForgotPassViewHolder.VD_EDIT_EMAIL, 	0, getId("sc_forgot_pass_edit_email")},
				new int[]{SCForgotPassViewHolder.VD_BUTTON_SUBMIT, 	0, getId("sc_forgot_pass_btn_submit")}
				);				
	}
	
	/**
	 * Change-password screen keyed by SCChangePassViewHolder: old, new and retyped password edits
	 * plus a save button.
	 */
	private static class ChangePass{
		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCChangePassViewHolder.VD_EDIT_OLD_PASS, 		0, getId("sc_changepass_oldpass")},
				new int[]{SCChangePassViewHolder.VD_EDIT_NEW_PASS, 		0, getId("sc_changepass_newpass")},
				new int[]{SCChangePassViewHolder.VD_EDIT_RETYPE_PASS, 	0, getId("sc_changepass_retype")},
				new int[]{SCChangePassViewHolder.VD_BUTTON_SAVE, 		0, getId("sc_changepass_btn_save")}
				);				
	}
	
	/**
	 * Audio recorder keyed by SCAudioRecordViewHolder: record, play and submit buttons, time and
	 * recording labels, an amplitude progress view and a mic image.
	 */
	private static class AudioRecord{
		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCAudioRecordViewHolder.VD_BUTTON_RECORD, 		0, getId("sc_audiorecord_btn_record")},
				new int[]{SCAudioRecordViewHolder.VD_BUTTON_PLAY, 			0, getId("sc_audiorecord_btn_play")},
				new int[]{SCAudioRecordViewHolder.VD_BUTTON_SUBMIT, 		0, getId("sc_audiorecord_btn_submit")},
				new int[]{SCAudioRecordViewHolder.VD_TEXT_TIME, 			0, getId("sc_audiorecord_label_time")},
				new int[]{SCAudioRecordViewHolder.VD_TEXT_RECORDING, 		0, getId("sc_audiorecord_label_recording")},
				new int[]{SCAudioRecordViewHolder.VD_PROGRESS_AMPLITUDE, 	0, getId("sc_audiorecord_amplitude")},
				new int[]{SCAudioRecordViewHolder.VD_IMAGE_MIC, 			0, getId("sc_audiorecord_image_mic")}
				);				
	}
	
	/**
	 * A single row binding the friend input edit, keyed by SCAddFriendViewHolder.
	 */
	private static class AddFriend{
		/**
		 * Built from an int[][] holding one inner array rather than from separate int[] arguments;
		 * the row still follows the {key, 0, id} layout.
		 */
		public final static SCViewDescription VD = new SCViewDescription(
				new int[][]{
						{SCAddFriendViewHolder.VD_EDIT_FRIEND, 0,	 getId("sc_addfriend_input")}

		});
	}
	
	/**
	 * Board rows differ by item type, so this holder builds a map from type value to description
	 * instead of one description. The map is built once, when boardListItem() first touches this
	 * class.
	 */
	private static class BoardListItem{
		/**
		 * Must stay above the static block. Java runs static initializers in textual order, and
		 * the block reads this field by simple name, which would not compile as a forward
		 * reference if the declaration moved below it.
		 */
		private static SCViewDescriptionMap __listItemViewDescriptions = new SCViewDescriptionMap();
		
		static{
			//Base view description that is common for all descriptions.
			SCViewDescriptionMap vdMap = __listItemViewDescriptions;
			// Base rows for every item type: header, footer, header extra bound to
			// "sc_boarditem_number", time, the bubble bound as VD_MAIN, picture and status. This
			// object itself is never put into the map; it reaches the map only through the add
			// calls below.
			SCViewDescription vd = new SCViewDescription(
				new int[]{SCBoardListItemBaseViewHolder.VD_HEADER, 			0, getId("sc_boarditem_header")},
				new int[]{SCBoardListItemBaseViewHolder.VD_FOOTER, 			0, getId("sc_boarditem_footer")},
				new int[]{SCBoardListItemBaseViewHolder.VD_HEADER_EXTRA, 	0, getId("sc_boarditem_number")},
				new int[]{SCBoardListItemBaseViewHolder.VD_TIME, 			0, getId("sc_boarditem_time")},
				
				new int[]{SCBoardListItemBaseViewHolder.VD_MAIN, 			0, getId("sc_boarditem_bubble")},
				new int[]{SCBoardListItemBaseViewHolder.VD_PICTURE, 		0, getId("sc_boarditem_picture")},
				new int[]{SCBoardListItemBaseViewHolder.VD_STATUS, 			0, getId("sc_boarditem_status")}
			);
			
			
			//Add partial descriptions
			SCViewDescription vdText = new SCViewDescription(
					new int[][]{
							{SCBoardListItemTextViewHolder.VD_MESSAGE, 	0,	 getId("sc_boarditem_message")}

			});
			// The same base object is handed to add on the text, call and rich descriptions, so
			// all three receive one shared base instance rather than three separately built ones.
			vdText.add(vd);
			
			// Call items bind call, video and message buttons in addition to the base.
			SCViewDescription vdCall = new SCViewDescription(
					new int[]{SCBoardListItemCallViewHolder.VD_BUTTON_CALL, 	0, getId("sc_boarditem_btn_call")},
					new int[]{SCBoardListItemCallViewHolder.VD_BUTTON_VIDEO, 	0, getId("sc_boarditem_btn_video")},
					new int[]{SCBoardListItemCallViewHolder.VD_BUTTON_MESSAGE,	0, getId("sc_boarditem_btn_msg")}
			);
			vdCall.add(vd);
			
			// A single rich description binds a preview image, overlay, text, active and idle
			// progress bars, an action button and multipart text. It is reused for six item types
			// below.
			SCViewDescription vdRich = new SCViewDescription(
					new int[]{SCBoardListItemRichViewHolder.VD_IMAGE_PREVIEW, 	0, getId("sc_boarditem_rich_image")},
					new int[]{SCBoardListItemRichViewHolder.VD_IMAGE_OVERLAY, 	0, getId("sc_boarditem_rich_overlay")},
					new int[]{SCBoardListItemRichViewHolder.VD_MESSAGE,			0, getId("sc_boarditem_rich_text")},
					new int[]{SCBoardListItemRichViewHolder.VD_PROGRESSBAR,		0, getId("sc_boarditem_rich_progress")},
					new int[]{SCBoardListItemRichViewHolder.VD_PROGRESSBAR_IDLE,0, getId("sc_boarditem_rich_idle")},
					new int[]{SCBoardListItemRichViewHolder.VD_BUTTON_ACTION,	0, getId("sc_boarditem_rich_btn_action")},
					new int[]{SCBoardListItemRichViewHolder.VD_MULTIPART_TEXT,	0, getId("sc_boarditem_txt_multipart")}
			);
			vdRich.add(vd);
			
			// Keys are each SCBoardListItemType's value(). The eight puts yield three distinct
			// descriptions, and a type not listed here gets no entry in the map.
			vdMap.put(SCBoardListItemType.Text.value(), vdText);
			vdMap.put(SCBoardListItemType.Call.value(), vdCall);
			// From here on the same vdRich instance is put under Image, Audio, Video, Location,
			// Friend and File, so a change to the rich entry through any one of those types shows
			// up for all six.
			vdMap.put(SCBoardListItemType.Image.value(), vdRich);
			vdMap.put(SCBoardListItemType.Audio.value(), vdRich);
			vdMap.put(SCBoardListItemType.Video.value(), vdRich);
			vdMap.put(SCBoardListItemType.Location.value(), vdRich);
			vdMap.put(SCBoardListItemType.Friend.value(), vdRich);
			vdMap.put(SCBoardListItemType.File.value(), vdRich);

		}
		
		/**
		 * Returns the map itself, not a copy, so entries a caller puts or replaces are seen by
		 * every later caller of boardListItem().
		 */
		public static SCViewDescriptionMap getDefaultListItemViewDescriptions(){
			return __listItemViewDescriptions;
		}
	}
	
	/**
	 * Main board screen keyed by SCBoardViewHolder, with its list bound to "sc_board_list";
	 * otherwise its rows match Contacts one for one.
	 */
	private static class Board{

		public final static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBoardViewHolder.VD_LIST, 				0, getId("sc_board_list")}, 
				new int[]{SCBoardViewHolder.VD_CONTAINER_FILTER,	0, getId("sc_filter_container")}, 
				new int[]{SCBoardViewHolder.VD_BUTTON_PREV, 		0, getId("sc_board_btn_prev")}, 
				new int[]{SCBoardViewHolder.VD_EDIT_SEARCH,			0, getId("sc_filter_edit_serach")},
				new int[]{SCBoardViewHolder.VD_CONTAINER_FILTER_DISPLAY, 0, getId("sc_filter_container_description")},
				new int[]{SCBoardViewHolder.VD_BUTTON_FILTER,		0, getId("sc_filter_btn_filter")},
				new int[]{SCBoardViewHolder.VD_TEXT_CURRENT_FILTER,	0, getId("sc_filter_text_description")},
				new int[]{SCBoardViewHolder.VD_BUTTON_CLEAR_FILTERS,0, getId("sc_filter_btn_clear")}

				);
	}

	@Override
	public SCViewDescription contacts() {
		// The first call initializes Contacts and runs its eight getId lookups; later calls return
		// that cached object.
		return Contacts.VD;
	}

	@Override
	public SCViewDescription callMeLink() {
		return CallMeLink.VD;
	}

	@Override
	public SCViewDescription forwardCalls() {
		return ForwardCalls.VD;
	}

	@Override
	public SCViewDescription register() {
		return Register.VD;
	}

	@Override
	public SCViewDescription login() {
		// Returns the five-row login description from Login.
		return Login.VD;
	}

	@Override
	public SCViewDescription videoCall() {
		// Returns the 19-row full-screen description, not the floating-window one, which comes
		// from VideoCallFloatWindow().
		return VideoCall.VD;
	}

	@Override
	public SCViewDescription videoChat() {
		return VideoChat.VD;
	}

	@Override
	public SCViewDescription groupMemberListItem() {
		// Returns a different object from friendListItem(), even though both hold the same keys
		// and resource ids.
		return GroupMemberListItem.VD;
	}
	
	@Override
	public SCViewDescription callbar() {
		return Callbar.VD;
	}

	@Override
	public SCViewDescription incomingCall() {
		return IncomingCall.VD;
	}

	@Override
	public SCViewDescriptionMap boardListItem() {
		// Unlike the other accessors, this returns a map of descriptions keyed by item type value,
		// built in BoardListItem's static block on first use.
		return BoardListItem.getDefaultListItemViewDescriptions();
	}

	@Override
	public SCViewDescription board() {
		// Returns the board description whose list resource is "sc_board_list"; contacts() returns
		// the variant bound to "sc_std_list".
		return Board.VD;
	}

	@Override
	public SCViewDescription addFriend() {
		return AddFriend.VD;
	}

	@Override
	public SCViewDescription audioRecord() {
		return AudioRecord.VD;
	}

	@Override
	public SCViewDescription changePass() {
		return ChangePass.VD;
	}

	@Override
	public SCViewDescription forgotPass() {
		return ForgotPass.VD;
	}

	@Override
	public SCViewDescription friendListItem() {
		// Returns ContactListItem's description; the holder's name differs from the method's.
		return ContactListItem.VD;
	}

	@Override
	public SCViewDescription dialpad() {
		return Dialpad.VD;
	}

	@Override
	public SCViewDescription friends() {
		// Returns Friends' seven rows, which lack the previous button that Contacts and Board
		// bind.
		return Friends.VD;
	}

	@Override
	public SCViewDescription contactDetail() {
		return ContactDetail.VD;
	}

	@Override
	public SCViewDescription groupDetail() {
		return GroupDetail.VD;
	}

	@Override
	public SCViewDescription invite() {
		return Invite.VD;
	}

	@Override
	public SCViewDescription newMessage() {
		return NewMessage.VD;
	}

	@Override
	public SCViewDescription offerwall() {
		return Offerwall.VD;
	}

	@Override
	public SCViewDescription offerwallListItem() {
		return OfferwallListItem.VD;
	}

	@Override
	public SCViewDescription pickNumber() {
		return PickNumber.VD;
	}

	@Override
	public SCViewDescription profile() {
		return Profile.VD;
	}

	@Override
	public SCViewDescription selectContactListItem() {
		// Returns the row with the selection checkbox; selectContacts() and selectFriends() return
		// the enclosing screens.
		return SelectContactListItem.VD;
	}

	@Override
	public SCViewDescription selectContacts() {
		return SelectContacts.VD;
	}

	@Override
	public SCViewDescription selectFriends() {
		return SelectFriends.VD;
	}

	@Override
	public SCViewDescription shareLocation() {
		return ShareLocation.VD;
	}

	@Override
	public SCViewDescription verifyNumber() {
		return VerifyNumber.VD;
	}

	@Override
	public SCViewDescription VideoCallFloatWindow() {
		// Inside this method, VideoCallFloatWindow.VD resolves to the nested class, because Java
		// keeps method names and type names in separate namespaces; the method sharing that
		// capitalized name does not interfere.
		return VideoCallFloatWindow.VD;
	}

	@Override
	public SCViewDescription customStatus() {
		return CustomStatus.VD;
	}

	@Override
	public SCViewDescription videoSlot() {
		// Returns the three-row slot description; the first call runs its getId lookups.
		return VideoSlot.VD;
	}
}
