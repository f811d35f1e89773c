/*
 * Models a pricing table read from XML as a tree: the root holds countries, each country holds
 * providers, and each provider holds price models and integer area codes. create parses the XML
 * through XmlSerializer, and toString writes the same tree back out as XML. The lookup methods
 * walk this tree in list order and skip null lists, returning an empty list or null when nothing
 * matches. Every mapping is non-strict with optional attributes and lists, so unknown XML is
 * ignored and absent values stay null, zero or the empty list set at construction.
 */
package com.belmevia.sdk.pub.client;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name ="DidPricingTable", strict = false)
public class SCDidPricingTable implements Serializable {

	@Root(name = "Provider", strict = false)
	public static class Provider implements Serializable {
		@Attribute(name = "Name", required = false)
		public String name;
		/**
		 * The inline lists read repeated PriceModel and AreaCode children directly under the
		 * Provider element, with no wrapping element around them.
		 */
		@ElementList(entry ="PriceModel", inline=true, required = false)
		public List<PriceModel> priceModels = new ArrayList<PriceModel>();
		@ElementList(entry = "AreaCode", inline=true, required = false)
		public List<Integer> areaCodes = new ArrayList<Integer>();
	}

	@Root(name = "PriceModel", strict = false)
	public static class PriceModel implements Serializable {
		@Attribute(name = "Name", required = false)
		public String name;
		@Attribute(name = "Currency", required = false)
		public String currency;
		@Attribute(name = "PriceOrder", required = false)
		public int priceOrder;
		@Attribute(name = "PriceRenewal", required = false)
		public int priceRenewal;
		@Attribute(name = "FreePeriod", required = false)
		public int freePeriod;
		@Attribute(name = "IntervalUnitFree", required = false)
		public String intervalUnitFree;
		@Attribute(name = "IntervalUnitOrder", required = false)
		public String intervalUnitOrder;
		@Attribute(name = "IntervalUnitRenewal", required = false)
		public String intervalUnitRenewal;
		@Attribute(name = "OrderPeriod", required = false)
		public int orderPeriod;
		@Attribute(name = "RenewalPeriod", required = false)
		public int renewalPeriod;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("PriceModel{");
			sb.append("name='").append(name).append('\'');
			sb.append(", currency='").append(currency).append('\'');
			sb.append(", priceOrder=").append(priceOrder);
			sb.append(", priceRenewal=").append(priceRenewal);
			sb.append(", freePeriod=").append(freePeriod);
			sb.append(", intervalUnitFree='").append(intervalUnitFree).append('\'');
			sb.append(", intervalUnitOrder='").append(intervalUnitOrder).append('\'');
			sb.append(", intervalUnitRenewal='").append(intervalUnitRenewal).append('\'');
			sb.append(", orderPeriod=").append(orderPeriod);
			sb.append(", renewalPeriod=").append(renewalPeriod);
			sb.append('}');
			return sb.toString();
		}

