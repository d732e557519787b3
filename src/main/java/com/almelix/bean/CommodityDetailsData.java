/*
 * Gson fills these fields by name, and the class gives only getters, so nothing here changes a
 * value after parsing.
 */
package com.almelix.bean;

/**
 * 商品详情,由Gson从商品详情接口的Results填充(字段名即JSON键)
 */
public class CommodityDetailsData {
	/**
	 * Field names must match the JSON keys exactly, including capitals.
	 */
	String Name;
	String Image;
	String Description;
	double UnitPrice;
	double MemberPrice;
	double DiscountPrice;
	public String getName() {
		return Name;
	}
	public String getImage() {
		return Image;
	}
	/**
	 * 商品介绍页的地址
	 */
	public String getDescription() {
		return Description;
	}
	public double getUnitPrice() {
		return UnitPrice;
	}
	public double getMemberPrice() {
		return MemberPrice;
	}
	public double getDiscountPrice() {
		return DiscountPrice;
	}
}
