/*
 * Serializable record for one order line, with package-private fields. Unit, TotalAmount and
 * DiscountRate have only setters, so they are stored but can't be read back through this class.
 */
package com.almelix.bean;

import java.io.Serializable;

/**
 * 订单中的一件商品,由MyOrderDetialsBean.fill按JSON键逐个填充
 */
public class ProductsBean implements Serializable {
	String OrderCode;
	String ProductCode;
	String Name;
	String Image;
	String Unit;
	/**
	 * UnitPrice, SalesPrice, TotalAmount and Amount are kept as separate values; nothing here
	 * derives one from another.
	 */
	double UnitPrice;
	double SalesPrice;
	int Quantity;
	double TotalAmount;
	double DiscountRate;
	double Amount;
	int Id;
	public String getOrderCode() {
		return OrderCode;
	}
	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}
	public String getProductCode() {
		return ProductCode;
	}
	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getImage() {
		return Image;
	}
	public void setImage(String image) {
		Image = image;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	public double getUnitPrice() {
		return UnitPrice;
	}
	public void setUnitPrice(double unitPrice) {
		UnitPrice = unitPrice;
	}
	public double getSalesPrice() {
		return SalesPrice;
	}
	public void setSalesPrice(double salesPrice) {
		SalesPrice = salesPrice;
	}
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	public void setTotalAmount(double totalAmount) {
		TotalAmount = totalAmount;
	}
	public void setDiscountRate(double discountRate) {
		DiscountRate = discountRate;
	}
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
}
