/*
 * Parses a friend URI into userid, email, name and fbid fields, and turns those fields into a
 * display name or a friend record.
 */
package com.belmevia.sdk.pub.richmessage;

import android.net.Uri;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.Out;

public class SCFriendStruct{
	public String userid; 
	public String email;
	public String name;
	public String fbid;
	
	public static SCFriendStruct create(String uri, Out<Uri> outUri){
		
		SCFriendStruct fs = null;
		
		if(uri != null){
			try{
				Uri friendUri = Uri.parse(uri);
				
				if(outUri != null)
					outUri.value = friendUri;
				
				if(friendUri != null){
					fs = new SCFriendStruct();
					fs.email = friendUri.getQueryParameter("email");
					fs.name = friendUri.getQueryParameter("name");
					fs.fbid = friendUri.getQueryParameter("fbid");
					fs.userid = friendUri.getHost();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
		

		return fs;
	}
	
	/**
	 * Falls back from name to email to userid, skipping null or empty values.
	 */
	public String getDisplayName(){
		String dn = this.name;
		
		if(StringExtra.isNullOrEmpty(dn))
			dn = this.email;

		if(StringExtra.isNullOrEmpty(dn))
			dn = this.userid;
		
		return dn;
	}
	
	
	public SCFriendData toFriend(){
		SCFriendData friend = new SCFriendData(userid);
		
		friend.setEmail(email);
		friend.setFirstname(name);
		friend.setUserType(0);
		
		
		return friend;
	}
	


	@Override
	public String toString() {
		return "FriendStruct [userid=" + userid + ", email=" + email
				+ ", name=" + name + ", fbid=" + fbid + "]";
	}
	
	
}
