/*
 * Shopping cart kept as a static shared instance, theCart, holding CartItem entries matched by
 * product_id. Pricing, and counting with checkedOnly true, include only items whose state is 2.
 * Postage is waived when no such item exists or their subtotal reaches 35; otherwise
 * addressPostage applies.
 */
package com.almelix.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class Cart {
	public static Cart theCart = new Cart();
	public ArrayList<CartItem> items = new ArrayList<CartItem>();
	private double  addressPostage = 0.0;
	/**
	 * Linear search that returns the first match, or null.
	 */
	private CartItem findItem(int product_id) {

		for (CartItem item : items) {
			if(item.product_id == product_id)
				return item;
		}
		return null;
	}

	/**
	 * Appends without checking product_id, so duplicates are possible and findItem then returns
	 * the earliest one.
	 */
	public void addProduct(CartItem item) {
		items.add(item);
	}

	// true when no item with this product id is in the cart
	public boolean isAbsent(int product_id) {
		boolean absent = true;
		for (CartItem i : items) {
			if(i.product_id == product_id){
				absent = false;
				break;
			}
				
		}
		return absent;
	}
	
	/**
	 * With checkedOnly true only items in state 2 are counted; with checkedOnly false every item's
	 * buy_count is summed.
	 */
	public int getCount(boolean checkedOnly){
		int count = 0;
		for (CartItem i : items) {
			if(i.state == 2 || !checkedOnly){
				count += i.buy_count;
			}
		}
		return count;
	}
	
	public int addProduct(int product_id, int buy_count) {
		CartItem item = findItem(product_id);
		int result = 0;
		if(item == null){
			item = new CartItem();
			item.product_id = product_id;
			items.add(item);
		}
		// A decrement that would take a count below 1 is refused. With buy_count -1 and a current
		// count of 1, it returns 1 and leaves the count unchanged. With a current count of 3, it
		// stores and returns 2.
		if(buy_count<0 && item.buy_count < 2)
			result = 1;
		else{
			item.buy_count += buy_count;
			result = item.buy_count;
		}
		return result;
	}

	public float getAmount(boolean withPostage){
		float amount = 0;
		for (CartItem i : items) {
			if(i.state == 2){
				amount += i.product_discount_price * i.buy_count;
			}
		}
		if (withPostage) {
			amount += (float) getPostage();
		}
		return amount;
	}
	public double getPostage() {
		// For example, checked items totalling 30 return addressPostage, while totalling 36 return
		// 0.
		return (getCount(true) == 0 || getAmount(false) >= 35 )? 0 : addressPostage;
	}
	public JSONObject toJSON(){
		JSONObject js = new JSONObject();

		return js;
	}

	public void setAddressPostage(double addressPostage) {
		this.addressPostage = addressPostage;
	}
	public CartItem getProductItem(Integer productId) {
		return findItem(productId);
	}
}
