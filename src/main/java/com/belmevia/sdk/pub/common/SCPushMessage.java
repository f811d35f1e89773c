/*
 * Turns a push notification's Intent extras into a parcelable message object, pulling the sender
 * name out of the message text along the way. createMessage reads the string extras, parses the
 * push type, and fills the base notification fields plus this class's own. The object travels
 * between components as a Parcel, so writeToParcel and readFromParcel must write and read the same
 * fields in the same order.
 */
package com.belmevia.sdk.pub.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.BaseNotification;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCPushMessage extends BaseNotification implements Parcelable {
	
	/**
	 * Rebuilds each instance through the Parcel constructor; newArray only allocates an array of
	 * nulls of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SCPushMessage createFromParcel(Parcel in) {
            return new SCPushMessage(in);
        }
 
        public SCPushMessage[] newArray(int size) {
            return new SCPushMessage[size];
        }
    };
    
    public static SCPushMessage createMessage(Intent intent, SCEventSource source) {
		String message = intent.getStringExtra("msg");
		String uid = intent.getStringExtra("uid");
		String mid = intent.getStringExtra("mid");
		String mt = intent.getStringExtra("mt");
		String pt = intent.getStringExtra("pt");
		String ac = intent.getStringExtra("ac");
		
		Ln.d("fc_tmp", "GcmIntentService.generateMessage()\n\tac:%s\n\tpt:%s\n\tmt:%s\n\tmid:%s\n\tuid:%s\n\tmsg:%s",
				ac, pt, mt, mid, uid, message);
		
		// Stays -1 when "pt" is missing, empty or not an integer.
		int pushType = -1;
		
		if(!StringExtra2.isEmpty(pt)) {
			try {
				// For example, "12" gives 12, while "abc" throws NumberFormatException, which is
				// caught here, so pushType remains -1.
				pushType = Integer.parseInt(pt);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		Ln.d("fc_tmp", "USER_ID: %s", uid);
		
		SCPushMessage result = new SCPushMessage(source);
		result.setMessage(message);
		result.setUid(uid);
		result.SetMid(mid);
		result.setMessageType(mt);
		result.setPushType(pushType);
		result.setActionType(SCMessageActionType.create(ac));
		return result;
    }
    
    /**
     * Starts with an UNSPECIFIED source, then fills every field from the parcel in write order.
     */
    public SCPushMessage(Parcel in) {
    	super(SCEventSource.UNSPECIFIED);
    	readFromParcel(in);  
    }

    public SCPushMessage(SCEventSource source) {
    	super(source);
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields go first, then the four fields of this class; readFromParcel reads them
		// back in exactly this order.
		super.writeToParcel(dest, flags);
		dest.writeInt(_pushType);
		dest.writeString(_sound);
		dest.writeString(_displayMessage);
		dest.writeString(_userName);
	}
	
	@Override
	protected void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		_pushType = source.readInt();
		_sound = source.readString();
		_displayMessage = source.readString();
		_userName = source.readString();
	}

	/**
	 * A message built through createMessage always has this set, to -1 or to the parsed value.
	 */
	private int _pushType = -1;
	private String _sound;
	private String _userName;
	private String _displayMessage;

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("PushType: ")
		.append(_pushType)
		.append("; ")
		.append("Type: ")
		.append(this.getMessageType())
		.append("; ")
		.append("uid: ")
		.append(getUid())
		.append("; ")
		.append("mid: ")
		.append(getMid())
		.append("; ")
		.append("action: ")
		.append(getActionType())
		.append("; ")
		.append("source: ")
		.append(getSource())
		.append("; ")
		.append("Message: ")
		.append(getMessage());
		
		return str.toString();
	}
	
	@Override
	public void setMessage(String message) {
		super.setMessage(message);
		_displayMessage = message;
		// a message of the form "<user>: <text>" is split into user name and display text
		if(!StringExtra2.isEmpty(message)) {
			// The limit of 2 splits only at the first separator, so "user1: a: b" gives user name
			// "user1" and display text "a: b".
			final String[] splitMsg = message.split(": ", 2);
			if(splitMsg.length == 2) {
				_userName = splitMsg[0];
				_displayMessage = splitMsg[1];
			} 
		} 
	}
	
	@Override
	public String getDisplayMessage(){
		return _displayMessage;
	}

	public String getUserName() {
		return _userName;
	}

	public int getPushType() {
		return _pushType;
	}

	public void setPushType(int pushType) {
		this._pushType = pushType;
	}

	public String getSound() {
		return _sound;
	}

	public void setSound(String sound) {
		this._sound = sound;
	}

	
}
