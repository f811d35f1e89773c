/*
 * Shows a web page in an HTML5 web view, with the progress window feature turned on. On creation
 * it takes the service session id, and with no session it only logs an error and never sets a
 * content view. Otherwise it loads the URL from the intent, or builds one from the session key and
 * the default locale. On recreation it restores the web view's state instead of reloading.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.config.AppConfig;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.gui.html.SCHTML5WebView;

import java.util.Locale;

public class SCDIDActivity extends Activity {
	private SCHTML5WebView _webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setTitle(getString(R.string.sc_order_did_title));
		initWebView();
		final String sessionId = C2CallServiceMediator.getInstance().getSessionId();
		if(StringExtra2.isEmpty(sessionId)) {
			Ln.e("fc_error", "onManageDidClicked() - sessionId is invalid: %s", sessionId);
		}
		else {
			String url = getIntent().getStringExtra("com.belmevia.sdk.data_url");
			if(StringExtra2.isEmpty(url)) {
				url = String.format(
	                AppConfig.useTestServer ? 
	                        "https://test.sdk-host.example/didmobile/index.html?fc_sessionkey=%s&locale=%s" 
	                        : "https://www.sdk-host.example/didmobile/index.html?fc_sessionkey=%s&locale=%s", 
	                        sessionId,
	                        Locale.getDefault().toString()
				        );
			}
			// log without the query, which may carry the session key
			Ln.d("fc_tmp", "Loading url: %s", url.split("\\?", 2)[0]);
			// On recreation the saved web view state is restored later in onRestoreInstanceState,
			// so the page is loaded only on a fresh start.
			if(savedInstanceState == null) {				
			    _webview.loadUrl(url);
			}
	        setContentView(_webview.getLayout());
		}
	}

	private void initWebView() {
        _webview =  new SCHTML5WebView(this);		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the web view's state so that onRestoreInstanceState can bring the page back.
		_webview.saveState(outState);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_webview.restoreState(savedInstanceState);
	}

	
	
	
	

}
