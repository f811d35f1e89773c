package com.belmevia.sdk.thirdparty.amazon;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.contact2.StringExtra2;

public enum AwsBucket implements Parcelable {
	Image("image", "com.belmevia.friendcaller.message.images", null),
	UserImage("userimage", "com.belmevia.friendcaller.userimages", null),
	Video("video", "com.belmevia.friendcaller.message.videos", null),
	Audio("audio", "com.belmevia.friendcaller.message.audio", null),
	/**
	 * Vcard and File share one bucket name. Only Vcard carries a file prefix.
	 */
	Vcard("vcard", "com.belmevia.friendcaller.message.files", "vcard"),
	File("file", "com.belmevia.friendcaller.message.files", null);
	
	private static AwsBucket __default = Image;
	public static AwsBucket createFromKey(String key){
		AwsBucket res = null;
		if(StringExtra2.isEmpty(key) == false){
			final int index = key.indexOf("://");
			if(index < 0)
				res = __default;
			else
				res = create(key.substring(0, index));
		}
		return res;
	}
		
	/**
	 * Matching on the type string is exact and case-sensitive. The first match wins, and null or
	 * no match falls back to Image.
	 */
	public static AwsBucket create(String bucketType){
		if(bucketType != null){
			for(AwsBucket b : AwsBucket.values()){
				if(b._type.equals(bucketType))
					return b;
			}
			return __default;
		}
		return __default;
	}
	
	public static final Parcelable.Creator<AwsBucket> CREATOR = new Creator<AwsBucket>() {
		@Override
		public AwsBucket[] newArray(int size) {
			return new AwsBucket[size];
		}
		
		@Override
		public AwsBucket createFromParcel(Parcel parcel) {
			// Reads back the ordinal written by writeToParcel, so reordering the constants breaks
			// parcels created with the old order.
			return AwsBucket.values()[parcel.readInt()];
		}
	};
	
	private String _filePrefix;

	private String _type;
	private String _name;
	
	private AwsBucket(String type, String name, String filePrefix){
		_type = type;
		_name = name;
		_filePrefix = filePrefix;
	}
	
	public String getFilePrefix(){
		return _filePrefix;
	}
	
	public String getBucketType(){
		return _type;
	}

	public String getBucketName(){
		return _name;
	}
		
	@Override
	public int describeContents() { return 0;}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.ordinal());
	}
}
