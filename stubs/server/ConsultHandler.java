package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, consultations and bookings (User.ashx, Doctor.ashx, ConsultingHandler.ashx,
 * pay.ashx): free and paid picture-and-text questions with photos, phone consultations,
 * private-doctor plans, clinic and house-call bookings with their times, the patient's records,
 * evaluations, and the pay request, which answers unpaid until BackendServer.markPaid.
 * This stand-in has no doctor side: a consultation counts as answered once it is paid (a free
 * one at once), so it waits for the patient's evaluation ("待评价").
 */
class ConsultHandler extends Handler {

	/** Consultation types, as the evaluation lists label them; bookings at the clinic are 4 too. */
	static final String[] SERVICES = { "免费咨询", "图文咨询", "电话咨询", "私人医生", "预约加诊", "医生上门" };

	ConsultHandler(BackendServer s) {
		super(s);
	}

	@Override
	Object handle(String key, Req q) {
		Map<String, Object> u = user(q), d = doctor(q.p("DoctorID").isEmpty() ? q.p("Did") : q.p("DoctorID")), c;
		switch (key) {
		case "user.addconsult":
		case "consultinghandler.addFreeConsult":
			// a free question goes to a doctor of the department chosen
			for (Map<String, Object> m : newest(rows("doctors", "Kid", q.p("keshiId")))) {
				d = num(m.get("ImgState")) == 1 ? m : d;
			}
			if (u == null || d == null || q.p("content").isEmpty()) {
				return no(u == null ? "请先登录" : d == null ? "请选择科室" : "请描述您的病情");
			}
			return ok(map("Id", create(q, u, d, 0, 0).get("ID")));
		case "user.addFconsult": {
			int type = (int) num(q.p("type"));
			String[] on = { "", "ImgState", "TelState", "", "MenZhenState" }, price = { "", "Imgcharge", "Telcharge", "", "Mencharge" };
			if (u == null || d == null || type != 1 && type != 2 && type != 4) {
				return no(u == null ? "请先登录" : "请选择医生");
			}
			if (num(d.get(on[type])) != 1) {
				return no("该医生暂未开通" + SERVICES[type]);
			}
			if (type == 4 && full(d, q.p("OrderTime"))) {
				return no("该时段已约满，请选择其他时间");
			}
			// with a private-doctor plan, questions and calls to that doctor are free
			c = create(q, u, d, type, type < 4 && plan(u, d) ? 0 : dbl(d.get(price[type])));
			c.put("CasehistoryID", q.p("CasehistoryID"));
			return ok("待支付".equals(c.get("OrderState")) ? "提交成功，请完成支付" : "提交成功");
		}
		case "user.PriDoctor": {
			int days = (int) num(q.p("timeChang"));
			String plan = days == 7 ? "WeekMoney" : days == 30 ? "MonthMoney" : days == 365 ? "YearMoney" : null;
			if (u == null || d == null || plan == null) {
				return no(u == null ? "请先登录" : "请选择套餐");
			}
			if (num(d.get("PriDocState")) != 1) {
				return no("该医生暂未开通私人医生服务");
			}
			c = create(q, u, d, 3, dbl(d.get(plan)));
			c.put("Days", days);
			return ok("提交成功，请完成支付");
		}
		case "user.confirmPreservation": {
			List<?> b = d == null ? null : (List<?>) d.get("Book");
			boolean home = q.p("TypeId").equals("5");
			if (u == null || b == null || b.isEmpty() || !home && !q.p("TypeId").equals("3")) {
				return no(u == null ? "请先登录" : "该医生暂不接受预约");
			}
			if (q.p("Tel").isEmpty() || home && q.p("OrderTime").isEmpty()) {
				return no(q.p("Tel").isEmpty() ? "请填写联系电话" : "请选择预约时间");
			}
			c = create(q, u, d, home ? 5 : 4, home ? dbl(b.get(2)) : dbl(b.get(0)) + dbl(b.get(1)));
			c.put("ServiceType", home ? "医生上门" : "医生门诊");
			c.put("TypeId", q.p("TypeId"));
			c.put("RichContent", q.p("richContent"));
			return ok(map("Id", c.get("ID")));
		}
		case "user.recordList": {
			// type 11: online consultations; 12: clinic visits; 13: house calls
			if (u == null) {
				return no("请先登录");
			}
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> m : newest(rows("consults", "Uid", u.get("Uid")))) {
				long type = num(m.get("Type")), seg = type < 4 ? 11 : type == 4 ? 12 : 13;
				if (q.p("type").isEmpty() || num(q.p("type")) == seg) {
					d = doctor(str(m.get("DoctorId")));
					l.add(map("ID", m.get("ID"), "ServiceType", m.get("ServiceType"), "Content", m.get("Content"), "CreateTime", m.get("CreateTime"),
							"OrderTime", m.get("OrderTime"), "DoctorName", d.get("Name"), "NickName", d.get("NickName"), "name", m.get("Name"),
							"Price", str(m.get("Price")), "OrderState", m.get("OrderState")));
				}
			}
			return ok(l);
		}
		case "user.oneconsult":
		case "doctor.oneconsult": {
			c = row("consults", "ID", q.p("id"));
			if (c == null) {
				return no("记录不存在");
			}
			d = doctor(str(c.get("DoctorId")));
			String state = str(c.get("OrderState"));
			if (key.startsWith("doctor.")) {
				return ok(Arrays.asList(map("state", state.equals("待支付") ? "0" : "1", "IsEva", str(c.get("IsEva")),
						"EvaContent", c.get("EvaContent"), "score", str(c.get("Score")), "DoctorID", d.get("Id"), "Tel", c.get("Tel"),
						"Createtime", c.get("CreateTime"), "Endtime", c.get("Evatime"), "content", c.get("Content"),
						"DocName", d.get("Name"), "img", d.get("Img"), "OrderState", state)));
			}
			return ok(map("ID", c.get("ID"), "Id", c.get("ID"), "OrderNo", c.get("OrderNo"), "Content", c.get("Content"), "OrderState", state,
					"Tel", c.get("Tel"), "Name", d.get("Name"), "DoctorId", d.get("Id"), "DoctorImg", abs(q, d.get("Img")),
					"NickName", d.get("NickName"), "Keshi", name("departments", "Id", d.get("Kid"), "name"),
					"HospitalName", name("hospitals", "Hosid", d.get("Hid"), "name"),
					"ServiceType", c.containsKey("TypeId") ? c.get("TypeId") : str(c.get("Type")), "OrderTime", c.get("OrderTime"),
					"CreateTime", c.get("CreateTime"), "Price", c.get("Price"), "RichContent", c.containsKey("RichContent") ? c.get("RichContent") : "",
					"Img", c.get("Img"), "IsEva", c.get("IsEva"),
					"PayComment", state.equals("待支付") ? "未支付" : num(c.get("Price")) > 0 ? "已支付" : "免费",
					"Tip", state.equals("待支付") ? "订单未支付，支付后医生才会受理" : state.equals("待评价") ? "服务已完成，请评价医生" : "感谢您的评价"));
		}
		case "user.ZiXunevaluate": {
			c = row("consults", "ID", q.p("Id"));
			long score = num(q.p("Score"));
			if (c == null) {
				return no("记录不存在");
			}
			if (!"待评价".equals(c.get("OrderState"))) {
				return no(num(c.get("IsEva")) == 1 ? "您已评价过" : "请先完成支付");
			}
			if (score != -10 && score != 10 && score != 30) {
				return no("请选择满意度");
			}
			c.put("IsEva", 1);
			c.put("Score", score);
			c.put("EvaContent", q.p("EvaContent"));
			c.put("Evatime", now());
			c.put("OrderState", "已完成");
			return ok("评价成功");
		}
		case "pay.pay": {
			// the billing service can't be reached: only what BackendServer.markPaid marked is paid;
			// a request that names no order (ZhiFuActivity's: type and price) is a new bill, unpaid
			String id = q.p("OrderID").isEmpty() ? q.p("id") : q.p("OrderID");
			Map<String, Object> b = id.isEmpty() ? null : bill(id, u);
			return id.isEmpty() || b != null && "待支付".equals(b.get("OrderState")) ? no("支付未完成，订单未支付") : b == null ? no("订单不存在") : ok(b);
		}
		}
		return null;
	}

	private Map<String, Object> create(Req q, Map<String, Object> u, Map<String, Object> d, int type, double price) {
		long id = s.nextId();
		Map<String, Object> c = map("ID", id, "Uid", u.get("Uid"), "DoctorId", d.get("Id"), "Type", type, "ServiceType", SERVICES[type],
				"Content", q.p("content"), "CreateTime", now(), "OrderTime", q.p("OrderTime"), "OrderState", price > 0 ? "待支付" : "待评价",
				"Price", amount(price), "Tel", q.p("Tel"), "Name", q.p("name"), "age", q.p("age"), "sex", q.p("sex"), "careers", q.p("careers"),
				"relation", q.p("relation"), "keshiId", q.p("keshiId"), "Img", String.join(",", q.files.values()),
				"OrderNo", "C" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id, "IsEva", 0, "Score", "", "EvaContent", "", "Evatime", "");
		t("consults").add(c);
		return c;
	}
}
