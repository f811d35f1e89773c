package com.belmevia.sdk.core.management.affiliate.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An ad space of an affiliate app; the name matches an AdSpaceId value.
 */
@Root(name="AdSpace", strict=false)
public class AdSpace {

	@Attribute(name="Name", required=false)
	private String _name;

	@Attribute(name="Type", required=false)
	private String _type;

	public String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}
}
