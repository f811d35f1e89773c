/*
 * Represents a sum of money as an integer amount, a currency and a scale factor. The real value is
 * amount times factor. Constructors either copy the currency and factor from another amount or
 * take them directly. The formatting methods scale the amount and render it with a configurable
 * decimal pattern, placing the currency symbol by currency. Each constructor logs the values it
 * ended up with.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.aidl.IMoneyAmount;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.C2callConfig;

import java.text.DecimalFormat;

public class SCMoneyAmount extends IMoneyAmount.Stub
{	
	private static final String __decimalPattern = "#0.00";

	private SCCurrency _currency;
	private int _amount;
	/**
	 * Stays 1.0 unless a constructor or setScaleFactor sets it, so the two-argument constructor
	 * treats the amount as already in whole units.
	 */
	private double _scaleFactor = 1.0;
	
	public static final double DEFAULT_SCALE_FACTOR = 0.0001;

	/**
	 * Takes only the currency and factor from source; source must not be null.
	 */
	public SCMoneyAmount(int amount, SCMoneyAmount source){
		this._amount = amount;
		this._currency = source._currency;
		this._scaleFactor = source._scaleFactor;
		Ln.d("fc_tmp", "SCMoneyAmount.<init>1() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor );

	}
	
	public SCMoneyAmount(int amount, SCCurrency currency){
		setCurrency(currency);
		setAmount(amount);

		Ln.d("fc_tmp", "SCMoneyAmount.<init>4() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor );
	}
	
	public SCMoneyAmount(int amount, double scaleFactor, SCCurrency currency){
		setCurrency(currency);
		setAmount(amount);
		setScaleFactor(scaleFactor);

		Ln.d("fc_tmp", "SCMoneyAmount.<init>2() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor );

	}

	public SCMoneyAmount(double amount, int decimals, double scaleFactor, SCCurrency currency){
		double pow = Math.pow(10d, decimals);
		// Converts a decimal amount to integer units: amount 2.5 with decimals 2 gives 2.5 × 100 =
		// 250. Math.round, followed by the int cast, limits the result to the int range.
		int am = (int)Math.round(amount * pow);
		
		setCurrency(currency);
		setAmount(am);
		setScaleFactor(scaleFactor);

		Ln.d("fc_tmp", "SCMoneyAmount.<init>3() - amount: %d, currency: %s, scaleFactor: %f", _amount, _currency, _scaleFactor );
	}
	
	public static String getDecimalPattern(){
		// A configured pattern takes precedence; an empty or missing one falls back to "#0.00".
		String pattern = C2callConfig.getString(R.string.sc_default_credit_decimal_pattern);
		if(StringExtra2.isEmpty(pattern)){
			pattern = __decimalPattern;
		}
		return pattern;
	}
	
	public void setCurrency(SCCurrency currency){
		this._currency = currency;
	}
	
	public SCCurrency getCurrency(){
		return this._currency;
	}
	
	public void setAmount(int amount){
		this._amount = amount;
	}
	
	public int getAmount(){
		return this._amount;
	}
	
	public double getScaledAmount(){
		return _scaleFactor * _amount;
	}
	
	public double getScaleFactor() {
		return _scaleFactor;
	}

	public void setScaleFactor(double scaleFactor) {
		this._scaleFactor = scaleFactor;
	}

	public String getAmountString(){
		return getAmountString(getDecimalPattern());
	}

	public String getAmountString(String pattern){
		DecimalFormat f = new DecimalFormat(pattern);
		// Formats the scaled value: amount 250 with factor 0.01 and pattern "#0.00" gives "2.50".
		return f.format(_amount * _scaleFactor);
	}
	
	public String toCompactString(){
		return toCompactString(getDecimalPattern());
	}
	
	public String toCompactString(String pattern){
		String result = null;
		// Switching on a null currency throws NullPointerException, so the currency must be set
		// before formatting.
		switch(_currency){
		case Euro:
			// Euro puts the symbol after the number, as in "2.50 €". Every other currency puts it
			// before.
			result = getAmountString(pattern) + " " + _currency.toSymbol();
			break;
		default:
			result = _currency.toSymbol() + " " + getAmountString(pattern);
			break;
		}
		return result;
	}
	
	public String toString(String pattern){
		// Uses the currency's own toString, not its symbol, after the number.
		return getAmountString(pattern) + " " + _currency.toString();
	}
	
	@Override
	public String toString(){
		return toString(getDecimalPattern());
	}
}
