/*
 * Parses one product listing from the JSON text the billing service returns and exposes its fields
 * through getters, keeping the raw JSON for toString.
 */
package com.belmevia.sdk.pub.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String mItemType;
    String mSku;
    String mType;
    String mPrice;
    String mTitle;
    String mDescription;
    Integer mPriceAmountMicros;
    String mCurrency;
    String mJson;

    /**
     * Treats the listing as an in-app product.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
    	this("inapp", jsonSkuDetails);
    }
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Malformed JSON throws JSONException; missing keys do not, since optString gives an empty
        // string and optInt gives 0.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");

        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        
        // Price in millionths of the currency unit, e.g. 990000 for 0.99.
        mPriceAmountMicros = o.optInt("price_amount_micros");
        mCurrency = o.optString("price_currency_code");
    }
    
    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getCurrency(){ return mCurrency; }
    public Integer getPriceAmountMicros(){ return mPriceAmountMicros; }


    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
