/*
 * Checks the delivery rules of the SDK's event bus: which annotated methods receive an event, on
 * which thread a MainThread handler runs, how sticky events reach subscribers registered later,
 * and that priority orders delivery while unregister stops it. Every subscriber goes through
 * register, which records it; the @After method then unregisters each one and drops all sticky
 * events. Without that cleanup, handlers and sticky events left on the shared default bus would
 * leak into the next test.
 */
package com.belmevia.sdk.thirdparty.eventbus;

// Delivery rules of the event bus stand-in (stubs/src/.../eventbus/EventBus.java).

import android.os.Looper;

import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

	static class BaseEvent {
	}

	static class ChildEvent extends BaseEvent {
	}

	static class StickyEvent {
		final int value;

		StickyEvent(int value) {
			this.value = value;
		}
	}

	/**
	 * Collects every event its handlers receive and, for the main-thread handler in
	 * BaseSubscriber, the thread that ran it.
	 */
	static class Subscriber {
		final List<Object> received = new ArrayList<Object>();
		final List<Thread> threads = new ArrayList<Thread>();

		@SCEventCallback
		private void onEvent(ChildEvent e) {
			received.add(e);
		}

		/** Not annotated: never called. */
		private void onEvent(String s) {
			received.add(s);
		}
	}

	/**
	 * Inherits the private ChildEvent handler and adds a BaseEvent handler, so a ChildEvent
	 * matches both and is delivered twice to one instance.
	 */
	static class BaseSubscriber extends Subscriber {
		@SCEventCallback(threadMode = SCThreadMode.MainThread)
		protected void onEvent(BaseEvent e) {
			received.add(e);
			threads.add(Thread.currentThread());
		}
	}

	static class StickySubscriber {
		StickyEvent got;

		@SCEventCallback(isSticky = true)
		public void onEvent(StickyEvent e) {
			got = e;
		}
	}

	private final List<Object> subscribers = new ArrayList<Object>();

	private <T> T register(T s, int priority) {
		EventBus.getDefault().register(s, priority);
		subscribers.add(s);
		return s;
	}

	@After
	public void unregister() {
		for (Object s : subscribers) {
			EventBus.getDefault().unregister(s);
		}
		// Sticky events stay on the default bus after their subscribers are gone, so they are
		// cleared here as well.
		EventBus.getDefault().removeAllStickyEvents();
	}

	@Test
	public void privateAnnotatedHandlerAndSupertypeHandlerGetTheEvent() {
		BaseSubscriber s = register(new BaseSubscriber(), 0);
		ChildEvent e = new ChildEvent();
		EventBus.getDefault().post(e);
		// A String post must not reach the unannotated onEvent(String), so the list stays at the
		// two ChildEvent deliveries.
		EventBus.getDefault().post("not for an unannotated handler");
		// the inherited private onEvent(ChildEvent) and the onEvent(BaseEvent) handler
		assertEquals(2, s.received.size());
		// Both entries must be the very instance posted; the order of the two handlers is not
		// checked, since the same object is expected in both places.
		assertSame(e, s.received.get(0));
		assertSame(e, s.received.get(1));
	}

	@Test
	public void mainThreadHandlerRunsOnTheMainThread() throws Exception {
		final BaseSubscriber s = register(new BaseSubscriber(), 0);
		// The event is posted from a separate thread, so a MainThread handler cannot run inline
		// and has to be queued on the main looper.
		Thread poster = new Thread() {
			@Override
			public void run() {
				EventBus.getDefault().post(new BaseEvent());
			}
		};
		poster.start();
		poster.join();
		// The poster has already finished, yet nothing has arrived; this proves the delivery waits
		// in the main looper's queue.
		assertTrue("not yet delivered", s.received.isEmpty());
		// Draining the main looper runs the queued delivery, and the recorded thread must then be
		// the main looper's thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, s.received.size());
		assertSame(Looper.getMainLooper().getThread(), s.threads.get(0));
	}

	@Test
	public void stickyEventReachesLaterSubscriber() {
		// Two sticky events of the same type: the second replaces the first, so the subscriber
		// registered afterwards gets value 2 at once, during register.
		EventBus.getDefault().postSticky(new StickyEvent(1));
		EventBus.getDefault().postSticky(new StickyEvent(2));
		StickySubscriber s = register(new StickySubscriber(), 0);
		assertEquals(2, s.got.value);
		assertEquals(2, EventBus.getDefault().getStickyEvent(StickyEvent.class).value);
		EventBus.getDefault().removeStickyEvent(StickyEvent.class);
		// After removeStickyEvent, the lookup for that type returns null.
		assertEquals(null, EventBus.getDefault().getStickyEvent(StickyEvent.class));
	}

	@Test
	public void higherPriorityFirstAndUnregisterStopsDelivery() {
		final List<String> order = new ArrayList<String>();
		Object low = new Object() {
			@SCEventCallback
			void onEvent(ChildEvent e) {
				order.add("low");
			}
		};
		Object high = new Object() {
			@SCEventCallback
			void onEvent(ChildEvent e) {
				order.add("high");
			}
		};
		register(low, 0);
		// Priority 5 beats 0, so high runs before low even though low registered first.
		register(high, 5);
		EventBus.getDefault().post(new ChildEvent());
		assertEquals("[high, low]", order.toString());
		EventBus.getDefault().unregister(high);
		EventBus.getDefault().post(new ChildEvent());
		// Once high is unregistered, only low receives the second post, which appends a single
		// "low".
		assertEquals("[high, low, low]", order.toString());
	}
}
