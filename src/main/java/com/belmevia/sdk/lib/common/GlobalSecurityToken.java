/*
 * Derives an affiliate security token for an email address. It takes the app secret from the
 * current affiliate app, or a fixed default when no app is registered, hashes the email with that
 * secret, and then hashes the email again with the first result.
 */
package com.belmevia.sdk.lib.common;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AffiliateApp;
import com.belmevia.sdk.lib.events2.HashUtils;

public class GlobalSecurityToken 
{
	public static String getToken(String email) {
		Ln.d("fc_tmp", "GlobalSecurityToken.getToken() - email: %s", email);
		
		String token = null;
		// A null or empty email returns null before the affiliate manager is consulted.
		if (StringExtra.isNullOrEmpty(email)) {
			return null;
		}
		
		String pass = null;
		
		AffiliateApp app = AffiliateManager.instance().getAffiliateApp();
		if (app != null) {
			pass = app.getAppSecret();
			// A registered app without a secret throws rather than falling back to the default.
			if (pass == null) {
				throw new IllegalStateException("AffiliateApp is not correctly initialized: Secret is null!");
			}
		}
		else {
			pass = "YOUR_DEFAULT_APP_SECRET";
		}
		Ln.d("fc_tmp", "GlobalSecurityToken.getToken() - email: %s", email);
		
		String hash = HashUtils.affiliateHash(email, pass, app); 
		token = HashUtils.affiliateHashDefault(email, hash, app);
		
		return token;
	}
}
