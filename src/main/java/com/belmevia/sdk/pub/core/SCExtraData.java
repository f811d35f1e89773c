/*
 * Groups string keys for extra data by the screen or feature they belong to, as nested classes of
 * constants. Most groups extend BaseFragmentData, so the tag and layout keys are reachable through
 * each of them as well; LockOverlay and VideoChat do not extend it and carry only their own keys.
 */
package com.belmevia.sdk.pub.core;

public class SCExtraData {

	/**
	 * Base for the groups below; each subclass inherits these two keys.
	 */
	public static class BaseFragmentData {
		public static final String EXTRA_DATA_TAG = "com.belmevia.sdk.tag";

		public static final String EXTRA_DATA_LAYOUT = "com.belmevia.sdk.layout";
	}
	
	public static class ContactDetail extends BaseFragmentData{
		/**
		 * Differs from Board's user id key by its trailing "s", so the two refer to separate
		 * entries.
		 */
		public static final String EXTRA_DATA_USERID = "com.belmevia.sdk.userids";
		public static final String EXTRA_DATA_USER_TYPE = "com.belmevia.sdk.user_type";
		/**
		 * Same string value as NewMessage.EXTRA_DATA_CONTACT, so a value stored under one constant
		 * is read back under the other.
		 */
		public static final String EXTRA_DATA_EXTERNAL_CONTACT = "com.belmevia.sdk.contact";
	}

	public static class GroupDetail extends BaseFragmentData {
		public static final String EXTRA_DATA_GROUP = "com.belmevia.sdk.data_group";
	}
	
	public static class NewMessage extends BaseFragmentData {
		/**
		 * Shares its value with ContactDetail.EXTRA_DATA_EXTERNAL_CONTACT.
		 */
		public static final String EXTRA_DATA_CONTACT = "com.belmevia.sdk.contact";
		public static final String EXTRA_DATA_SHOW_IDLE_WHILE_SENDING = "com.belmevia.sdk.show_idle";
	}
	
	public static class Board extends BaseFragmentData {
		public static final String EXTRA_DATA_USERID = "com.belmevia.sdk.userid";
		public static final String EXTRA_DATA_USERNAME = "com.belmevia.sdk.username";
		public static final String EXTRA_DATA_FILTER_MASK = "com.belmevia.sdk.filtermask";
	}

	public static class SelectFriends extends BaseFragmentData {
		/**
		 * Same value as SelectContacts.EXTRA_DATA_SEL_TAG; the selection keys of the two groups
		 * differ.
		 */
		public static final String EXTRA_DATA_SEL_TAG = "com.belmevia.sdk.sel_tag";
		public static final String EXTRA_DATA_SEL_KEY = "com.belmevia.sdk.sel_key_friends";
		public static final String EXTRA_DATA_CLEAR_SELECTION = "com.belmevia.sdk.clear_selection";
	}

	public static class SelectContacts extends BaseFragmentData {
		public static final String EXTRA_DATA_SEL_TAG = "com.belmevia.sdk.sel_tag";
		/**
		 * Differs from SelectFriends' key by its suffix, so friend and contact selections are
		 * stored apart.
		 */
		public static final String EXTRA_DATA_SEL_KEY = "com.belmevia.sdk.sel_key_contacts";
	}
	
	public static class IncomingCall extends BaseFragmentData {
		/**
		 * Used under this exact constant name.
		 */
		public static final String EXATR_DATA_INCOMING_CALL = "com.belmevia.sdk.incoming_call";
	}
	
	public static class Callbar extends BaseFragmentData {
		public static final String EXTRA_DATA_ID = "com.belmevia.sdk.data_id";
		public static final String EXTRA_DATA_NAME = "com.belmevia.sdk.data_name";
	}
	
	public static class Invite extends BaseFragmentData {
		public static final String EXTRA_DATA_INVITATION = "com.belmevia.sdk.data_invitation";
	}

	public static class Register extends BaseFragmentData {
		public static final String EXTRA_DATA_REGISTRATION = "com.belmevia.sdk.data_registration";
	}

	public static class Forward extends BaseFragmentData {
		public static final String EXTRA_DATA_FORWARD = "com.belmevia.sdk.data_forward";
	}
	
	public static class CallmeLink extends BaseFragmentData {
		public static final String EXTRA_DATA_CALLME_LINK = "com.belmevia.sdk.callme_link";
	}

	public static class AudioRecord extends BaseFragmentData {
		public static final String EXTRA_DATA_OUTPUT_PATH = "com.belmevia.sdk.audio_record_output_path";
	}

	public static class DID extends BaseFragmentData {
		public static final String EXTRA_DATA_URL = "com.belmevia.sdk.data_url";
	}

	public static class CustomStatus extends BaseFragmentData {
		public static final String EXTRA_DATA_PREDEFINED = "com.belmevia.sdk.custom_status_predefined";
	}
	
	/**
	 * Declares no keys of its own; only the inherited tag and layout keys apply.
	 */
	public static class SCPickNumber extends BaseFragmentData  {
		
	}

	public static class JoinGroupCall extends BaseFragmentData {
		public static final String EXTRA_DATA_GROUP_ID = "com.belmevia.sdk.data_groupid";
	}
	
	/**
	 * Does not extend BaseFragmentData, so it has no tag or layout key.
	 */
	public static class LockOverlay {
		public static final String ACTIVITY = "com.belmevia.sdk.data_lockoverlay_activity";
		public static final String DATA = "com.belmevia.sdk.data_lockoverlay_data";
	}

	/**
	 * Also stands outside the BaseFragmentData hierarchy.
	 */
	public static class VideoChat {
		public static final String LAYOUT_FACTORY = "com.belmevia.sdk.data_layout_factory";
	}

}
