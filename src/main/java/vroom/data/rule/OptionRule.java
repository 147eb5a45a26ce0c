/*
 * Holds one option rule with the same shape as a billing rule: English and Chinese price names and
 * remarks, a driver label and a numeric rate, plus the inherited id, name, active flag and add
 * date. It is built empty for setters, or filled at once from a map of column names to values.
 */
package vroom.data.rule;

import java.util.Map;

import vroom.data.BaseObject;

public class OptionRule extends BaseObject {
	private String price_name_eng;
	private String price_name_chi;
	private String item_remark_eng;
	private String item_remark_chi;
	private String driver_label;
	private double rate;

	public OptionRule() {
		super();
	}

	/**
	 * "id" and "rate" must be present and non-null, since both are read through toString. Rate is
	 * parsed from its text, e.g. the integer 8 becomes 8.0. Any other missing key leaves its field
	 * null, and a non-String value there throws ClassCastException.
	 */
	public OptionRule(Map<?, ?> map) {
		super();
		this.id = map.get("id").toString();
		this.name = (String) map.get("name");
		this.active = (String) map.get("active");
		this.price_name_eng = (String) map.get("price_name_eng");
		this.price_name_chi = (String) map.get("price_name_chi");
		this.item_remark_eng = (String) map.get("item_remark_eng");
		this.item_remark_chi = (String)map.get("item_remark_chi");
		this.driver_label = (String)map.get("driver_label");
		this.rate = Double.parseDouble(map.get("rate").toString());
		this.addDate = (String) map.get("addDate");

	}






	public String getDriver_label() {
		return driver_label;
	}

	public void setDriver_label(String driver_label) {
		this.driver_label = driver_label;
	}

	public String getPrice_name_eng() {
		return price_name_eng;
	}

	public void setPrice_name_eng(String price_name_eng) {
		this.price_name_eng = price_name_eng;
	}

	public String getPrice_name_chi() {
		return price_name_chi;
	}

	public void setPrice_name_chi(String price_name_chi) {
		this.price_name_chi = price_name_chi;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public String getItem_remark_eng() {
		return item_remark_eng;
	}

	public void setItem_remark_eng(String item_remark_eng) {
		this.item_remark_eng = item_remark_eng;
	}

	public String getItem_remark_chi() {
		return item_remark_chi;
	}

	public void setItem_remark_chi(String item_remark_chi) {
		this.item_remark_chi = item_remark_chi;
	}

}
