/*
 * Each part is written straight to the output stream that connectForMultipart opens, so adding a
 * part before connecting throws a NullPointerException. getResponse disconnects, which leaves one
 * request per instance.
 */
package com.mobile.android.sdnd.multipart;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data POST: connectForMultipart, then form and file parts, finishMultipart,
 * getResponse.
 */
public class HttpClient {
	private static final String CRLF = "\r\n";
	private final String _url;
	/**
	 * The boundary is built from the creation time in ms. It opens every part and, with a trailing
	 * "--", ends the body.
	 */
	private final String _boundary = "----sdnd" + System.currentTimeMillis();
	private HttpURLConnection _conn;
	private OutputStream _out;

	public HttpClient(String url) {
		_url = url;
	}

	public void connectForMultipart() throws Exception {
		_conn = (HttpURLConnection) new URL(_url).openConnection();
		_conn.setRequestMethod("POST");
		_conn.setDoInput(true);
		_conn.setDoOutput(true);
		_conn.setRequestProperty("Connection", "Keep-Alive");
		_conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _boundary);
		_conn.connect();
		_out = _conn.getOutputStream();
	}

	public void addFormPart(String name, String value) throws Exception {
		// Each field is its own part: a boundary line, the disposition with its name, a text/plain
		// header, a blank line, then the value and CRLF, all written as UTF-8.
		write("--" + _boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
				+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF + value + CRLF);
	}

	public void addFilePart(String field, String fileName, byte[] data) throws Exception {
		write("--" + _boundary + CRLF + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"" + CRLF
				+ "Content-Type: application/octet-stream" + CRLF + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
		_out.write(data);
		write(CRLF);
	}

	public void finishMultipart() throws Exception {
		// The closing boundary ends the body, and flush pushes any buffered bytes out before the
		// response is read.
		write("--" + _boundary + "--" + CRLF);
		_out.flush();
	}

	public String getResponse() throws Exception {
		InputStream in = null;
		try {
			in = _conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			// The body is decoded as UTF-8 whatever the server declares. A status of 400 or more
			// makes getInputStream throw, so such replies reach the caller as an exception. The
			// stream is closed before the connection is dropped, even on error.
			return body.toString("UTF-8");
		} finally {
			try {
				if (in != null)
					in.close();
			} finally {
				_conn.disconnect();
			}
		}
	}

	private void write(String s) throws Exception {
		_out.write(s.getBytes("UTF-8"));
	}
}
