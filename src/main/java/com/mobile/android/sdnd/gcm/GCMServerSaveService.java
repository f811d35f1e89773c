/*
 * Posts a device push token to the server at Common.url as a form-encoded request and logs the
 * reply. The request is built in onPreExecute on the calling thread, sent in doInBackground, and
 * the JSON reply is parsed in onPostExecute. The client and post fields are shared across these
 * three stages in that order. Each instance sends one request, since the connection manager is
 * shut down after the first execute.
 */
package com.mobile.android.sdnd.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.mobile.android.sdnd.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GCMServerSaveService  extends AsyncTask<String, Void, String> {

    String regid;
    String pdin;
    String ajaxaction;
    boolean encrypt;

  /**
   * Joins all lines of the stream with their line terminators removed; if reading fails, the text
   * read so far is returned.
   */
  public StringBuilder inputStreamToString(InputStream is) {

      String rLine = "";
      StringBuilder answer = new StringBuilder();

      BufferedReader rd = new BufferedReader(new InputStreamReader(is));

      try {
          while ((rLine = rd.readLine()) != null) {
              answer.append(rLine);
          }
      }

      catch (Exception e) {
          e.printStackTrace();
      }
      return answer;
  }

    public GCMServerSaveService(String regid, String pdin, String ajaxaction){
        this.regid = regid;
        this.pdin = pdin;
        this.ajaxaction = ajaxaction;
        this.encrypt = false;
    }

    /**
     * Same as the three-argument form but lets the caller set encrypt, which the other constructor
     * leaves false.
     */
    public GCMServerSaveService(String regid, String pdin, String ajaxaction, boolean encrypt){
        this.regid = regid;
        this.pdin = pdin;
        this.ajaxaction = ajaxaction;
        this.encrypt = encrypt;
    }

    DefaultHttpClient httpclient;
    HttpPost httppost;
    String jsonResult;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        httpclient = new DefaultHttpClient();
        try {

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

            // Send action
            nameValuePairs.add(new BasicNameValuePair("action", ajaxaction));

            // Send pdin
            nameValuePairs.add(new BasicNameValuePair("pdin", pdin));

            // Send new token to be saved
            nameValuePairs.add(new BasicNameValuePair("dtoken", regid));

            // dataparams is the plain pdin whether or not encrypt is set
            String s = true == this.encrypt ?  pdin : pdin;

            // Send token params
            nameValuePairs.add(new BasicNameValuePair("dataparams", s));


            httppost = new HttpPost(Common.url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        // A network or read failure is only printed, leaving jsonResult null, and that null is
        // what onPostExecute then receives.
        try {
            HttpResponse response = httpclient.execute(httppost);
            jsonResult = inputStreamToString(response.getEntity().getContent()).toString();

            Log.i("GCM Test Activity", "Result received from server " + jsonResult);

        }

        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs whether or not the request succeeded, releasing the connections, so this client
            // cannot be reused afterward.
            httpclient.getConnectionManager().shutdown();
        }
        return jsonResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // Reads the reply's success field as a string; an exception from a null or malformed
            // reply or a missing field is caught below and ignored.
            JSONObject jsonObject = new JSONObject(result);
            String conf = jsonObject.getString("success");
            if (conf.equals("true")){
            }else if (conf.equals("false")){
            }

        } catch (Exception e) {
        }
    }

}
