package com.mobile.android.sdnd.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.zxing.integration.android.IntentIntegrator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the Android host: opens the launcher activity of the manifest, follows started
 * activities (with their results), runs started services, binds bound ones, delivers pushes, and
 * shows each screen (its texts and control ids on the console, and a PNG). It plays the barcode
 * scanner, the camera, the gallery and the contacts apps that the app hands over to, and the media store.
 */
public class Host {
	/** Where the push side of the portal stand-in hands out the pushes queued for a device token. */
	public static final String PUSH_URL = "https://portal.example/gcm/poll?token=";
	/** The admin URL of the stand-in for the other party's phone. */
	public static final String PHONE_URL = "https://phone.example/admin?action=";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Integer> requestCodes = new HashMap<>();
	private final File shots;
	private DoorLock lock;
	private MediaScanner media;
	/** What the scanner reads at the next scan; null: the scan is cancelled. */
	private String scan;
	private final PrintStream out;
	private int screen;
	private int toasts;

	public Host(File shots, PrintStream out) {
		this.shots = shots;
		this.out = out;
	}

	/** Opens the launcher activity, as the home screen of a device would. */
	public Activity start() {
		// the device's place, as its network would give it (steps may move it)
		step("location 39.78 -89.65");
		// its microphone hands out (silent) samples in real time, as a device's does
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			private long due = System.nanoTime();

			@Override
			public int readInShortArray(short[] samples, int offset, int count, boolean blocking) {
				due += count * 1000000000L / record.getSampleRate() / record.getChannelCount();
				pause(Math.max(0, (due - System.nanoTime()) / 1000000));
				return count;
			}

			@Override
			public int readInByteArray(byte[] bytes, int offset, int count, boolean blocking) {
				return readInShortArray(null, 0, count / 2, blocking) * 2;
			}
		});
		// TeamViewer Host, which the kiosk hands over to for remote support, is installed with its launcher
		ComponentName teamViewer = new ComponentName("com.teamviewer.host.market", "com.teamviewer.host.HostActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(teamViewer);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(teamViewer, launcher);
		// a barcode scanner and a camera app are installed
		install("com.google.zxing.client.android.CaptureActivity", IntentIntegrator.SCAN_ACTION);
		install("com.android.camera.Camera", MediaStore.ACTION_IMAGE_CAPTURE);
		install("com.android.camera.Camera", MediaStore.ACTION_VIDEO_CAPTURE);
		media = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		if (org.robolectric.shadows.ShadowContentResolver.getProvider(ContactsContract.Contacts.CONTENT_URI) == null) {
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch, -1);
		settle();
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The door lock that a "lock" step put in reach, null before one. */
	public DoorLock lock() {
		return lock;
	}

	/**
	 * Runs the steps of a file, one a line: tap ID|"text"|ID "text" (that control of the list row showing the text), type ID TEXT (on a spinner: picks that item),
	 * done ID (the keyboard's Done in that field), menu ID, back, wait MS, push,
	 * location LAT LON, lock ADDRESS (a door lock in reach), door open|close, start ACTIVITY (as
	 * "adb shell am start -n" opens one of the app's screens), scan [CODE] (what the scanner reads
	 * next; none: the scan is cancelled), phone call USER|hangup|state (the other party's phone).
	 */
	public void run(List<String> steps) {
		for (String line : steps) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			step(line);
			settle();
			show();
		}
	}

	/** A tap on a list's row is an item click of the list, unless a control of the row takes it; a control that is not enabled takes none. */
	private void tap(View view) {
		if (!clickable(view).isEnabled()) {
			out.println("(not enabled, not clicked: " + (name(clickable(view)) != null ? "#" + name(clickable(view)) : clickable(view).getClass().getSimpleName()) + ")");
			return;
		}
		View row = view;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.isClickable()) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !row.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			clickable(view).performClick();
		}
	}

	private static View clickable(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable()) {
				return v;
			}
		}
		return view;
	}

	public void step(String line) {
		String[] w = line.split("\\s+", 3);
		switch (w[0]) {
		case "tap":
			tap(w.length > 2 && w[2].startsWith("\"") ? inRow(w[1], w[2]) : find(line.substring(4).trim()));
			break;
		case "hold":
			hold(w.length > 2 && w[2].startsWith("\"") ? inRow(w[1], w[2]) : find(line.substring(5).trim()));
			break;
		case "type":
			View field = find(w[1]);
			if (field instanceof AdapterView) {
				// a spinner or list: picks the item of that text
				AdapterView<?> items = (AdapterView<?>) field;
				for (int i = 0; i < items.getCount(); i++) {
					if (String.valueOf(items.getItemAtPosition(i)).equals(w.length > 2 ? w[2] : "")) {
						items.setSelection(i);
					}
				}
			} else {
				((TextView) field).setText(w.length > 2 ? w[2] : "");
			}
			break;
		case "done":
			// the keyboard's action key in that field: the field's own action, Done when it names none
			TextView input = (TextView) find(w[1]);
			int action = input.getImeOptions() & EditorInfo.IME_MASK_ACTION;
			input.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : action);
			break;
		case "menu":
			android.view.Menu options = shadowOf(current()).getOptionsMenu();
			if (options != null && options.findItem(id(w[1])) != null && !options.findItem(id(w[1])).isEnabled()) {
				out.println("(not enabled, not clicked: #" + w[1] + ")");
				break;
			}
			shadowOf(current()).clickMenuItem(id(w[1]));
			break;
		case "back":
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				current().onBackPressed();
			}
			break;
		case "wait":
			long end = System.currentTimeMillis() + Long.parseLong(w[1]);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				pause(100);
			}
			break;
		case "push":
			deliverPushes();
			break;
		case "location":
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(w[1]));
			location.setLongitude(Double.parseDouble(w[2]));
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				shadowOf(manager).setProviderEnabled(provider, true);
				Location fix = new Location(location);
				fix.setProvider(provider);
				shadowOf(manager).simulateLocation(fix);
			}
			break;
		case "start":
			open(new Intent().setClassName(app, w[1].startsWith(".") ? app.getPackageName() + w[1] : w[1]), -1);
			break;
		case "lock":
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			lock = DoorLock.install(w[1], "SDnD Lock");
			break;
		case "scan":
			scan = w.length > 1 ? w[1] : null;
			break;
		case "door":
			if ("open".equals(w[1])) {
				lock.openDoor();
			} else {
				lock.closeDoor();
			}
			break;
		case "phone":
			out.println("(phone: " + phone(w[1] + (w.length > 2 ? "&to=" + w[2] : "")) + ")");
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** Lets the main looper and background work run, and follows what they start, until all is quiet. */
	public void settle() {
		int quiet = 0;
		for (int round = 0; round < 400 && quiet < 3; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = followActivities() | followServices() | closeFinished();
			if (moved) {
				quiet = 0;
			} else {
				quiet++;
				pause(30);
			}
		}
	}

	private boolean followActivities() {
		boolean moved = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null) {
				// the app's list of started activities holds it too
				Intent same = shadowOf(app).peekNextStartedActivity();
				if (same != null && same.filterEquals(next.intent)) {
					shadowOf(app).getNextStartedActivity();
				}
				if (!answer(next)) {
					open(next.intent, next.requestCode);
				}
				moved = true;
			}
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			open(started, -1);
			moved = true;
		}
		return moved;
	}

	private void install(String activity, String action) {
		ComponentName component = new ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * Answers a scan as the scanner app does (SCAN_RESULT and its format, or cancelled), a photo
	 * as the camera app does (a plain grey JPEG in EXTRA_OUTPUT), a video as it does (a placeholder file
	 * in the media store), a picked photo or video as the gallery does (one it puts in the media store)
	 * and a picked contact as the contacts app does (its one contact), to the activity in front, which
	 * asked; false for other requests.
	 */
	private boolean answer(ShadowActivity.IntentForResult request) {
		if (IntentIntegrator.SCAN_ACTION.equals(request.intent.getAction())) {
			out.println("(scanner: " + (scan == null ? "cancelled" : scan) + ")");
			Intent result = scan == null ? null : new Intent().putExtra("SCAN_RESULT", scan).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
			shadowOf(current()).receiveResult(request.intent, scan == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
			scan = null;
			return true;
		}
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			photo(photo);
			out.println("(camera: " + photo + ")");
			shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, null);
			return true;
		}
		String type = request.intent.getType();
		Uri picked = null;
		if (Intent.ACTION_PICK.equals(request.intent.getAction()) && ContactsContract.Contacts.CONTENT_URI.equals(request.intent.getData())) {
			picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
		} else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(request.intent.getAction()) || Intent.ACTION_PICK.equals(request.intent.getAction())
				&& type != null && type.matches("(image|video)/.*")) {
			boolean image = type != null && type.startsWith("image/");
			File file = new File(app.getExternalFilesDir(null), (image ? "photo-" : "video-") + System.nanoTime() + (image ? ".jpg" : ".mp4"));
			if (image) {
				photo(file);
			} else {
				try {
					java.nio.file.Files.write(file.toPath(), "a placeholder video".getBytes("UTF-8"));
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, file.getPath());
			row.put(MediaStore.MediaColumns.MIME_TYPE, image ? "image/jpeg" : "video/mp4");
			picked = media.insert(image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		if (picked == null) {
			return false;
		}
		out.println("(" + request.intent.getAction() + ": " + picked + ")");
		shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		return true;
	}

	/** A photo as the camera takes it: a plain grey JPEG. */
	private static void photo(File file) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 48; i++) {
			image.setRGB(i % 64, i / 64, 0x808080);
		}
		try {
			ImageIO.write(image, "jpg", file);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The media store: the files that apps put there, a row each (an id, the file's path, its type, an
	 * orientation of 0), newest first, and each row's file to read; and the file scan, which Android runs on a file:// photo output that
	 * an app of target SDK below 30 hands to the camera, answering with the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** The rows of the id the Uri ends in (all without one), of the path "_data=?" asks for. */
		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String[] columns = projection != null ? projection : new String[] {BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			String id = uri.getLastPathSegment();
			for (int i = rows.size() - 1; i >= 0; i--) {
				ContentValues row = rows.get(i);
				if ((!id.matches("\\d+") || id.equals(row.getAsString(BaseColumns._ID)))
						&& (selection == null || selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)))) {
					Object[] values = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						values[c] = row.containsKey(columns[c]) ? row.get(columns[c]) : MediaStore.MediaColumns.DISPLAY_NAME.equals(columns[c])
								? new File(row.getAsString(MediaStore.MediaColumns.DATA)).getName() : 0;
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		/** The file of the row whose id the Uri ends in, for reading, as a device's media store serves it. */
		@Override
		public synchronized android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			for (ContentValues row : rows) {
				if (row.getAsString(BaseColumns._ID).equals(uri.getLastPathSegment())) {
					return android.os.ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
							android.os.ParcelFileDescriptor.MODE_READ_ONLY);
				}
			}
			throw new java.io.FileNotFoundException("no row " + uri);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put(BaseColumns._ID, rows.size() + 1);
			rows.add(row);
			return android.content.ContentUris.withAppendedId(uri, rows.size());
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

	/** The device's contacts: one contact of its own, with its vCard. */
	public static class Contacts extends ContentProvider {
		private static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Parcel;Paul;;;\r\nFN:Paul Parcel\r\n"
				+ "TEL;TYPE=CELL:+4930111222\r\nEMAIL:paul.parcel@mail.example\r\nEND:VCARD\r\n";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// a phone lookup finds it by its own number only
			if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
					&& !uri.getLastPathSegment().replaceAll("[^0-9]", "").equals("4930111222")) {
				return new android.database.MatrixCursor(new String[] {BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
			}
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {BaseColumns._ID,
					ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME});
			cursor.addRow(new Object[] {1, "paul-parcel", "Paul Parcel"});
			return cursor;
		}

		/** The vCard of a contact (Contacts.CONTENT_VCARD_URI and its lookup key). */
		@Override
		public android.content.res.AssetFileDescriptor openAssetFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			try {
				File file = File.createTempFile("contact", ".vcf");
				java.nio.file.Files.write(file.toPath(), VCARD.getBytes("UTF-8"));
				return new android.content.res.AssetFileDescriptor(android.os.ParcelFileDescriptor.open(file,
						android.os.ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
			} catch (java.io.IOException e) {
				throw new java.io.FileNotFoundException(e.toString());
			}
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	private void open(Intent intent, int requestCode) {
		ComponentName component = HostContext.component(intent, false);
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			out.println("(outside the app, not followed: " + intent + ")");
			return;
		}
		Class<? extends Activity> type = load(component.getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// as Android's activity thread does: the activity is its context's outer context
		ReflectionHelpers.callInstanceMethod(controller.get().getBaseContext(), "setOuterContext",
				ReflectionHelpers.ClassParameter.from(Context.class, controller.get()));
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(controller);
		if (requestCode >= 0) {
			requestCodes.put(controller.get(), requestCode);
		}
		controller.setup();
	}

	private boolean closeFinished() {
		boolean moved = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean top = i == stack.size() - 1;
			stack.remove(i);
			// an activity below the top was paused and stopped when it was covered: it is only destroyed
			if (top) {
				controller.pause().stop();
			}
			controller.destroy();
			Integer requestCode = requestCodes.remove(activity);
			if (requestCode != null && i > 0) {
				Activity parent = stack.get(i - 1).get();
				shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			if (top && !stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
			}
			moved = true;
		}
		return moved;
	}

	private boolean followServices() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		ComponentName component = HostContext.component(intent, true);
		if (component == null) {
			out.println("(no service for " + intent + ")");
			return true;
		}
		Service service = HostContext.service(component, intent);
		if (service instanceof IntentService) {
			try {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		} else {
			service.onStartCommand(intent, 0, 1);
		}
		return true;
	}

	/** The other party's phone (stubs/servers/phone.py) does this action of its admin URL; what it did, as JSON. */
	public String phone(String action) {
		try (java.io.InputStream in = new URL(PHONE_URL + action).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks the push side of the portal for the pushes queued for each token the app asked for and hands them over as GCM would, "from" its sender. */
	public void deliverPushes() {
		List<String> lines = new ArrayList<>();
		try {
			for (String sender : app.getSharedPreferences("com.google.android.gms.iid", 0).getStringSet("senders", new java.util.HashSet<String>())) {
				String token = InstanceID.getInstance(app).getToken(sender, "GCM", null);
				URL url = new URL(PUSH_URL + java.net.URLEncoder.encode(token, "UTF-8"));
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
					for (String line; (line = reader.readLine()) != null; ) {
						lines.add(line.trim().isEmpty() ? line : line + "&from=" + java.net.URLEncoder.encode(sender, "UTF-8"));
					}
				}
			}
		} catch (Exception e) {
			out.println("(no pushes: " + e + ")");
			return;
		}
		// one push a line: key=value pairs joined by '&', URL-encoded
		for (String line : lines) {
			if (line.trim().isEmpty()) {
				continue;
			}
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
			push.setPackage(app.getPackageName());
			Bundle data = new Bundle();
			for (String pair : line.split("&")) {
				String[] kv = pair.split("=", 2);
				data.putString(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
			push.putExtras(data);
			out.println("(push " + data + ")");
			// as GCM does, to each service of the app that receives pushes
			for (android.content.pm.ResolveInfo info : app.getPackageManager().queryIntentServices(push, 0)) {
				app.startService(new Intent(push).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
			}
			settle();
		}
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Finds a control of the screen (or of its dialog) by id name, or by its text in quotes. */
	public View find(String what) {
		View root = root();
		View found = null;
		if (what.startsWith("\"")) {
			found = byText(root, what.replace("\"", ""));
		} else {
			found = root.findViewById(id(what));
		}
		if (found == null) {
			throw new IllegalArgumentException("no control " + what + " on " + current().getClass().getSimpleName());
		}
		return found;
	}

	/** The control of that id in the list row that shows the text in quotes. */
	private View inRow(String id, String text) {
		View row = find(text);
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		View found = row.findViewById(id(id));
		if (found == null) {
			throw new IllegalArgumentException("no control " + id + " beside " + text);
		}
		return found;
	}

	/** A long press: a long click on the control that tap finds, or on the nearest one around it that takes long clicks; one that is not enabled takes none. */
	private void hold(View view) {
		View v = view;
		while (!v.isLongClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (!v.isEnabled()) {
			out.println("(not enabled, not held: " + (name(v) != null ? "#" + name(v) : v.getClass().getSimpleName()) + ")");
			return;
		}
		v.performLongClick();
	}

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null && owner(dialog) == current()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	private static Activity owner(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private View byText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = byText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		return id;
	}

	/** Prints the screen: its activity, visible texts and control ids, the latest toast shown since the last print; writes its PNG. */
	public String show() {
		StringBuilder text = new StringBuilder();
		Activity activity = current();
		text.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getName()).append('\n');
		if (activity != null) {
			View root = root();
			describe(root, text, "  ");
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				text.append("  (toast: ").append(ShadowToast.getTextOfLatestToast()).append(")\n");
			}
			if (lock != null) {
				text.append("  [").append(lock.state()).append("]\n");
			}
			out.print(text);
			png(root);
		}
		return text.toString();
	}

	/** The id name of a control, null without one. */
	private static String name(View view) {
		try {
			return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void describe(View view, StringBuilder text, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = name(view);
		String state = view.isEnabled() ? "" : " (not enabled)";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(indent).append('"').append(((TextView) view).getText()).append('"');
			text.append(name == null ? "" : " #" + name).append(state).append('\n');
		} else if (name != null && !(view instanceof ViewGroup)) {
			text.append(indent).append('#').append(name).append(" (").append(view.getClass().getSimpleName()).append(")").append(state).append("\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), text, indent);
			}
		}
	}

	private void png(View root) {
		View screenView = current().getWindow().getDecorView();
		if (shots == null || screenView.getWidth() <= 0 || screenView.getHeight() <= 0) {
			return;
		}
		shots.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screenView.draw(canvas);
		if (root != screenView) {
			// a dialog, centred over its screen
			canvas.translate((screenView.getWidth() - root.getWidth()) / 2f, (screenView.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
		}
		File file = new File(shots, String.format("%02d-%s.png", ++screen, current().getClass().getSimpleName()));
		try (OutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		out.println("  (picture: " + file + ")");
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> load(String name) {
		try {
			return (Class<? extends T>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
