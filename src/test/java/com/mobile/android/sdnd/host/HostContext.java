package com.mobile.android.sdnd.host;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of binding: a bound service of the app is created on first use (the same
 * instance that a start reaches) and its binder handed to the connection, as Android does. And a
 * receiver gets the context it was registered with (an activity's, say), as on a device.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl {
	private static final Map<String, Service> services = new HashMap<>();
	private final Map<BroadcastReceiver, BroadcastReceiver> receivers = new HashMap<>();

	@RealObject
	private Context real;

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		ComponentName component = component(intent, true);
		if (component == null) {
			return super.bindService(intent, connection, flags);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			IBinder binder = service(component, intent).onBind(intent);
			connection.onServiceConnected(component, binder);
		});
		return true;
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return super.registerReceiver(outer(receiver), filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return super.registerReceiver(outer(receiver), filter, flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
		return super.registerReceiver(outer(receiver), filter, permission, handler);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
		return super.registerReceiver(outer(receiver), filter, permission, handler, flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver registered = receivers.remove(receiver);
		super.unregisterReceiver(registered == null ? receiver : registered);
	}

	/** Hands the receiver the context that registered it rather than this one. */
	private BroadcastReceiver outer(BroadcastReceiver receiver) {
		if (receiver == null) {
			return null;
		}
		Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
		BroadcastReceiver registered = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.onReceive(outer, intent);
			}
		};
		receivers.put(receiver, registered);
		return registered;
	}

	/** The app's component an intent names or resolves to, or null. */
	static ComponentName component(Intent intent, boolean service) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = service ? RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0)
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			return null;
		}
		return service ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
				: new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/** The running instance of a service, created when first started or bound. */
	@SuppressWarnings("unchecked")
	static Service service(ComponentName component, Intent intent) {
		Service service = services.get(component.getClassName());
		// one that an earlier test's application made is gone with it
		if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
				service = Robolectric.buildService(type, intent).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(component.getClassName(), service);
		}
		return service;
	}

	@Resetter
	public static void reset() {
		services.clear();
	}
}
