/*
 * Holds a width and height pair, parses it from and prints it as text like 1280x720, and orders
 * sizes by pixel area so resolutions can be sorted and compared.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SCResolution implements Parcelable, Comparable<SCResolution> {
	/**
	 * Splits on x or X and needs exactly two integer parts: "640X480" gives 640 by 480, while
	 * "1280x720x1", "1280x" (the trailing empty part is dropped, leaving one) or a null or empty
	 * string give null. A non-numeric part throws NumberFormatException, which is caught and
	 * printed, also yielding null.
	 */
	public static SCResolution create(String res){
		SCResolution result = null;
		
		try{
			if(res != null && !res.isEmpty()){
				String[] a = res.split("(?i)x"); //case-insensitive
				if(a.length == 2)
					result = new SCResolution(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	
	public SCResolution(){
		
	}
	
	public SCResolution(int width, int height){
		super();
		
		this.width = width;
		this.height = height;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof SCResolution){
			SCResolution other = (SCResolution) o;
			result = (other.width == width && other.height == height);
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal width and height always give the same hash.
		return 31 * width + height;
	}

	/**
	 * Orders by area and treats null as smaller. Different shapes with the same area compare as 0,
	 * e.g. 1x4 against 2x2, although equals reports them unequal.
	 */
	@Override
	public int compareTo(SCResolution other) {
		if(other == null)
			return 1;
		
		if(this.width == other.width && this.height == other.height)
			return 0;
		
		return (this.width * this.height) - (other.width * other.height);
	}

	public int width;
	public int height;

	@Override
	public String toString() {
		return width + "x" + height;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Height is written before width; the Parcel constructor reads in that same order.
		dest.writeInt(height);
		dest.writeInt(width);
	}
	
	private SCResolution(Parcel in) {
        height = in.readInt();
        width = in.readInt();
    }

    public static final Parcelable.Creator<SCResolution> CREATOR = new Parcelable.Creator<SCResolution>() {
        public SCResolution createFromParcel(Parcel in) {
            return new SCResolution(in);
        }

        public SCResolution[] newArray(int size) {
            return new SCResolution[size];
        }
    };
}
