/*
 * Checks the board's row layouts and holders, the board list with its text search, the tap on a
 * call row, and the contacts screen fed by a local phone-book provider. The board tests select the
 * per-user database by setting the login e-mail, write rows through the DAOs, then open
 * SCBoardFragmentActivity for one user id. Lists fill from loaders on background threads. settle
 * therefore pumps the main looper until the adapter's cursor holds the expected count, and rows
 * reads that count. PhoneBook serves a fixed address book from an in-memory SQLite table.
 */
package com.belmevia.sdk.pub.gui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.activities.SCBoardFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactsFragmentActivity;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemCallViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemTextViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoardAndContactsTest {

	/** Every board row layout has the views its holder reads, found by id name. */
	@Test
	public void boardRowsOfEachKindBindTheirViews() {
		// A real, set-up activity is the inflation context, so the row layouts resolve their theme
		// attributes.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row holds a type, then its incoming layout, then its outgoing layout. The inner
		// loop over indexes 1 and 2 checks both directions.
		Object[][] rows = {
			{SCBoardListItemType.Text, R.layout.sc_board_list_item_in_text, R.layout.sc_board_list_item_out_text},
			{SCBoardListItemType.Call, R.layout.sc_board_list_item_in_call, R.layout.sc_board_list_item_out_call},
			{SCBoardListItemType.Image, R.layout.sc_board_list_item_in_image, R.layout.sc_board_list_item_out_image},
			{SCBoardListItemType.Audio, R.layout.sc_board_list_item_in_audio, R.layout.sc_board_list_item_out_audio},
			{SCBoardListItemType.Video, R.layout.sc_board_list_item_in_video, R.layout.sc_board_list_item_out_video},
			{SCBoardListItemType.Location, R.layout.sc_board_list_item_in_location, R.layout.sc_board_list_item_out_location},
			{SCBoardListItemType.Friend, R.layout.sc_board_list_item_in_friend, R.layout.sc_board_list_item_out_friend},
			{SCBoardListItemType.File, R.layout.sc_board_list_item_in_file, R.layout.sc_board_list_item_out_file},
		};
		for (Object[] row : rows) {
			SCBoardListItemType type = (SCBoardListItemType) row[0];
			// The view description is looked up by the type's value and given to the holder, which
			// finds its views through it.
			SCViewDescription vd = C2CallSdk.vd().boardListItem().get(type.value());
			for (int i = 1; i < 3; i++) {
				View v = LayoutInflater.from(a).inflate((Integer) row[i], null);
				SCBoardListItemBaseViewHolder h;
				// Text and Call get their own holders. Image, Audio, Video, Location, Friend and
				// File all use the rich holder, which must also find a preview, a progress bar and
				// an action button.
				if (type == SCBoardListItemType.Text) {
					h = new SCBoardListItemTextViewHolder(v, vd);
					assertNotNull(type + " text", ((SCBoardListItemTextViewHolder) h).getTextView());
				} else if (type == SCBoardListItemType.Call) {
					h = new SCBoardListItemCallViewHolder(v, vd);
				} else {
					SCBoardListItemRichViewHolder r = new SCBoardListItemRichViewHolder(v, vd);
					assertNotNull(type + " preview", r.getImagePreview());
					assertNotNull(type + " progress", r.getProgressBar());
					assertNotNull(type + " action", r.getButtonAction());
					h = r;
				}
				// These three views are common to every holder kind, so they are checked after the
				// branch.
				assertNotNull(type + " main", h.getMainView());
				assertNotNull(type + " time", h.getItemTime());
				assertNotNull(type + " status", h.getItemStatusIcon());
			}
		}
	}

	/** The board lists the user's messages and narrows them to the search text. */
	@Test
	public void boardListsMessagesAndFiltersByText() throws Exception {
		// The database is per user: the logged-in user's e-mail names it.
		GlobalPrefs.getInstance().putString("sc_login_email", "board-test@example.org");
		long now = System.currentTimeMillis();
		String[] texts = {"hello there", "parcel delivered", "hello again"};
		for (int i = 0; i < texts.length; i++) {
			SCBoardEventData d = new SCBoardEventData("msg" + i);
			d.setType("MessageIn");
			d.setUserid("user1");
			// Each timestamp differs by one millisecond, so no two messages share a time.
			d.setTimestamp(now + i);
			d.setDescription(texts[i]);
			SCBoardEventData.dao().create(d);
		}
		Intent in = new Intent().putExtra("com.belmevia.sdk.userid", "user1");
		// Only the user id is passed; without a layout extra the screen uses its default layout,
		// which has to contain sc_board_list.
		Activity a = Robolectric.buildActivity(SCBoardFragmentActivity.class, in).setup().get();
		AbsListView list = a.findViewById(a.getResources().getIdentifier("sc_board_list", "id", a.getPackageName()));
		// settle returns quietly after its time limit, so the assertEquals that follows is what
		// reports a wrong count.
		settle(list, 3);
		assertEquals(3, rows(list));

		EditText search = a.findViewById(a.getResources().getIdentifier("sc_filter_edit_serach", "id", a.getPackageName()));
		// "hello" occurs in "hello there" and "hello again" but not in "parcel delivered", hence
		// two rows.
		search.setText("hello");
		settle(list, 2);
		assertEquals(2, rows(list));
	}

	/** The board's search finds a word inside a secure message, whose board row holds only the ciphertext. */
	@Test
	public void boardSearchFindsAWordOfASecureMessage() throws Exception {
		GlobalPrefs.getInstance().putString("sc_login_email", "board-test@example.org");
		String[] texts = {"UGFyY2VsIGNpcGhlcnRleHQ", "hello there"};
		for (int i = 0; i < texts.length; i++) {
			SCBoardEventData d = new SCBoardEventData("msg" + i);
			d.setType("MessageOut");
			d.setUserid("user1");
			d.setTimestamp(System.currentTimeMillis() + i);
			// The first description stands for the stored ciphertext and does not contain the
			// search word.
			d.setDescription(texts[i]);
			SCBoardEventData.dao().create(d);
		}
		// The secure message shares the id "msg0" with the first board row and holds its readable
		// text. Neither description contains "door", so the single match shows the search also
		// reads this text.
		SCSecureMessageData.dao().create(new SCSecureMessageData("msg0", "the door code is 4711"));
		Intent in = new Intent().putExtra("com.belmevia.sdk.userid", "user1");
		Activity a = Robolectric.buildActivity(SCBoardFragmentActivity.class, in).setup().get();
		AbsListView list = a.findViewById(a.getResources().getIdentifier("sc_board_list", "id", a.getPackageName()));
		// Waits until both rows have loaded before searching, so the filtered count is not
		// confused with a list that is still filling.
		settle(list, 2);

		EditText search = a.findViewById(a.getResources().getIdentifier("sc_filter_edit_serach", "id", a.getPackageName()));
		search.setText("door");
		settle(list, 1);
		assertEquals(1, rows(list));
	}

	/** A call row of a user who is no friend: its call button takes the tap. */
	@Test
	public void boardCallRowOfAStrangerTakesTheCallTap() throws Exception {
		GlobalPrefs.getInstance().putString("sc_login_email", "board-test@example.org");
		SCBoardEventData d = new SCBoardEventData("call0");
		d.setType("CallIn");
		d.setUserid("stranger1");
		// No friend row exists for stranger1, so this call row belongs to a user who is not a
		// friend.
		d.setTimestamp(System.currentTimeMillis());
		SCBoardEventData.dao().create(d);
		Intent in = new Intent().putExtra("com.belmevia.sdk.userid", "stranger1");
		Activity a = Robolectric.buildActivity(SCBoardFragmentActivity.class, in).setup().get();
		AbsListView list = a.findViewById(a.getResources().getIdentifier("sc_board_list", "id", a.getPackageName()));
		settle(list, 1);
		View call = list.findViewById(a.getResources().getIdentifier("sc_boarditem_btn_call", "id", a.getPackageName()));
		// performClick returns true only when a click listener is attached, so the call button
		// must handle taps. list.findViewById takes the first matching view, which is the one row
		// here.
		assertTrue(call.performClick());
	}

	/** The contacts screen lists the phone book's contacts that have a number, and narrows them by name. */
	@Test
	public void contactsScreenListsPhoneBookEntriesWithNumbers() throws Exception {
		// Registered under the contacts authority, so the screen's address-book queries reach
		// PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Intent in = new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_contacts);
		Activity a = Robolectric.buildActivity(SCContactsFragmentActivity.class, in).setup().get();
		AbsListView list = a.findViewById(a.getResources().getIdentifier("sc_std_list", "id", a.getPackageName()));
		// PhoneBook applies the screen's selection unchanged, so the screen's own query must leave
		// out Carl, who has no phone number.
		settle(list, 2);
		assertEquals(2, rows(list));

		EditText search = a.findViewById(a.getResources().getIdentifier("sc_filter_edit_serach", "id", a.getPackageName()));
		// Only "Anna Berg" can match "ann", and only when the match ignores case, since the name
		// starts with a capital A.
		search.setText("ann");
		settle(list, 1);
		assertEquals(1, rows(list));
	}

	/** The device's address book: two contacts with a phone number, one with an e-mail address only. */
	public static class PhoneBook extends ContentProvider {
		private SQLiteDatabase _db;

		@Override
		public boolean onCreate() {
			// Passing null creates an in-memory database, which disappears with the provider.
			_db = SQLiteDatabase.create(null);
			// One table stands for the whole address book; every query reads it whatever URI is
			// asked for.
			_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, photo_id INTEGER, mimetype TEXT, has_phone_number INTEGER)");
			_db.execSQL("INSERT INTO data VALUES (1, 11, 'Anna Berg', 0, '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "', 1)");
			_db.execSQL("INSERT INTO data VALUES (2, 12, 'Bob Stone', 0, '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "', 1)");
			_db.execSQL("INSERT INTO data VALUES (3, 13, 'Carl Mail', 0, '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "', 0)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The URI is ignored and the projection, selection, arguments and sort order go
			// straight to SQLite. A column the screen asks for that is missing from the table
			// makes the query fail.
			return _db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Rows of the list's cursor (the adapters add section headers). */
	private static int rows(AbsListView list) {
		// Counts the cursor's rows, not the list's children, so section headers added by the
		// adapter do not count. With no adapter or cursor yet it returns -1, which never equals a
		// count, so settle keeps waiting.
		CursorAdapter adapter = (CursorAdapter) list.getAdapter();
		return adapter != null && adapter.getCursor() != null ? adapter.getCursor().getCount() : -1;
	}

	/** Loaders run on background threads: let the main looper run until the list shows count rows (at most 10 s). */
	private static void settle(AbsListView list, int count) throws InterruptedException {
		// At most 100 rounds of 100 ms, about ten seconds. It returns as soon as the count
		// matches; otherwise it ends without failing and leaves the check to the caller.
		for (int i = 0; i < 100; i++) {
			// Runs the tasks queued on the main looper, where the loaders deliver the cursors they
			// load on background threads.
			ShadowLooper.idleMainLooper();
			if (rows(list) == count) {
				return;
			}
			Thread.sleep(100);
		}
	}
}