		public static PriceModel create(String xml) {
			return XmlSerializer.fromXml(PriceModel.class, xml);
		}
	}

	@Root(name = "Country", strict = false)
	public static class Country implements Serializable {
		@Attribute(name = "Name", required = false)
		public String name;
		@Attribute(name = "CountryCode", required = false)
		public String countryCode;
		@ElementList(entry ="Provider", inline=true, required = false)
		public List<Provider> providers = new ArrayList<Provider>();

		public Country() {
		}

		/**
		 * Stores the numeric code with a leading plus, so 49 becomes "+49", which is the form
		 * getCountryCodeInt strips again.
		 */
		public Country(String name, int code) {
			this.name = name;
			this.countryCode = "+" + code;
		}

		public Country(String name, String code) {
			this.name = name;
			this.countryCode = code;
		}

		/**
		 * Returns 0 for a null or non-numeric code. One leading plus is removed first, so "+49"
		 * gives 49, while "+4a" logs a warning and gives 0. Any parse failure, such as a value too
		 * large for an int, is caught and also yields 0.
		 */
		public int getCountryCodeInt() {
			int ret = 0;
			try {
				if (countryCode != null) {
					String code = countryCode;
					if (code.startsWith("+")) {
						code = countryCode.substring(1);
					}
					if (!StringExtra2.isDigits(code)) {
						Ln.w("fc_tmp", "* * * Warning: Country.getCountryCodeInt() - Invalid country code: %s", countryCode);
					} else {
						ret = Integer.parseInt(code);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return ret;
		}

		/**
		 * A code of 0 keeps the name from the XML. Otherwise the core facade's country list
		 * supplies the display name, and the XML name is used when that list has no entry for the
		 * code.
		 */
		public String getFullName(Context context) {
			String fullName = name;
			int code = getCountryCodeInt();
			if (code == 0) {
				fullName = name;
			}
			else {
				SCCountry country = SCCoreFacade.instance().getCountry(context, code);
				if (country != null) {
					fullName = country.getName();
				}
			}
			return fullName;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Country{");
			sb.append("countryCode='").append(countryCode).append('\'');
			sb.append(", name='").append(name).append('\'');
			sb.append('}');
			return sb.toString();
		}

		/**
		 * Joins the area codes of all providers in provider order and keeps duplicates. A country
		 * with no providers gives an empty list.
		 */
		public List<Integer> getAllAreaCodes() {
			List<Integer> areaCodes = new ArrayList<Integer>();
			if (providers == null || providers.isEmpty()) {
				Ln.d("fc_tmp", "Country.getAllAreaCodes() - no provider found for this country: %s", this);
				return areaCodes;
			}


			for (Provider p: providers) {
				Ln.d("fc_tmp", "Country.getAllAreaCodes() - provider: %s", p.name);
				if (p.areaCodes == null) {
					Ln.d("fc_tmp", "Country.getAllAreaCodes() - no area codes found for provider: %s", p.name);
					continue;
				}
				Ln.d("fc_tmp", "Country.getAllAreaCodes() - found %d area codes for provider %s", p.areaCodes.size(), p.name);
				areaCodes.addAll(p.areaCodes);
			}

			return areaCodes;
		}

		/**
		 * Returns the first model whose name equals the argument exactly, searching providers in
		 * list order. An empty name, null providers or no match gives null.
		 */
		public PriceModel getFirstPriceModel(String name) {
			 PriceModel ret = null;
			if (StringExtra2.isEmpty(name)) {
				Ln.w("fc_tmp", "* * * Warning: Country.getFirstPriceModel() - name is null");
				return null;
			}

			if (providers == null) {
				Ln.w("fc_tmp", "* * * Warning: Country.getFirstPriceModel() - no providers found");
				return null;
			}
			for (Provider p: providers) {
				if (p.priceModels == null) {
					continue;
				}
				for (PriceModel m: p.priceModels) {
					if (name.equals(m.name)) {
						return m;
					}
				}
			}



			return ret;
		}
	}

	/**
	 * Result pair that says which provider of which country offers a given price model.
	 */
	public static class CountryAndProvider implements Serializable {
		public CountryAndProvider() {}
		public CountryAndProvider(Country country, Provider provider) {
			this.country = country;
			this.provider = provider;
		}

		public Country country;
		public Provider provider;
	}

	public static final String PERIOD_WEEK  = "WEEK";
	public static final String PERIOD_MONTH = "MONTH";

	@ElementList(entry = "Country", inline=true, required = false)
	public List<Country> countries = new ArrayList<Country>();

	/**
	 * Adds one entry for each provider that has at least one model with this name, so a country
	 * whose two providers both offer "Basic" yields two entries. The break stops a provider that
	 * lists the name twice from being added twice. An empty name or null countries gives an empty
	 * list.
	 */
	public List<CountryAndProvider> getProvidersForPriceModel(String name) {
		List<CountryAndProvider> ret = new ArrayList<CountryAndProvider>();
		if (StringExtra2.isEmpty(name) || countries == null) {
			return ret;
		}

		for (Country c: countries) {
			if (c.providers == null) {
				continue;
			}
			else {
				for (Provider p: c.providers) {
					if (p.priceModels == null) {
						continue;
					}
					else {
						for (PriceModel m: p.priceModels) {
							if (name.equals(m.name)) {
								ret.add(new CountryAndProvider(c, p));
								break;
							}
						}
					}
				}

			}
		}
		return ret;
	}

	/**
	 * Compares the argument with each country's name, ignoring case, and returns the first match
	 * or null.
	 */
	public Country getCountryByName(String code) {
		if (!StringExtra2.isEmpty(code)) {
			for (Country country: countries) {
				if (code.equalsIgnoreCase(country.name)) {
					return country;
				}
			}
		}

		return null;
	}

	/**
	 * Builds the whole table from its XML text.
	 */
	public static SCDidPricingTable create(final String xml) {
		return XmlSerializer.fromXml(SCDidPricingTable.class, xml);
	}

	@Override
	public String toString() {
		return XmlSerializer.toXml(this);
	}
	

	
	
	
}
