package com.telnevex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SipHandler registers at a registrar that asks for RFC 2617 digest authentication (qop=auth):
 * the handler answers the 401 and goes online on the 200. The registrar and the portmapper are
 * small UDP loops of this test on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipRegisterTest {

	private static final String USER = "alice";
	private static final String PASSWORD = "secret-1";
	private static final String REALM = "sip.test";
	private static final String NONCE = "4f1a9c";

	private final AtomicInteger challenges = new AtomicInteger();
	private final AtomicInteger accepted = new AtomicInteger();

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static String param(String header, String name) {
		Matcher m = Pattern.compile("[ ,]" + name + "=\"?([^\",]*)\"?").matcher(" " + header);
		return m.find() ? m.group(1) : null;
	}

	private void registrar(DatagramSocket sock) {
		byte[] buf = new byte[8192];
		while (!sock.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				String msg = new String(p.getData(), 0, p.getLength(), "UTF-8");
				if (!msg.startsWith("REGISTER ")) {
					continue;
				}
				List<String> copied = new ArrayList<String>();
				String auth = null;
				for (String line : msg.split("\r\n")) {
					String name = line.indexOf(':') > 0 ? line.substring(0, line.indexOf(':')).trim().toLowerCase() : "";
					if (name.equals("via") || name.equals("from") || name.equals("call-id") || name.equals("cseq")) {
						copied.add(line);
					} else if (name.equals("to")) {
						copied.add(line + ";tag=reg1");
					} else if (name.equals("authorization")) {
						auth = line;
					}
				}
				String status;
				String extra = "";
				if (auth == null) {
					challenges.incrementAndGet();
					status = "401 Unauthorized";
					extra = "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + NONCE + "\", qop=\"auth\", algorithm=MD5\r\n";
				} else {
					String uri = param(auth, "uri");
					String expected = md5(md5(USER + ":" + REALM + ":" + PASSWORD) + ":" + NONCE + ":" + param(auth, "nc")
							+ ":" + param(auth, "cnonce") + ":auth:" + md5("REGISTER:" + uri));
					boolean ok = USER.equals(param(auth, "username")) && expected.equals(param(auth, "response"));
					status = ok ? "200 OK" : "403 Forbidden";
					if (ok) {
						accepted.incrementAndGet();
					}
				}
				StringBuilder resp = new StringBuilder("SIP/2.0 " + status + "\r\n");
				for (String h : copied) {
					resp.append(h).append("\r\n");
				}
				resp.append(extra).append("Content-Length: 0\r\n\r\n");
				byte[] out = resp.toString().getBytes("UTF-8");
				sock.send(new DatagramPacket(out, out.length, p.getAddress(), p.getPort()));
			} catch (Exception e) {
				if (!sock.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** answers each probe with the address and port it names (no NAT). */
	private static void portmapper(DatagramSocket sock) {
		byte[] buf = new byte[8];
		while (!sock.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				sock.receive(p);
				sock.send(new DatagramPacket(p.getData(), p.getLength(), p.getAddress(), p.getPort()));
			} catch (Exception e) {
				// closed
			}
		}
	}

	private static Thread loop(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void registerWithDigest() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		final DatagramSocket registrarSock = new DatagramSocket(0);
		final DatagramSocket portmapSock = new DatagramSocket(0);
		loop(new Runnable() { public void run() { registrar(registrarSock); } });
		loop(new Runnable() { public void run() { portmapper(portmapSock); } });

		final CountDownLatch online = new CountDownLatch(1);
		SipListener listener = (SipListener) Proxy.newProxyInstance(SipListener.class.getClassLoader(),
				new Class<?>[] { SipListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("notifyStatusChange")
							&& "ONLINE".equals(((Properties) args[1]).getProperty("STATUS"))) {
						online.countDown();
					}
					return null;
				});

		SipHandler handler = new SipHandler(null, loopback.getHostAddress(), registrarSock.getLocalPort(),
				loopback.getHostAddress(), portmapSock.getLocalPort(), USER, PASSWORD) {
			@Override
			protected int[] getCodecs() {
				return new int[] { 0, 8, 3, 97 };
			}
		};
		try {
			handler.setSipListener(listener);
			assertTrue("SipHandler initialised", handler.waitForInit(30));
			assertTrue(handler.register(600, false));
			assertTrue("online after REGISTER", online.await(20, TimeUnit.SECONDS));
			assertTrue(handler.getOnlineStatus());
			assertEquals(1, challenges.get());
			assertEquals(1, accepted.get());
		} finally {
			handler.shutdown();
			registrarSock.close();
			portmapSock.close();
		}
	}
}
