/*
 * Carries the values for a billing check: sku, order id, purchase token as receipt, service
 * account email, the Base64 key text, and a token derived from the user's email. It can cross
 * process boundaries both as an IBillingReceipt binder stub and as a Parcelable, and the Parcel
 * constructor restores the token as written instead of computing it again.
 */
package com.belmevia.sdk.pub.billing.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.events2.HashUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;

public class SCBillingReceipt extends IBillingReceipt.Stub implements Parcelable{
	
	/**
	 * Null until updateToken succeeds.
	 */
	public String token;
	public String sku;
	public String serviceEmail;
	public String orderid;
	public String receipt;
	public String prvkey;
	
	/**
	 * The token is derived at construction, so orderid is assigned before updateToken runs.
	 */
	public SCBillingReceipt(String serviceEmail, String sku, String orderid, String receipt, String prvkey) {	
		this.orderid = orderid;
		this.prvkey = prvkey;
		this.receipt = receipt;
		this.serviceEmail = serviceEmail;
		this.sku = sku;	
		updateToken();
	}
	/**
	 * Leaves every field null; callers fill the fields and then call updateToken, as
	 * getBillingReceipt does.
	 */
	public SCBillingReceipt() {
		
	}
	public boolean updateToken() {
		SCProfile profile = SCProfileHandler.instance().getProfile();
		if(profile == null) {
			Ln.e("error", "SCBillingReceipt.updateToken() - profile is null!");
			return false;
		}		
		String email = profile.getEmail();
		if(StringExtra2.isEmpty(email)) {
			Ln.e("error", "SCBillingReceipt.updateToken() - profile's email address is empty!");
			return false;
		}		
		if(AffiliateManager.instance().getAffiliateApp() == null) {
			Ln.e("error", "SCBillingReceipt.updateToken() - AffiliateApp is null!");
			
			return false;			
		}
		token = HashUtils.affiliateHashDefault(email, String.format("%s:%s", email, orderid), AffiliateManager.instance().getAffiliateApp());	
		return true;
	}
	@Override
	public String toString() {
		return "SCBillingReceipt{" +
				"sku='" + sku + '\'' +
				", serviceEmail='" + serviceEmail + '\'' +
				", orderid='" + orderid + '\'' +
				", token='" + token + '\'' +
				", receipt='" + receipt + '\'' +
				", prvkey='" + prvkey + '\'' +
				'}' + " " + super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, or fields would be read into the
	 * wrong members.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(token);
		dest.writeString(sku);
		dest.writeString(serviceEmail);
		dest.writeString(orderid);
		dest.writeString(receipt);
		dest.writeString(prvkey);
	}

	public static final Parcelable.Creator<SCBillingReceipt> CREATOR = new Parcelable.Creator<SCBillingReceipt>() {
		public SCBillingReceipt createFromParcel(Parcel in) {
			return new SCBillingReceipt(in);
		}

		public SCBillingReceipt[] newArray(int size) {
			return new SCBillingReceipt[size];
		}
	};


	private SCBillingReceipt(Parcel in) {		
		token = in.readString();
		sku = in.readString();
		serviceEmail = in.readString();
		orderid = in.readString();
		receipt = in.readString();
		prvkey = in.readString();
	}

}
