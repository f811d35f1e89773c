/*
 * Finds the country and area of a '+'-prefixed phone number. locate calls extractCountry, which
 * picks the shortest registered country code after the '+'. It then calls extractArea, which asks
 * the CountryProvider for area prefixes after that code, either inline or on an AreaLookupThread
 * that reports to an AreaExtractListener. Before the area lookup, locate may stop a running
 * country deserialization and block until deserializationLock is notified. A static shared
 * instance uses CountryCache.
 */
package com.belmevia.sdk.lib.phonenumber;

import android.content.Context;
import android.os.Process;

import com.belmevia.sdk.lib.country2.CountryCache;
import com.belmevia.sdk.lib.country2.CountryProvider;
import com.belmevia.sdk.lib.country2.CountryRegistry;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

public class PhoneNumberLocator {

	private SCCountry lastCountry = null;
	private CountryProvider countryDataSource;
	private static PhoneNumberLocator instance = new PhoneNumberLocator(CountryCache.getInstance());
    private static Object instanceLock = new Object();
    private static long lastDeserialization = -1;
    private static Object deserializationLock = new Object();

    public PhoneNumberLocator(CountryProvider countryDataSource) {
        assert countryDataSource != null;
        this.countryDataSource = countryDataSource;
    }

    public static PhoneNumberLocator getInstance() {
        synchronized(instanceLock) {
            return instance;
        }
    }

    public SCCountry getLastCountry() {
		return lastCountry;
	}

    /**
     * Synchronized on this instance, so only one caller at a time issues the stop request and then
     * blocks in waitForDeserialization.
     */
    private synchronized void notifyDeserialized() {

        if ( countryDataSource != null && SCCountry.isDeserializationRunning()) {
            countryDataSource.stopDeserialization(deserializationLock);
            waitForDeserialization();
        }
    }

    public void waitForDeserialization() {
        synchronized(deserializationLock) {
            // The running flag is checked while the lock is held, and wait releases the lock until
            // another thread notifies deserializationLock; an interrupt is printed and the method
            // returns.
            if(SCCountry.isDeserializationRunning()) {
                try {
                    deserializationLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public SCPhoneNumberLocation locate(Context context, String number) {
        return locate(context, number, (AreaExtractListener)null);
    }

	public SCPhoneNumberLocation locate(Context context, String number, AreaExtractListener listener)
	{
		SCPhoneNumberLocation location = new SCPhoneNumberLocation();
		// Numbers without a leading '+' give null. A '+' number with no known code gives an empty
		// location. With a listener, the area reaches only the callback and never the returned
		// location. No area is looked up while deserialization is still running.
		if( !isInternational(number)) {
			location = null;
		} 
		else {
            Out<Integer> index = new Out<Integer>();
			
			SCCountry country = extractCountry(context, number, index);
			if(country != null)
			{
				// For code 1, a repeated '1' is skipped: "+11234" matches code 1 with index 2,
				// which moves to 3, so the area lookup starts at "234".
				if(country.getCode() == 1 && index.value < number.length() && number.charAt(index.value) == '1')
				{
					index.value++;
				}
				 
				location.country = country;
				lastCountry = country;
				
				// If the found code differs from the code of the last deserialization, a running
				// deserialization is stopped and awaited.
				if(location.country.getCode() != SCCountry.getLastDesrialization()) {
					notifyDeserialized();
				}

				if(!SCCountry.isDeserializationRunning()) {
				    if(listener == null) {
				        location.area = extractArea(context, number, index.value, country);
				    }
				    else {
				        extractAreaAsync(context, number, index.value, country, listener);
				    }
				}
			}
		}
		return location;		
	}

    private void extractAreaAsync(Context context, String number, int index, SCCountry country, AreaExtractListener listener) {
        new AreaLookupThread(context, number, index,  country, listener).start();
    }

    public SCArea extractArea(Context context, String number, int offset, SCCountry country) {
        SCArea area = null;
        // Integer.parseInt drops leading zeros, so "020" and "20" query the same prefix, and nine
        // digits always fit in an int. An offset equal to the length runs no loop and returns
        // null.
        if(country != null && offset <= number.length()) {
            if(offset == number.length()) {
                countryDataSource.getCountryByCode(context, country.getCode());
            }
            // Tries prefixes of up to nine digits after the country code; the longest known area wins.
            for(int i = offset; i < number.length() && i <= offset + 8; i++) {
                int prefix = Integer.parseInt(number.substring(offset, i + 1));
                SCArea resultArea = countryDataSource.getArea(context, country.getCode(), prefix);
                area = resultArea == null ? area : resultArea;
            }
        }
        return area;
    }
	
	public SCCountry extractCountry(Context context, String phoneNumber, Out<Integer> index)
	{
		if(isInternational(phoneNumber)) {
			// Tries "+4", "+44", "+442" and so on up to four digits and returns the first
			// registered code, so shorter codes win. index is set just past that code, e.g. 3 for
			// a two-digit code. A non-digit among those characters makes parseInt throw
			// NumberFormatException.
			for(int i = 1; i < phoneNumber.length(); i++) {
				if(i > 4) {
					return null;
				}
				int countryCode = Integer.parseInt(phoneNumber.substring(1, i + 1));
				SCCountry country = CountryRegistry.getInstance().getCountryByCode(context, countryCode);
				if(country != null)
				{
					if(index != null)
						index.value = i + 1;
					return country;
				}
			}			
		}
		return null;		
	}
	
	private boolean isInternational(String phoneNumber) {
		return phoneNumber != null && phoneNumber.startsWith("+");
	}

    public CountryProvider getCountryDataSource() {
        return countryDataSource;
    }

    /**
     * Called on the AreaLookupThread, not on the thread that called locate, and area may be null.
     */
    public static interface AreaExtractListener {
        public void onExtractAreaFinished(String number, SCArea area);
    }

    private class AreaLookupThread extends Thread {

        private Context context;
        private String number;
        private int index;
        private SCCountry country;
        private AreaExtractListener listener;

        public AreaLookupThread(Context context, String number, int index, SCCountry country, AreaExtractListener listener) {
            this.context = context;
            this.number = number;
            this.index = index;
            this.country = country;
            this.listener = listener;
        }

        @Override
        public void run() {
            Process.setThreadPriority(1);
            SCArea area = extractArea(context, number, index, country);
            if(listener != null) {
                listener.onExtractAreaFinished(number, area);
            }
        }
    }
}
