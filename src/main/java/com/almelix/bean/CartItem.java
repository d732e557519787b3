/*
 * Record for one cart product, with public fields. They can be read and written directly as well
 * as through the few accessors, so nothing here guards buy_count or state.
 */
package com.almelix.bean;

/**
 * 购物车中的一件商品,state: 0 新加入, 1 未勾选, 2 已勾选
 */
public class CartItem {
	public int product_id;
	public String product_name;
	public double product_discount_price;
	public double product_orgin_price;
	public double product_zhe_price;
	public int buy_count;
	public String product_iamge;
	public int state;
	public int getProduct_id() {
		return product_id;
	}
	public int getBuy_count() {
		return buy_count;
	}
	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public double getProduct_discount_price() {
		return product_discount_price;
	}
}
