/*
 * Splits a millisecond count into hours, minutes, seconds and milliseconds once in the
 * constructor, then formats them as zero-padded clock text.
 */
package com.belmevia.sdk.lib.time;

public class Duration {
	
	public Duration(long time) {
		// A negative time leaves every field at 0. For 3723045 ms: 1 hour with 123045 left, 2
		// minutes with 3045 left, 3 seconds and 45 ms.
		if(time >= 0) {			
			long millis = time;
			hours = millis / (60 * 60 * 1000);
			millis %= (60 * 60 * 1000);
			
			minutes = millis / (60 * 1000);
			millis %= (60 * 1000);
			
			seconds = millis / 1000;
			millis %= 1000;

			this.millis = millis;			
		}
	}
	@Override
	public String toString() {
		// Leaves out the hour field, so 3723045 ms prints 02:03.
		return format(false, false);
	}
	
	public String formatWithMillis(boolean addMillis) {
		return format(true, addMillis);
	}

	public String format(boolean showHours, boolean addMillis) {
		String strHours = hours < 10 ? "0" + hours : hours + "";
		String strMinutes = minutes < 10 ? "0" + minutes : minutes + "";
		String strSeconds = seconds < 10 ? "0" + seconds : seconds + "";
		
		StringBuilder sb = new StringBuilder();
		if(showHours)
			sb.append(strHours).append(":");
		sb.append(strMinutes).append(":").append(strSeconds);
		
		if(addMillis) {
			// Pads to three digits, so 45 becomes 045; with hours shown, the example gives
			// 01:02:03.045.
			String strmillis = millis < 10 ? "00" + millis : millis < 100 ? "0" + millis : millis + "";
			sb.append(".").append(strmillis);
		}
		return sb.toString();
	}

	private long hours;
	private long minutes;
	private long seconds;
	private long millis;
	
}
