/*
 * Holds one order's details, filled from a JSON response by fill: amounts, order time, postage,
 * status, a ProductsBean list and an AddressListBean. fill reads keys in a fixed order with
 * throwing getters. The first missing or mistyped key raises a JSONException, which is printed, so
 * fields set before it keep their new values and later ones keep their old ones. UID, SendTime and
 * ReceiveTime are never set by fill. Serializing this bean requires the address and product
 * objects to be serializable too.
 */
package com.almelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetialsBean implements Serializable {
	AddressListBean Address;
	int Id;
	String Code;
	double Amount;
	double TotalAmount;
	double PayedAmount;
	String OrderTime;
	double Postage;
	String Status;
	int UID;
	String SendTime;
	String ReceiveTime;
	List<ProductsBean> Products;

	public AddressListBean getAddress() {
		return Address;
	}

	public void setAddress(AddressListBean address) {
		Address = address;
	}

	public int getId() {

		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double d) {
		Amount = d;
	}

	public double getTotalAmount() {
		return TotalAmount;
	}

	public void setTotalAmount(double d) {
		TotalAmount = d;
	}

	public double getPayedAmount() {
		return PayedAmount;
	}

	public void setPayedAmount(double d) {
		PayedAmount = d;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}

	public double getPostage() {
		return Postage;
	}

	public void setPostage(double d) {
		Postage = d;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public int getUID() {
		return UID;
	}

	public void setUID(int uID) {
		UID = uID;
	}

	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	public String getReceiveTime() {
		return ReceiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		ReceiveTime = receiveTime;
	}

	public List<ProductsBean> getProducts() {
		return Products;
	}

	public void setProducts(List<ProductsBean> products) {
		Products = products;
	}

	/**
	 * If the third product lacks "Unit", Id through Status are already updated, but Products and
	 * Address keep their previous values.
	 */
	public void fill(JSONObject response) {

		try {
			setId(response.getInt("Id"));
			setCode(response.getString("Code"));
			setAmount(response.getDouble("Amount"));
			setTotalAmount(response.getDouble("TotalAmount"));
			setPayedAmount(response.getDouble("PayedAmount"));
			setOrderTime(response.getString("OrderTime"));
			setPostage(response.getDouble("Postage"));
			setStatus(response.getString("Status"));
			// The list is built locally and installed only after every product parses, so a
			// failure part-way never leaves a partial list in Products.
			List<ProductsBean> bean = new ArrayList<ProductsBean>();
			JSONArray products = response.getJSONArray("Products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject obj = products.getJSONObject(i);
				ProductsBean pdt = new ProductsBean();
				pdt.setOrderCode(obj.getString("OrderCode"));
				pdt.setProductCode(obj.getString("ProductCode"));
				pdt.setName(obj.getString("Name"));
				pdt.setImage(obj.getString("Image"));
				pdt.setUnit(obj.getString("Unit"));
				pdt.setUnitPrice(obj.getDouble("UnitPrice"));
				pdt.setSalesPrice(obj.getDouble("SalesPrice"));
				pdt.setQuantity(obj.getInt("Quantity"));
				pdt.setTotalAmount(obj.getDouble("TotalAmount"));
				pdt.setDiscountRate(obj.getDouble("DiscountRate"));
				pdt.setAmount(obj.getDouble("Amount"));
				pdt.setId(obj.getInt("Id"));
				bean.add(pdt);
			}
			setProducts(bean);
			// The address is built fully before setAddress, so a failing key leaves the previous
			// Address in place.
			AddressListBean address = new AddressListBean();
			JSONObject obj = response.getJSONObject("Address");
			address.setCountryCode(obj.getString("CountryCode"));
			address.setCountry(obj.getString("Country"));
			address.setProvinceCode(obj.getString("ProvinceCode"));
			address.setProvince(obj.getString("Province"));
			address.setCityCode(obj.getString("CityCode"));
			address.setCity(obj.getString("City"));
			address.setDistrictCode(obj.getString("DistrictCode"));
			address.setDistrict(obj.getString("District"));
			address.setAddress(obj.getString("Address"));
			address.setContact(obj.getString("Contact"));
			address.setPhone(obj.getString("Phone"));
			// IsDefault and Postage are optional and are checked with has. Every other address key
			// is required.
			if(obj.has("IsDefault"))
				address.setIsDefault(obj.getInt("IsDefault"));
			address.setId(obj.getInt("Id"));
			address.setOrderCode(obj.getString("OrderCode"));
			// Read with getInt, which coerces a number to int, so a fractional postage loses its
			// fraction. The order-level Postage is kept as a double instead.
			if(obj.has("Postage"))
				address.setPostage(obj.getInt("Postage"));
			setAddress(address);
		} catch (JSONException e) {
			// The exception is only printed, and the caller cannot tell that fill stopped early.
			e.printStackTrace();
		}
	}

}
