/*
 * Caches the affiliate record fetched from the service mediator in one shared instance and answers
 * questions about it. refresh or setAffiliate must run first; until then every getter returns null
 * or false. App-level lookups such as secret, id, ad spaces, ad networks and features all read the
 * first affiliate app only. Account checks compare numeric levels and, for features, also consult
 * a whitelist. Ad network ids, secrets and parameters fall back to caller-supplied defaults when
 * absent.
 */
package com.belmevia.sdk.core.management.affiliate;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.ads.AdNetworkType;
import com.belmevia.sdk.core.management.ads.AdSpaceId;
import com.belmevia.sdk.core.management.affiliate.data.AccountType;
import com.belmevia.sdk.core.management.affiliate.data.AdNetwork;
import com.belmevia.sdk.core.management.affiliate.data.AdSpace;
import com.belmevia.sdk.core.management.affiliate.data.AffiliateApp;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.core.management.affiliate.data.C2CallAffiliate;
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeature;
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeatureWhitelist;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;

public final class AffiliateManager {

	private final static AffiliateManager __instance= new AffiliateManager();
	
	/**
	 * Null until refresh or setAffiliate stores a value; every lookup below reads this field.
	 */
	private C2CallAffiliate _affiliate;
	public static AffiliateManager instance() {
		return __instance;
	}
	
