/*
 * Builds Bundles of post parameters from string resources, caller text and location data, and
 * reads string fields from JSON objects. Each public bundle method gathers whichever of name,
 * caption, message, description, link and picture it has and passes them to getFeedBundle, which
 * leaves out any null value. The JSON helpers return null instead of throwing when the object is
 * null or the key is missing.
 */
package com.belmevia.sdk.thirdparty.fbconnect;

import android.content.Context;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.AddressUtils;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;

import org.json.JSONException;
import org.json.JSONObject;

public class FBExtra {

	/**
	 * Uses the default invite text resource as the message; every other field comes from the
	 * overload below.
	 */
	static public Bundle getDefaultInviteBundle(Context ctx) {
		String message = ctx.getString(R.string.sc_fb_invite_default_text);
		return getDefaultInviteBundle(ctx, message);
	}

	static public Bundle getDefaultInviteBundle(Context ctx, String message) {
		String name = ctx.getString(R.string.sc_fb_invite_label_name);
		String caption = ctx.getString(R.string.sc_fb_invite_label_caption);
		String desc = ctx.getString(R.string.sc_fb_invite_description);
		String link = ctx.getString(R.string.sc_fb_invite_link_url);
		String picture = ctx.getString(R.string.sc_fb_invite_picture_url);
		return getFeedBundle(ctx, name, caption, message, desc, link, picture);
	}

	static public Bundle getMessageBundle(Context ctx, String message) {
		return getFeedBundle(ctx, null, null, message, null, null, null);
	}

	/**
	 * The picture is a map image URL sized by width and height, and the link is a maps URL for the
	 * same address; name, caption and description stay absent.
	 */
	static public Bundle getLocationBundle(Context ctx, String message, String address, int width, int height) {
		String picture = GooglePlaces.getLocationBitmapUrl(address, width, height);
		String link = AddressUtils.toMapsUrl(address);
		Ln.d("fc_fb", "FbExtra.getLocationBundle() - %s / %s", picture, link);
		return getFeedBundle(ctx, null, null, message, null, link, picture);
	}

	static public Bundle getDefaultShareCallMeBundle(Context ctx, String escapedRequest){
		String message = ctx.getString(R.string.sc_share_fb_callme_text);
		return getDefaultShareCallMeBundle(ctx, message, escapedRequest); 
	}
	
	static public Bundle getDefaultShareCallMeBundle(Context ctx, String message, String escapedRequest){
		String name = ctx.getString(R.string.sc_share_fb_callme_name);
		String caption = ctx.getString(R.string.sc_share_fb_calme_caption);
		String picture = ctx.getString(R.string.sc_share_fb_callme_picture_url);
		// An empty description is still added to the bundle, because getFeedBundle skips only null
		// values.
		String description = "";
		return getFeedBundle(ctx, name, caption, message, description, escapedRequest,
			picture);
	}
	
	/**
	 * Each argument is stored under its own key only when it is non-null, so getMessageBundle(ctx,
	 * "hi") yields a bundle holding just "message".
	 */
	static public Bundle getFeedBundle(Context ctx, String name, String caption,
			String message, String desc, String link, String picture) {
		Bundle postParams = new Bundle();
		if (name != null)
			postParams.putString("name", name);
		if (caption != null)
			postParams.putString("caption", caption);
		if (message != null)
			postParams.putString("message", message);
		if (desc != null)
			postParams.putString("description", desc);
		if (link != null)
			postParams.putString("link", link);
		if (picture != null)
			postParams.putString("picture", picture);

		return postParams;
	}

	/**
	 * Returns null when obj is null or when getString throws, for example on a missing key:
	 * {"id":"7"} gives "7" for "id" but null for "name".
	 */
	static public String getField(JSONObject obj, String key) {
		try {
			return obj != null ? obj.getString(key) : null;
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return null;
	}

	static public String getId(JSONObject obj) {
		return getField(obj, "id");
	}

	static public String getName(JSONObject obj) {
		return getField(obj, "name");
	}
}
