/*
 * Parcelable send object that carries a message and a list of encoded friend strings, and uses a
 * fixed profile icon as its thumbnail.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SCFriendSendObject extends SCBaseRichMessageSendObject implements
		Parcelable {


	public static final Creator<SCFriendSendObject> CREATOR = new Creator<SCFriendSendObject>() {
		
		@Override
		public SCFriendSendObject[] newArray(int size) {
			return new SCFriendSendObject[size];
		}
		
		@Override
		public SCFriendSendObject createFromParcel(Parcel source) {
			return new SCFriendSendObject(source);
		}
	};




	public List<String> encodedFriends = new ArrayList<String>();


	public SCFriendSendObject(Parcel source){
		super(source);
		
		// This read must come after super(source) and in the order writeToParcel writes, so the
		// friend list follows the base fields.
		source.readStringList(encodedFriends);
	}
	
	public SCFriendSendObject( String message, String[] encodedFriends){
		super(2, message, null);
		
		// Arrays.asList wraps the given array as a fixed-size list, so adding to encodedFriends
		// later throws UnsupportedOperationException.
		this.encodedFriends = Arrays.asList(encodedFriends);
	}
	
	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		// Ignores width and height and returns the resource at its decoded size.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sc_profile_grey);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeStringList(encodedFriends);
	}

}
