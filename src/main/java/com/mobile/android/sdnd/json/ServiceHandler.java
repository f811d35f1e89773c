package com.mobile.android.sdnd.json;

import com.belmevia.lib.androidlog.Ln;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL and returns the body as a String, or null when the call fails.
 * Every caller puts its parameters in the URL's query.
 */
public class ServiceHandler {
	public static final int GET = 1;
	public static final int POST = 2;

	public String makeServiceCall(String url, int method) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method == POST ? "POST" : "GET");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Ln.w("ServiceHandler", "makeServiceCall() - %s: %s", url, e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