	/**
	 * Returns true only when a non-null affiliate was stored and the secret step finished. If the
	 * mediator call throws, the field keeps its previous value. If addSecretToApp throws, the new
	 * value stays stored but false is returned.
	 */
	public boolean refresh() {
		Ln.d("fc_tmp", "AffiliateManager.refresh()");
		boolean ret = true;
		try {
			
			_affiliate = C2CallServiceMediator.getInstance().getAffiliate();
			Ln.d("fc_tmp", "AffiliateManager.refresh() - affiliate: %s", _affiliate);
			// Runs right after the fetch so callers of getAppSecret see the SDK credential secret
			// when the server sent none.
			this.addSecretToApp();
			ret = _affiliate != null;
		} catch (Exception e) {
			e.printStackTrace();
			Ln.d("fc_tmp", "AffiliateManager.refresh() - failed");

			ret = false;
		}
		return ret;
	}
	
	
	/**
	 * Adds the affiliate id and the application id to the userId (<userid>@<affiliateId>.<applicationId>),
	 * so that the Ad Network can identify some additional information regarding the user.
	 * 
	 * @param userId
	 * @return an Id which is passed to the ad network library for ad requests.
	 */
	public String getUserIdForAdnetworks(String userId) { 
		try {
			String affiliateId = getAffiliateId();
			String applicationId = getAppId();
			if(!StringExtra2.isAnyEmpty(affiliateId, applicationId)) {
				userId = String.format("%s@%s.%s", userId, affiliateId, applicationId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId; 
	}
	
	
	private void addSecretToApp() {
		AffiliateApp app = this.getAffiliateApp();
		if(app == null)
			return;
		
		// Only an empty secret is replaced; a secret already on the app is kept.
		if(StringExtra2.isEmpty(app.getAppSecret())) {
			app.setAppSecret(C2CallSdk.instance().getAffiliateCredentials().getSecret());
		}
	}
	
	
	
	public AdSpace getAdSpace(AdSpaceId adSpaceId) {
		AffiliateApp app = getAffiliateApp();
		return app != null ? app.getAdSpace(adSpaceId) : null;
	}
	
	public C2CallAffiliate getAffiliate() { return _affiliate; }
	
	/**
	 * Returns null when there is no affiliate or its app list is null or empty. Otherwise only the
	 * first app is used.
	 */
	public AffiliateApp getAffiliateApp() {
		if(_affiliate == null || _affiliate.getAffiliateApps() == null ||
				_affiliate.getAffiliateApps().isEmpty()) {
			return null;
		}
		else {
			return _affiliate.getAffiliateApps().get(0);
		}
	}
	
	public String getAppSecret() {
		AffiliateApp app = getAffiliateApp();
		return app != null ? app.getAppSecret() : null;
	}
	
	public String getAppId() {
		AffiliateApp app = getAffiliateApp();
		return app != null ? app.getAppIdentifier() : null;
	}
	
	public String getAffiliateId() {
		return _affiliate != null ? _affiliate.getAffiliateId() : null;
	}
	
	public void setAffiliate(C2CallAffiliate affiliate) {_affiliate = affiliate; }

	
	public boolean usesFeature(AppUse event) {
		AffiliateApp app = getAffiliateApp();
		
		// False when there is no affiliate app, so every feature reads as unused before refresh.
		return app != null && app.usesFeature(event);
	}

	/**
	 * Ensures, that the current affiliate app uses the passed feature.
	 * Logs a warning if it does not.
	 * 
	 * @param event
	 * @return whether the feature is used
	 */
	public boolean ensureFeature(AppUse event) {
		boolean ret = false;
		if(!usesFeature(event)) {
			Ln.w("fc_affiliate", "* * * Warning: Feature %s not supported by affiliate!",  event);
		}
		else {
			ret = true;
		}
		return ret;
	}
	
	
	public boolean ensureAccountLevel(AccountType accountType, C2CallFeature feature) {
		Ln.d("fc_tmp", "AffiliateManager.ensureAccountLevel() - type: %s, feature: %s", accountType, feature);

		boolean ret = false;
		
		// The level check comes first, then the whitelist for this affiliate's id. Each failure
		// logs its own warning, and true needs both checks to pass.
		if(!hasAccountLevel(accountType)) {
			Ln.w("fc_affiliate", "* * * Warning: Feature %s is only supported for account level: %s!",  feature, accountType);
		}
		else if(!C2CallFeatureWhitelist.instance().isWhitelisted(feature, this.getAffiliateId())) {
			Ln.w("fc_affiliate", "* * * Warning: Feature %s is not whitelisted for this affiliate: %s!",  feature, this.getAffiliateId());
		}
		else {
			Ln.d("fc_tmp", "AffiliateManager.ensureAccountLevel() - type: %s, feature: %s -> the feature IS available for this affiliate", accountType, feature);
			ret = true;
		}
		return ret;
	}
	
	public AdNetwork getAdNetwork(AdNetworkType type) {
		
		AdNetwork ret = null;
		
		// Goes through instance(), which is this same object because the class holds one instance.
		AffiliateApp app = AffiliateManager.instance().getAffiliateApp();
		if(app != null) {
			AdNetwork n = app.getAdNetwork(type);
			if(n != null) {
				ret = n;
			}
		}
		return ret;		
	
	}
	
	public boolean isAdNetworIdReady(AdNetworkType type) {
		AdNetwork n = getAdNetwork(type);
		// Ready means the network exists and has a non-empty application id.
		return n != null && !StringExtra2.isEmpty(n.getApplicationId());
	}
	
	public String getAdNetworkId(AdNetworkType type, String defAppId) {
		try {
			AdNetwork n = getAdNetwork(type);
			// When the network is absent, n is null and this call throws. The catch prints the
			// trace and defAppId is returned.
			if(!StringExtra2.isEmpty(n.getApplicationId())) {
				return n.getApplicationId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defAppId;
	}

	public String getAdNetworkParameter(AdNetworkType type, String name, String defValue) {
		try {
			AdNetwork n = getAdNetwork(type);
			// Returns the default directly when the network is absent; an empty parameter value
			// also keeps the default.
			if(n == null)
				return defValue;
			
			String v = n.getParameter(name);
			if(!StringExtra2.isEmpty(v)) {
				defValue = v;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue;
	}
	
	
	public AccountType getAccountType() {
		AccountType ret = null;
		try {
			// Converts the affiliate's account type string through AccountType.create. Any
			// exception leaves null, which makes every level check fail.
			ret = _affiliate != null ? AccountType.create(_affiliate.getAccountType()) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean hasAccountLevel(AccountType level) { 
		// A null level is treated as level 0.
		return hasAccountLevel(level != null ? level.level() : 0); 
	}
	
	public boolean hasAccountLevel(int level) {
		AccountType current = getAccountType();
		// Fails when no account type is known. Otherwise a current level equal to or above the
		// requested one passes, since the comparison is >=.
		return current != null && current.level() >= level;
	}
	
	public boolean isPro() {
		return hasAccountLevel(AccountType.AT_PRO);
	}
	
	public boolean isEnterprise() {
		return hasAccountLevel(AccountType.AT_ENTERPRISE);
	}
	
	public String getAdNetworkSecret(AdNetworkType type, String defAppId) {
		try {
			AdNetwork n = getAdNetwork(type);
			// Returns the network's secret when it is non-empty, otherwise defAppId. A missing
			// network throws here and is caught, so defAppId is returned.
			if(!StringExtra2.isEmpty(n.getSecret())) {
				defAppId = n.getSecret();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defAppId;
	}
}
