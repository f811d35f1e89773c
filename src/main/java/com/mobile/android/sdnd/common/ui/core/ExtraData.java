package com.mobile.android.sdnd.common.ui.core;

public class ExtraData {
	
	/**
	 * Defines intent extras for Login activity
	 */
	public static class Login {
		/**
		 * Optional: class to pass to the Intent passed to startActivity once the login completed successfully
		 */
		public static final String MAIN_ACTIVITY = "com.mobile.android.sdnd.LOGIN.MAINACTIVITY";
	}
	
	/**
	 * Defines intent extras for FullScreenImage activity
	 */
	public static class FullScreenImage {
		/**
		 * Path of the image to display.
		 */
		public static final String IMAGE_PATH = "com.mobile.android.sdnd.FULLSCREENIMAGE.PATH";		
	}
	
	
}
