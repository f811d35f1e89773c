/*
 * Maps one AdNetwork XML element with Simple XML. strict=false lets unknown attributes and
 * elements through, and every attribute is optional, so a missing one leaves its field null.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * An ad network of an affiliate app: provider code (see AdNetworkType), application id, secret
 * and named parameters.
 */
@Root(name="AdNetwork", strict=false)
public class AdNetwork {

	@Attribute(name="Provider", required=false)
	private String _provider;

	@Attribute(name="ApplicationId", required=false)
	private String _applicationId;

	@Attribute(name="Secret", required=false)
	private String _secret;

	/**
	 * Inline Parameter elements keyed by their Name attribute; with none present the map stays
	 * null, which getParameter turns into a null result.
	 */
	@ElementMap(entry="Parameter", key="Name", attribute=true, inline=true, required=false)
	private Map<String, String> _parameters;

	public String getProvider() {
		return _provider;
	}

	public String getApplicationId() {
		return _applicationId;
	}

	public String getSecret() {
		return _secret;
	}

	public String getParameter(String name) {
		return _parameters != null ? _parameters.get(name) : null;
	}
}
