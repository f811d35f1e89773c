/*
 * Holds one affiliate application's settings as read from XML by the Simple XML framework: title,
 * mode and platform as required attributes, the identifier as a required element, and optional
 * secret, URL and repeated AppUse, AdNetwork and AdSpace entries. The three lookup methods scan
 * those lists in order and return the first match, so when an entry is duplicated only the
 * earliest one counts. Each lookup returns null or false when its list is absent.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import com.belmevia.sdk.core.management.ads.AdNetworkType;
import com.belmevia.sdk.core.management.ads.AdSpaceId;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict=false makes the parser skip XML attributes and elements that have no matching field
 * instead of failing.
 */
@Root(name="AffiliateApp", strict=false)
public class AffiliateApp {

	@Attribute(name="AppTitle", required=true)
	private String _appTitle;
	
	@Attribute(name="AppMode", required=true)
	private String _appMode;
	
	@Attribute(name="AppPlatform", required=true)
	private String _appPlatform;
	
	@Attribute(name="AppDescription", required=false)
	private String _appDescription;
	
	@Attribute(name="AppGcmApiKey", required=false)
	private String _gcmApiKey;

	@Attribute(name="AppUserVisibility", required=false)
	private String _appUserVisibility;

	@Element(name="AppIdentifier", required=true)
	private String _appIdentifier;

	@Element(name="AppSecret", required=false)
	private String _appSecret;

	@Element(name="AppUrl", required=false)
	private String _appUrl;

	/**
	 * inline=true means the entries sit directly under AffiliateApp with no wrapping element;
	 * since these lists are optional, each may stay null when the XML has no such entry.
	 */
	@ElementList(entry="AppUse", inline=true, required=false)
	private List<String> _appUseList;

	@ElementList(entry="AdNetwork", inline=true, required=false)
	private List<AdNetwork> _adNetworks;

	@ElementList(entry="AdSpace", inline=true, required=false)
	private List<AdSpace> _adSpaces;

	public String getAppDescription() {
		return _appDescription;
	}

	public void setAppDescription(String appDescription) {
		this._appDescription = appDescription;
	}

	public String getAppMode() {
		return _appMode;
	}

	public void setAppMode(String appMode) {
		this._appMode = appMode;
	}

	public String getAppPlatform() {
		return _appPlatform;
	}

	public void setAppPlatform(String appPlatform) {
		this._appPlatform = appPlatform;
	}

	public String getAppTitle() {
		return _appTitle;
	}

	public void setAppTitle(String appTitle) {
		this._appTitle = appTitle;
	}

	public String getAppIdentifier() {
		return _appIdentifier;
	}

	public void setAppIdentifier(String appKey) {
		this._appIdentifier = appKey;
	}

	public String getAppSecret() {
		return _appSecret;
	}

	public void setAppSecret(String appSecret) {
		this._appSecret = appSecret;
	}

	public String getAppUrl() {
		return _appUrl;
	}

	public void setAppUrl(String appUrl) {
		this._appUrl = appUrl;
	}

	public List<String> getAppUseList() {
		return _appUseList;
	}

	public void setAppUseList(List<String> appUse) {
		this._appUseList = appUse;
	}

	public List<AdNetwork> getAdNetworks() {
		return _adNetworks;
	}

	public void setAdNetworks(List<AdNetwork> adNetworks) {
		this._adNetworks = adNetworks;
	}

	public List<AdSpace> getAdSpaces() {
		return _adSpaces;
	}

	public void setAdSpaces(List<AdSpace> adSpaces) {
		this._adSpaces = adSpaces;
	}

	/**
	 * Compares adSpaceId.value() with each space's name, so adSpaceId must be non-null; a space
	 * whose name is null simply does not match.
	 */
	public AdSpace getAdSpace(AdSpaceId adSpaceId) {
		if (_adSpaces != null) {
			for (AdSpace a : _adSpaces) {
				if(adSpaceId.value().equals(a.getName())) {
					return a;
				}
			}
		}
		return null;
	}
	
	public AdNetwork getAdNetwork(AdNetworkType adNetType) {
		if (_adNetworks != null) {
			for (AdNetwork a : _adNetworks) {
				// Each provider string is converted on every pass and compared by identity, so a
				// match depends on AdNetworkType.create mapping the provider text to the requested
				// constant.
				if(AdNetworkType.create(a.getProvider()) == adNetType) {
					return a;
				}
			}
		}

		return null;
	}

	public boolean usesFeature(AppUse feature) {
		if(_appUseList != null) {
			for (String uses : _appUseList) {
				// Null entries are skipped, and the comparison uses the enum's text value, so an
				// XML entry USE_SMS matches AppUse.USE_SMS.
				if(uses != null && (uses.equals(feature.value()))){
					return true;
				}
			}
		}
		return false;
	}

	public String getAppUserVisibility() {
		return _appUserVisibility;
	}

	public void setAppUserVisibility(String appUserVisibility) {
		this._appUserVisibility = appUserVisibility;
	}

	public String getGcmApiKey() {
		return _gcmApiKey;
	}

	public void setGcmApiKey(String gcmApiKey) {
		this._gcmApiKey = gcmApiKey;
	}

}
