/*
 * Stand-in for the legacy Facebook Android SDK's Util: parses a Graph API JSON reply.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * The reply as a JSON object; an {"error": {...}} reply throws FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if ("false".equals(response)) {
			throw new FacebookError("request failed");
		}
		if ("true".equals(response)) {
			response = "{\"value\": true}";
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
		}
		return json;
	}
}
