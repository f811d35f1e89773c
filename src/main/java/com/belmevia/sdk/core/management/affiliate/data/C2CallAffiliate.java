package com.belmevia.sdk.core.management.affiliate.data;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Affiliate info as returned by the service (getAffiliateInfo): the affiliate's id, its account
 * type and its apps.
 */
@Root(name="C2CallAffiliate", strict=false)
public class C2CallAffiliate {

	@Attribute(name="AffiliateId", required=false)
	private String _affiliateId;

	@Attribute(name="AccountType", required=false)
	private String _accountType;

	@ElementList(entry="AffiliateApp", inline=true, required=false)
	private List<AffiliateApp> _affiliateApps;

	public String getAffiliateId() {
		return _affiliateId;
	}

	public String getAccountType() {
		return _accountType;
	}

	public List<AffiliateApp> getAffiliateApps() {
		return _affiliateApps;
	}
}
