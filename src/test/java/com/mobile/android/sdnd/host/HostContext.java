package com.mobile.android.sdnd.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of binding: a bound service of the app is created on first use (the same
 * instance that a start reaches) and its binder handed to the connection, as Android does.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl {
	private static final Map<String, Service> services = new HashMap<>();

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
		if (service == null) {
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
