/*
 * Mutable record for one shop-order entry: address and contact text, id, code, state, a products
 * summary, quantity, an evaluated flag, amount, order time and postage. Each field has a plain
 * getter and setter with no checks.
 */
package com.almelix.bean;

public class MyShopOrder {
	String Address;
	String Contact;
	int Id;
	String Code;
	String State;
	/**
	 * The products are a single String here, unlike the ProductsBean list in MyOrderDetialsBean.
	 */
	String Products;
	int Quantity;
	/**
	 * This flag is an int, and no value is checked here.
	 */
	int IsEvaluated;
	/**
	 * Amount is a float, and Postage below is an int, so fractional postage cannot be stored.
	 */
	float Amount;
	String OrderTime;
	int Postage;
	public int getPostage() {
		return Postage;
	}
	public void setPostage(int postage) {
		Postage = postage;
	}
	public String getOrderTime() {
		return OrderTime;
	}
	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}
	public float getAmount() {
		return Amount;
	}
	public void setAmount(float amount) {
		Amount = amount;
	}
	public int getIsEvaluated() {
		return IsEvaluated;
	}
	public void setIsEvaluated(int isEvaluated) {
		IsEvaluated = isEvaluated;
	}
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	public String getProducts() {
		return Products;
	}
	public void setProducts(String products) {
		Products = products;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getContact() {
		return Contact;
	}
	public void setContact(String contact) {
		Contact = contact;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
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
}
