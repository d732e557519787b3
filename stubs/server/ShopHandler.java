/*
 * Handles the shop requests by resolving the user from Uid first. For address and order keys, it
 * also picks the user's address matching Id and the last non-deleted order matching Id or code,
 * and refuses without a login except for submitorder. To place an order, submit parses the JSON in
 * data and checks each quantity against Stock minus sold units, counting only orders no longer
 * 待支付. It then prices each item at DiscountPrice, waives postage from 35 yuan, and appends the
 * order as 待支付. The same sold count also feeds the SoldCount and StorageCount that product
 * reports. Unknown keys return null.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, the shop (product/producthandler.ashx, product/productcategoryhandler.ashx,
 * user/addresshandler.ashx, user/orderhandler.ashx): products by category with stock and sales,
 * delivery addresses, orders and their states (待支付, paid 待发货, 已发货, 已完成, evaluated,
 * deleted) and product evaluations. Orders are paid through BackendServer.markPaid only.
 */
class ShopHandler extends Handler {

	ShopHandler(BackendServer s) {
		super(s);
	}

	@Override
	@SuppressWarnings("unchecked")
	Object handle(String key, Req q) {
		Map<String, Object> u = user(q), a = null, o = null;
		List<Object> l = new ArrayList<Object>();
		if (key.startsWith("addresshandler.") || key.startsWith("orderhandler.")) {
			for (Map<String, Object> m : u == null ? new ArrayList<Map<String, Object>>() : rows("addresses", "Uid", u.get("Uid"))) {
				a = str(m.get("Id")).equals(q.p("Id")) ? m : a;
			}
			for (Map<String, Object> m : u == null ? new ArrayList<Map<String, Object>>() : rows("orders", "Uid", u.get("Uid"))) {
				o = num(m.get("Deleted")) == 0 && (str(m.get("Id")).equals(q.p("Id")) || str(m.get("Code")).equals(q.p("code"))) ? m : o;
			}
			if (u == null && !key.equals("orderhandler.submitorder")) {
				return no("请先登录");
			}
		}
		switch (key) {
		case "producthandler.gethotlist":
		case "producthandler.getlist":
			for (Map<String, Object> p : t("products")) {
				if (key.endsWith("hotlist") ? num(p.get("Hot")) == 1 : str(p.get("Category")).equals(q.p("categoryCode"))) {
					l.add(product(q, p));
				}
			}
			return ok(page(q, l));
		case "producthandler.getDetail": {
			Map<String, Object> p = row("products", "Id", q.p("id"));
			if (p == null) {
				return no("商品不存在");
			}
			Map<String, Object> m = product(q, p);
			m.put("Description", q.base + "/Activity/ShowProduct.aspx?id=" + p.get("Id"));
			return ok(m);
		}
		case "productcategoryhandler.getlist":
			return ok(t("productCategories"));
		case "producthandler.addevaluation":
			if (u == null || q.p("content").isEmpty()) {
				return no(u == null ? "请先登录" : "请输入评价内容");
			}
			for (Map<String, Object> m : rows("orders", "Uid", u.get("Uid"))) {
				boolean all = true, found = false;
				for (Map<String, Object> item : (List<Map<String, Object>>) m.get("Products")) {
					if (str(item.get("Id")).equals(q.p("orderitemid"))) {
						if (!"已完成".equals(m.get("State")) || item.containsKey("ProductEvaluation")) {
							return no(item.containsKey("ProductEvaluation") ? "您已评价过该商品" : "确认收货后才能评价");
						}
						item.put("ProductEvaluation", map("Content", q.p("content"), "Username", q.p("Username"), "CreateTime", now()));
						found = true;
					}
					all &= item.containsKey("ProductEvaluation");
				}
				if (found) {
					m.put("IsEvaluated", all ? 1 : 0);
					return ok("评价成功");
				}
			}
			return no("订单不存在");
		case "addresshandler.getlist":
			return ok(page(q, rows("addresses", "Uid", u.get("Uid"))));
		case "addresshandler.save": {
			// the city names the province
			Map<String, Object> p = province(q.p("cityid")), city = null;
			for (Object c : p == null ? new ArrayList<Object>() : (List<Object>) p.get("Citys")) {
				city = str(((Map<?, ?>) c).get("CityId")).equals(q.p("cityid")) ? (Map<String, Object>) c : city;
			}
			if (city == null || q.p("address").isEmpty() || q.p("contact").isEmpty() || !q.p("phone").matches("1\\d{10}")) {
				return no(city == null ? "请选择城市" : q.p("address").isEmpty() ? "请输入详细地址" : q.p("contact").isEmpty() ? "请输入联系人" : "请输入正确的手机号");
			}
			if (a == null) {
				a = map("Id", s.nextId(), "Uid", u.get("Uid"), "IsDefault", rows("addresses", "Uid", u.get("Uid")).isEmpty() ? 1 : 0);
				t("addresses").add(a);
			}
			a.putAll(map("CountryCode", "86", "Country", "中国", "ProvinceCode", str(p.get("Id")), "Province", p.get("Province"),
					"CityCode", str(city.get("CityId")), "City", city.get("CityName"), "DistrictCode", "", "District", "",
					"Address", q.p("address"), "Contact", q.p("contact"), "Phone", q.p("phone"), "OrderCode", "", "Postage", s.seed.get("postage")));
			return ok(a);
		}
		case "addresshandler.setDefault":
		case "addresshandler.delete":
			if (a == null) {
				return no("地址不存在");
			}
			if (key.endsWith("delete")) {
				t("addresses").remove(a);
				List<Map<String, Object>> rest = rows("addresses", "Uid", u.get("Uid"));
				if (num(a.get("IsDefault")) == 1 && !rest.isEmpty()) {
					rest.get(0).put("IsDefault", 1);
				}
			} else {
				for (Map<String, Object> m : rows("addresses", "Uid", u.get("Uid"))) {
					m.put("IsDefault", m == a ? 1 : 0);
				}
			}
			return ok(a);
		case "orderhandler.submitorder":
			return submit(q);
		case "orderhandler.getlist":
			for (Map<String, Object> m : newest(rows("orders", "Uid", u.get("Uid")))) {
				StringBuilder names = new StringBuilder();
				long n = 0;
				for (Map<String, Object> item : (List<Map<String, Object>>) m.get("Products")) {
					names.append(names.length() == 0 ? "" : "、").append(item.get("Name"));
					n += num(item.get("Quantity"));
				}
				Map<String, Object> ad = (Map<String, Object>) m.get("Address");
				// the list shows Amount "含运费": the total with postage
				if (num(m.get("Deleted")) == 0) {
					l.add(map("Id", m.get("Id"), "Code", m.get("Code"), "State", m.get("State"), "Products", names.toString(), "Quantity", n,
							"IsEvaluated", m.get("IsEvaluated"), "Amount", m.get("TotalAmount"), "OrderTime", m.get("OrderTime"),
							"Postage", m.get("Postage"), "Address", "" + ad.get("Province") + ad.get("City") + ad.get("Address"), "Contact", ad.get("Contact")));
				}
			}
			return ok(l);
		case "orderhandler.getdetail":
			if (o == null) {
				return no("订单不存在");
			}
			for (Map<String, Object> item : (List<Map<String, Object>>) o.get("Products")) {
				Map<String, Object> m = map();
				m.putAll(item);
				m.put("Image", abs(q, item.get("Image")));
				l.add(m);
			}
			return ok(map("Id", o.get("Id"), "Code", o.get("Code"), "Amount", o.get("Amount"), "TotalAmount", o.get("TotalAmount"),
					"PayedAmount", o.get("PayedAmount"), "OrderTime", o.get("OrderTime"), "Postage", o.get("Postage"), "Status", o.get("State"),
					"Products", l, "Address", o.get("Address")));
		case "orderhandler.confirmreceived":
			if (o == null || !"已发货".equals(o.get("State"))) {
				return no("订单尚未发货");
			}
			o.put("State", "已完成");
			return ok("已确认收货");
		case "orderhandler.confirmdelete":
			if (o == null || !"待支付".equals(o.get("State")) && !"已完成".equals(o.get("State"))) {
				return no("该订单不能删除");
			}
			o.put("Deleted", 1);
			return ok("删除成功");
		}
		return null;
	}

