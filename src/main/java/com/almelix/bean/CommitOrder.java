/*
 * Mutable holder for a submitted order: id, order number, price, pay comment, service type, order
 * state and tip. Each has a plain getter and setter with no checks.
 */
package com.almelix.bean;

public class CommitOrder {
	/**
	 * The fields are package-private, so code in this package can read or write them without the
	 * accessors.
	 */
	int Id;
	String OrderNo;
	double Price;
	String PayComment;
	int ServiceType;
	String OrderState;
	String Tip;
	public String getOrderState() {
		return OrderState;
	}
	public void setOrderState(String orderState) {
		OrderState = orderState;
	}
	public int getServiceType() {
		return ServiceType;
	}
	public void setServiceType(int serviceType) {
		ServiceType = serviceType;
	}
	public String getTip() {
		return Tip;
	}
	public void setTip(String tip) {
		Tip = tip;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getPayComment() {
		return PayComment;
	}
	public void setPayComment(String payComment) {
		PayComment = payComment;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public double getPrice() {
		return Price;
	}
	public void setPrice(double price) {
		Price = price;
	}
	
}
