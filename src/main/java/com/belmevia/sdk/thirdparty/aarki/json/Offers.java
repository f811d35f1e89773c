/*
 * Mutable holder for one offer's fields, with a no-arg constructor, a getter and setter per field,
 * and a toString that lists every field. All values are kept as strings except purchase and
 * install.
 */
package com.belmevia.sdk.thirdparty.aarki.json;

public class Offers {

	private String payout;
	/**
	 * Boolean wrappers rather than primitives, so an unset flag stays null instead of false.
	 */
	private Boolean purchase;
	private Boolean install;
	private String image_url;
	private String name;
	private String ad_copy;
	private String url;
	private String gross_payout;
	private String reward;

	/**
	 * Leaves every field null until a setter fills it.
	 */
	public Offers() {

	}

	public String getPayout() {
		return payout;
	}

	public void setPayout(String payout) {
		this.payout = payout;
	}

	public Boolean getPurchase() {
		return purchase;
	}

	public void setPurchase(Boolean purchase) {
		this.purchase = purchase;
	}

	public Boolean getInstall() {
		return install;
	}

	public void setInstall(Boolean install) {
		this.install = install;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAd_copy() {
		return ad_copy;
	}

	public void setAd_copy(String ad_copy) {
		this.ad_copy = ad_copy;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGross_payout() {
		return gross_payout;
	}

	public void setGross_payout(String gross_payout) {
		this.gross_payout = gross_payout;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}
	
	/**
	 * Text values are wrapped in single quotes and flags are not. Unset values print as null.
	 */
	@Override
	public String toString() {
		return "Offers{" +
				"payout='" + payout + '\'' +
				", purchase=" + purchase +
				", install=" + install +
				", image_url='" + image_url + '\'' +
				", name='" + name + '\'' +
				", ad_copy='" + ad_copy + '\'' +
				", url='" + url + '\'' +
				", gross_payout='" + gross_payout + '\'' +
				", reward='" + reward + '\'' +
				'}';
	}
}
