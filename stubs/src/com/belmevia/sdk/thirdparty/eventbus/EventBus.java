/*
 * Stand-in for the SDK maker's modified copy of an event bus (no served version matches).
 * Written from the callers: subscribers are methods named onEvent with one parameter, of any
 * visibility, declared in the class or its superclasses and annotated @SCEventCallback
 * (threadMode, isSticky). Events go to every handler whose parameter type is the event's
 * class or a supertype; higher priority subscribers are called first.
 */
package com.belmevia.sdk.thirdparty.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;

public class EventBus {

	private static volatile EventBus defaultInstance;

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final Class<?> eventType;
		final String threadMode;
		final int priority;

		Subscription(Object subscriber, Method method, Class<?> eventType, String threadMode, int priority) {
			this.subscriber = subscriber;
			this.method = method;
			this.eventType = eventType;
			this.threadMode = threadMode;
			this.priority = priority;
		}
	}

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final Map<Class<?>, Object> stickyEvents = new HashMap<Class<?>, Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static EventBus getDefault() {
		if (defaultInstance == null) {
			synchronized (EventBus.class) {
				if (defaultInstance == null) {
					defaultInstance = new EventBus();
				}
			}
		}
		return defaultInstance;
	}

	public void register(Object subscriber) {
		register(subscriber, 0);
	}

	public void register(Object subscriber, int priority) {
		List<Subscription> found = new ArrayList<Subscription>();
		List<Subscription> sticky = new ArrayList<Subscription>();
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("java.") || name.startsWith("android.")) {
				break;
			}
			for (Method m : c.getDeclaredMethods()) {
				SCEventCallback cb = m.getAnnotation(SCEventCallback.class);
				if (cb == null || !m.getName().equals("onEvent") || m.getParameterTypes().length != 1
						|| Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()) {
					continue;
				}
				if (isOverridden(found, m)) {
					continue;
				}
				m.setAccessible(true);
				Subscription s = new Subscription(subscriber, m, m.getParameterTypes()[0], String.valueOf(cb.threadMode()), priority);
				found.add(s);
				if (cb.isSticky()) {
					sticky.add(s);
				}
			}
		}
		synchronized (this) {
			unregister(subscriber);
			for (Subscription s : found) {
				int i = 0;
				while (i < subscriptions.size() && subscriptions.get(i).priority >= s.priority) {
					i++;
				}
				subscriptions.add(i, s);
			}
		}
		for (Subscription s : sticky) {
			List<Object> events = new ArrayList<Object>();
			synchronized (stickyEvents) {
				for (Map.Entry<Class<?>, Object> e : stickyEvents.entrySet()) {
					if (s.eventType.isAssignableFrom(e.getKey())) {
						events.add(e.getValue());
					}
				}
			}
			for (Object event : events) {
				deliver(s, event, Looper.myLooper() == Looper.getMainLooper());
			}
		}
	}

	private static boolean isOverridden(List<Subscription> found, Method m) {
		for (Subscription s : found) {
			if (s.eventType == m.getParameterTypes()[0]) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean isRegistered(Object subscriber) {
		for (Subscription s : subscriptions) {
			if (s.subscriber == subscriber) {
				return true;
			}
		}
		return false;
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (subscriptions.get(i).subscriber == subscriber) {
				subscriptions.remove(i);
			}
		}
	}

	public void post(Object event) {
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (Subscription s : subscriptions) {
				if (s.eventType.isInstance(event)) {
					targets.add(s);
				}
			}
		}
		boolean isMain = Looper.myLooper() == Looper.getMainLooper();
		for (Subscription s : targets) {
			deliver(s, event, isMain);
		}
	}

	public void postSticky(Object event) {
		synchronized (stickyEvents) {
			stickyEvents.put(event.getClass(), event);
		}
		post(event);
	}

	public <T> T getStickyEvent(Class<T> eventType) {
		synchronized (stickyEvents) {
			return eventType.cast(stickyEvents.get(eventType));
		}
	}

	public <T> T removeStickyEvent(Class<T> eventType) {
		synchronized (stickyEvents) {
			return eventType.cast(stickyEvents.remove(eventType));
		}
	}

	public boolean removeStickyEvent(Object event) {
		synchronized (stickyEvents) {
			Class<?> type = event.getClass();
			if (event.equals(stickyEvents.get(type))) {
				stickyEvents.remove(type);
				return true;
			}
			return false;
		}
	}

	public void removeAllStickyEvents() {
		synchronized (stickyEvents) {
			stickyEvents.clear();
		}
	}

	private void deliver(final Subscription s, final Object event, boolean isMainThread) {
		if ("MainThread".equals(s.threadMode)) {
			if (isMainThread) {
				invoke(s, event);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						invoke(s, event);
					}
				});
			}
		} else if ("Async".equals(s.threadMode) || ("BackgroundThread".equals(s.threadMode) && isMainThread)) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					invoke(s, event);
				}
			});
		} else {
			invoke(s, event);
		}
	}

	private void invoke(Subscription s, Object event) {
		try {
			s.method.invoke(s.subscriber, event);
		} catch (InvocationTargetException e) {
			Ln.e("fc_error", e.getCause(), "EventBus - subscriber %s failed on %s", s.subscriber.getClass().getName(), event.getClass().getName());
		} catch (IllegalAccessException e) {
			Ln.e("fc_error", e, "EventBus - cannot call %s", s.method);
		}
	}
}
