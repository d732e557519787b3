/*
 * Serializable record for one address, so it can travel in a Bundle. Gson fills the capitalized
 * fields by name, so renaming a field breaks its match with the JSON key. The region codes, region
 * names and OrderCode have setters only and can't be read back through this class.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 收货地址,由Gson从地址接口填充(字段名即JSON键)
 */
public class AddressListBean implements Serializable {
	String CountryCode;
	String Country;
	String ProvinceCode;
	String Province;
	String CityCode;
	String City;
	String DistrictCode;
	String District;
	String Address;
	String Contact;
	String Phone;
	int IsDefault;
	/**
	 * The selecting address adapter compares this with AllStaticMessage.position to decide which
	 * row gets the check mark.
	 */
	int Id;
	String OrderCode;
	double Postage;
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getContact() {
		return Contact;
	}
	public void setContact(String contact) {
		Contact = contact;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public int getIsDefault() {
		return IsDefault;
	}
	public void setIsDefault(int isDefault) {
		IsDefault = isDefault;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public double getPostage() {
		return Postage;
	}
	public void setPostage(double postage) {
		Postage = postage;
	}
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public void setProvinceCode(String provinceCode) {
		ProvinceCode = provinceCode;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}
	public void setCity(String city) {
		City = city;
	}
	public void setDistrictCode(String districtCode) {
		DistrictCode = districtCode;
	}
	public void setDistrict(String district) {
		District = district;
	}
	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}
}
