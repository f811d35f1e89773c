package com.belmevia.sdk.pub.gui.html;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Web view for the SDK's HTML5 pages (JavaScript and DOM storage on); page loads show in the
 * activity's progress bar and links stay inside the view. getLayout() is the view to show.
 */
public class SCHTML5WebView extends WebView {
	private final FrameLayout _layout;

	public SCHTML5WebView(final Activity activity) {
		super(activity);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Window progress runs from 0 to 10000.
				activity.setProgress(newProgress * 100);
			}
		});
		_layout = new FrameLayout(activity);
		_layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getLayout() {
		return _layout;
	}
}
