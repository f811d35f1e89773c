/*
 * Reads the same APIResponse XML as APIResponse but keeps Info entries as an ordered list of
 * name/value pairs, so repeated names are all retained. getInfos(name) collects every non-empty
 * value for a name and getInfo(name) returns the first match. The other fields mirror APIResponse
 * and are parsed by create through XmlSerializer.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.core.management.affiliate.data.AdNetwork;
import com.belmevia.sdk.thirdparty.fbconnect.FbRegistrationData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "APIResponse", strict = false)
public class APIResponseInfoAsList {

	/**
	 * One Info element; name and value are read from child elements, and either may be missing and
	 * left null.
	 */
	@Root(strict=false, name="Info")
	public static class Info {
		@Element(required=false, name="name")
		public String name;

		@Element(required=false, name="value")
		public String value;
	}
	
	@ElementList(entry="Info", inline=true, required = false)
	private List<Info> _infos;
	
	@ElementList(entry="Proxy", inline=true, required=false)
	private List<String> _proxyList;
	
	@ElementList(entry="AdNetwork", type=AdNetwork.class, inline=true, required=false)
	private List<AdNetwork> _adNetworks;

	private FbRegistrationData _fbRegData;
	
	@Element(required=false, name = "SessionId")
	private String _sessionId;

	/**
	 * -1 remains when StatusCode is absent from the XML.
	 */
	@Element(required=false, name = "StatusCode")
	private int _statusCode = -1;
	
	@Element(required=false, name = "Comment")
	private String _comment;

	public APIResponseInfoAsList() {
	}
	
	public static APIResponseInfoAsList create(String xml) {
		return XmlSerializer.fromXml(APIResponseInfoAsList.class, xml);
	}

	public List<Info> getInfos() {
		return _infos;
	}

	/**
	 * Always returns a new list, never null: it stays empty for an empty name, no parsed infos or
	 * no match, and it skips empty values while keeping document order. Example: Info(a,1),
	 * Info(a,""), Info(b,9), Info(a,2) with name a gives [1, 2].
	 */
	public List<String> getInfos(String name) {
		final List<String> infos = new ArrayList<String>();
		if (!StringExtra2.isEmpty(name) && _infos != null) {
			for(Info i : _infos) {
				if (name.equals(i.name))  {
					if (!StringExtra2.isEmpty(i.value)) {
						infos.add(i.value);
					}
				}
			}
		}
		
		return infos;
	}

	/**
	 * Stops at the first Info whose name matches and returns its value as is, even if that value
	 * is null or empty, unlike getInfos(name), which skips such values.
	 */
	public String getInfo(String name) {
		if (StringExtra2.isEmpty(name)) {
			return null;
		}
		if (_infos != null) {
			for(Info info: _infos) {
				if (name.equals(info.name)) {
					return info.value;
				}
			}
		}
		return null;
	}

	public String getSessionId() {
		return _sessionId;
	}

	public void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}

	public int getStatusCode() {
		return _statusCode;
	}

	public void setStatusCode(int statusCode) {
		this._statusCode = statusCode;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		this._comment = comment;
	}

	public List<String> getProxyList() {
		return _proxyList;
	}

	public void setProxyList(List<String> proxyList) {
		this._proxyList = proxyList;
	}

	public List<AdNetwork> getAdNetworks() {
		return _adNetworks;
	}

	public void setAdNetworks(List<AdNetwork> adNetworks) {
		this._adNetworks = adNetworks;
	}

	public FbRegistrationData getFbRegData() {
		return _fbRegData;
	}

	public void setFbRegData(FbRegistrationData fbRegData) {
		this._fbRegData = fbRegData;
	}

	@Override
	public String toString() {
		return XmlSerializer.toXml(this);
	}
	
	

}