	/** A cart order: {"uid","addressId","orderProducts":[{"productId","quantity"}]}; amounts and postage are the server's. */
	@SuppressWarnings("unchecked")
	private Object submit(Req q) {
		Map<String, Object> data;
		try {
			data = BackendServer.GSON.fromJson(q.p("data"), Map.class);
		} catch (RuntimeException e) {
			data = null;
		}
		Map<String, Object> u = data == null ? null : row("users", "Uid", data.get("uid")), a = data == null ? null : row("addresses", "Id", data.get("addressId"));
		List<Map<String, Object>> items = data == null ? null : (List<Map<String, Object>>) data.get("orderProducts");
		if (u == null) {
			return no("请先登录");
		}
		if (a == null || !a.get("Uid").equals(u.get("Uid"))) {
			return no("请先设置收货地址");
		}
		if (items == null || items.isEmpty()) {
			return no("请勾选需要的商品");
		}
		long id = s.nextId();
		String code = "S" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
		List<Object> lines = new ArrayList<Object>();
		double amount = 0;
		for (Map<String, Object> it : items) {
			Map<String, Object> p = row("products", "Id", it.get("productId"));
			long n = num(it.get("quantity"));
			if (p == null || n < 1) {
				return no("商品不存在");
			}
			if (n > num(p.get("Stock")) - sold(p)) {
				return no(p.get("Name") + "库存不足");
			}
			double price = dbl(p.get("DiscountPrice"));
			amount += n * price;
			lines.add(map("Id", s.nextId(), "OrderCode", code, "ProductCode", p.get("Code"), "ProductId", p.get("Id"), "Name", p.get("Name"),
					"Image", p.get("Image"), "Unit", p.get("Unit"), "UnitPrice", p.get("UnitPrice"), "SalesPrice", p.get("DiscountPrice"),
					"Quantity", n, "TotalAmount", amount(n * price), "DiscountRate", amount(price / dbl(p.get("UnitPrice")) * 10), "Amount", amount(n * price)));
		}
		// free delivery from 35 yuan, as the cart shows it
		long postage = amount >= 35 ? 0 : num(a.get("Postage"));
		Map<String, Object> address = map();
		address.putAll(a);
		address.put("OrderCode", code);
		Map<String, Object> o = map("Id", id, "Uid", u.get("Uid"), "Code", code, "State", "待支付", "OrderTime", now(), "Amount", amount(amount),
				"Postage", postage, "TotalAmount", amount(amount + postage), "PayedAmount", 0, "IsEvaluated", 0, "Deleted", 0,
				"Address", address, "Products", lines);
		t("orders").add(o);
		return ok(map("Id", id, "OrderNo", code, "Price", o.get("TotalAmount"), "PayComment", "未支付", "ServiceType", 0,
				"OrderState", "待支付", "Tip", "订单已提交，请尽快支付"));
	}

	/** Units sold: in orders that are paid. */
	@SuppressWarnings("unchecked")
	private long sold(Map<String, Object> p) {
		long n = 0;
		for (Map<String, Object> o : t("orders")) {
			for (Map<String, Object> item : (List<Map<String, Object>>) o.get("Products")) {
				n += !"待支付".equals(o.get("State")) && str(item.get("ProductId")).equals(str(p.get("Id"))) ? num(item.get("Quantity")) : 0;
			}
		}
		return n;
	}

	/** A product as the lists read it; the counts must show a decimal point ("12.0"). */
	private Map<String, Object> product(Req q, Map<String, Object> p) {
		return map("Id", p.get("Id"), "Code", p.get("Code"), "Name", p.get("Name"), "Image", abs(q, p.get("Image")), "UnitPrice", p.get("UnitPrice"),
				"MemberPrice", p.get("MemberPrice"), "DiscountPrice", p.get("DiscountPrice"), "Unit", p.get("Unit"), "Category", p.get("Category"),
				"SoldCount", (double) (num(p.get("Sold")) + sold(p)), "StorageCount", (double) (num(p.get("Stock")) - sold(p)));
	}
}
