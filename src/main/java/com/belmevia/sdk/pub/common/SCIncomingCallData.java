/*
 * Carries the caller id, call id and video flag of an incoming call across process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * or the values land in the wrong fields.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SCIncomingCallData implements Parcelable
{
    public String callerId;
    public String sipCallId;
    public boolean isVideoCall;
    
    /**
     * Used by the Android framework to rebuild instances and arrays read from a Parcel.
     */
    public static final Creator<SCIncomingCallData> CREATOR = new Parcelable.Creator<SCIncomingCallData>()
    {
        public SCIncomingCallData createFromParcel(Parcel in)
        {
            return new SCIncomingCallData(in);
        }

        public SCIncomingCallData[] newArray(int size)
        {
            return new SCIncomingCallData[size];
        }
    };
    
    public SCIncomingCallData(){}
    
    /**
     * Reads in the order writeToParcel writes: caller id, call id, then the flag.
     */
    public SCIncomingCallData(Parcel in)
	{
	    callerId = in.readString();
	    sipCallId = in.readString();
	    // The boolean travels as an int: any non-zero value reads back as true.
	    isVideoCall = in.readInt() != 0;
	}
	
	@Override
	public int describeContents()
	{
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    dest.writeString(callerId);
	    dest.writeString(sipCallId);
	    // Written as 1 or 0 because the flag is stored as an int on the parcel.
	    dest.writeInt(isVideoCall ? 1 : 0);
	}
	
	@Override
	public String toString()
	{
	    StringBuilder builder = new StringBuilder();
	    builder.append("SCIncomingCallData{");
	    builder.append("callerId='");
	    builder.append(callerId);
	    builder.append("'");
	    builder.append(", isVideoCall=");
	    builder.append(isVideoCall);
	    builder.append(", sipCallId='");
	    builder.append(sipCallId);
	    builder.append("'");
	    builder.append("}");
	    return builder.toString();
	}
}
