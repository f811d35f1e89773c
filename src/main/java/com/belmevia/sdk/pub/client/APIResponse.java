/*
 * Maps an APIResponse XML document onto a plain object: create parses XML into an instance and
 * toString writes it back as XML, both through XmlSerializer. Info entries become a name-to-value
 * map, Proxy and AdNetwork entries become lists, and SessionId, StatusCode and Comment become
 * single fields. strict=false lets unknown elements pass without failing the parse.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.core.management.affiliate.data.AdNetwork;
import com.belmevia.sdk.thirdparty.fbconnect.FbRegistrationData;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "APIResponse", strict = false)
public class APIResponse {
	
	/**
	 * Each inline Info element with name and value child elements becomes one map entry, so a name
	 * that repeats leaves only one entry; APIResponseInfoAsList reads the same root as a list and
	 * keeps every occurrence.
	 */
	@ElementMap(attribute = false, entry = "Info", inline = true, key = "name", required = false, value = "value")
	private Map<String, String> _infos;
	
	@ElementList(entry="Proxy", inline=true, required=false)
	private List<String> _proxyList;
	
	@ElementList(entry="AdNetwork", type=AdNetwork.class, inline=true, required=false)
	private List<AdNetwork> _adNetworks;
	
	/**
	 * Has no XML annotation, so it is not part of the mapped document and is filled only through
	 * setFbRegData.
	 */
	private FbRegistrationData _fbRegData;
	
	@Element(required=false, name = "SessionId")
	private String _sessionId;

	/**
	 * Stays -1 when the XML has no StatusCode element, since parsing starts from a
	 * default-constructed object.
	 */
	@Element(required=false, name = "StatusCode")
	private int _statusCode = -1;
	
	@Element(required=false, name = "Comment")
	private String _comment;

	public APIResponse() {
	}
	
	public APIResponse(int statusCode, String comment) {
		_statusCode = statusCode;
		_comment = comment;
	}
	
	public static APIResponse create(String xml) {
		return XmlSerializer.fromXml(APIResponse.class, xml);
	}

	public Map<String, String> getInfos() {
		return _infos;
	}

	public void setInfos(Map<String, String> info) {
		this._infos = info;
	}
	
	/**
	 * Returns null both when no Info entries were parsed and when the name is absent.
	 */
	public String getInfo(String name) {
		return (_infos == null ? null : _infos.get(name));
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
