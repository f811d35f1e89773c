/*
 * Performs blocking HTTP requests that return the response as text or as a stream, and builds a
 * configured Apache HTTP client. The GET and POST helpers use HttpURLConnection directly and
 * report any failure by printing the stack trace and returning null, so callers cannot tell a
 * network error from a rejected request.
 */
package com.belmevia.sdk.lib.contact2;

import com.belmevia.sdk.lib.time.KeyValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {

	/**
	 * Both timeouts are in milliseconds and are stored in the parameters shared by the client and
	 * its connection manager.
	 */
	public static DefaultHttpClient createHttpClient(int connectionTimeout, int soTimeout){		
	    final HttpParams httpParameters = new BasicHttpParams();
	    HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
	    // Turning off Expect: 100-continue makes the client send request bodies at once instead of
	    // waiting for an interim server reply.
	    httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
	    HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
	    HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);

	    // Register standard protocols.
	    final SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
	    
	    // A thread-safe pooled manager lets the one returned client serve requests from several
	    // threads.
	    final ClientConnectionManager clientConnectionManager = 
	    	new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
	    return new DefaultHttpClient(clientConnectionManager, httpParameters);
	}	

	public static String httpGet(String url){
		// Uses 30000 ms for both the connect and the read timeout.
		return httpGetWithTimeouts(url, 30000, 30000);
	}
		
	public static String httpGetWithTimeouts(String url, int connTimeout, int readTimeout){
		try
        {
            URL parsedUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) parsedUrl.openConnection();
            con.setConnectTimeout(connTimeout);
            con.setReadTimeout(readTimeout);
            // optional default is GET
            con.setRequestMethod("GET");

            // The whole body is read into one string; a status that makes getInputStream throw
            // ends in the catch and returns null.
            return StreamExtra.readAllString(con.getInputStream());						            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}	
	
	public static InputStream openUrlStream(String url, int connTimeout, int readTimeout){
		try
        {
            URL parsedUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) parsedUrl.openConnection();
            con.setConnectTimeout(connTimeout);
            con.setReadTimeout(readTimeout);
            // optional default is GET
            con.setRequestMethod("GET");
            // The stream is returned open; the caller must read and close it.
            return con.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
		
	}
	
	public static String httpPost(String url, LinkedList<KeyValuePair<String, String>> params){
		HttpURLConnection connection = null;
		InputStream is = null;
		try {

			System.out.println("Url : " + url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);

			// Each pair is written as &key=value with only the value URL-encoded as UTF-8, so the
			// body starts with an ampersand: pairs (a, "x y") and (b, 1) give "&a=x+y&b=1", and a
			// null key or value becomes the text null.
			for(int i = 0; i < params.size(); i++){
				String key = "" + params.get(i).key;
				ps.print("&" + key + "=" +URLEncoder.encode("" + params.get(i).value, "UTF-8"));
			}

			ps.flush();
			ps.close();

			URL parsedUrl = new URL(url);
			connection = (HttpURLConnection) parsedUrl.openConnection();

			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Length", "" + baos.size());
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			// Output must be enabled before getOutputStream can be used to send the form body.
			connection.setDoOutput(true);

			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(baos.toByteArray());

			// Only status 200 counts as success; any other code, even another 2xx, is logged and
			// returns null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("Error Response : " + connection.getResponseCode() + " / " + connection.getResponseMessage());
				return null;
			}

			is = connection.getInputStream();

			String result = StreamExtra.readAllString(connection.getInputStream());

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early return for a non-200 status, closing the
			// input stream and disconnecting.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
		
	}

}
