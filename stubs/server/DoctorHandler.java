package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, doctors (User.ashx, Doctor.ashx, Payconsult.ashx, Hospital/KeshiHandler.ashx):
 * provinces and cities, hospitals, departments and clinics, doctor lists filtered and paged as the
 * screens ask, doctor details with live counts, follows, clinic times, evaluations and patient
 * shares.
 */
class DoctorHandler extends Handler {

	DoctorHandler(BackendServer s) {
		super(s);
	}

	@Override
	Object handle(String key, Req q) {
		Map<String, Object> u = user(q), d;
		List<Object> l = new ArrayList<Object>();
		switch (key) {
		case "user.T":
			return map("Status", "true", "Provinces", t("provinces"));
		case "user.Proname":
			for (Map<String, Object> p : t("provinces")) {
				l.add(map("ProName", p.get("Province"), "Id", p.get("Id")));
			}
			return ok(l);
		case "user.Hosname":
			for (Map<String, Object> h : t("hospitals")) {
				if (str(h.get("CityId")).equals(q.p("Cityid"))) {
					l.add(h);
				}
			}
			return ok(l);
		case "user.MenZhenName":
			return ok(rows("clinics", "CityId", q.p("CityID")));
		case "user.Dkeshi":
		case "keshihandler.getAll":
			for (Map<String, Object> k : t("departments")) {
				l.add(map("Id", k.get("Id"), "name", k.get("name")));
			}
			return ok(l);
		case "user.allkeshi":
			// the hospital's departments: those its doctors work in
			for (Map<String, Object> k : t("departments")) {
				for (Map<String, Object> m : rows("doctors", "Kid", k.get("Id"))) {
					if (str(m.get("Hid")).equals(q.p("Hid"))) {
						l.add(map("Id", k.get("Id"), "Dname", k.get("name"), "Xkeshi", k.get("Xkeshi")));
						break;
					}
				}
			}
			return map("Status", "true", "KeShi", l);
		case "user.searchDoctor":
		case "user.CtiyDoctor":
		case "user.HosDoctor":
		case "user.KeShiDoctor":
		case "user.CeShiDoctor":
		case "user.RecDoctor":
		case "payconsult.PayCon":
		case "payconsult.ProShanChang":
		case "payconsult.DisShouSuo":
		case "user.MenZhen":
		case "user.SelMenZhenDoc":
		case "doctor.selhospital":
		case "doctor.Tudi":
		case "user.listPreservableDoctor":
			return ok(page(q, doctors(key, q)));
		case "user.MyGDoctor":
		case "user.MyDoctor":
			if (u == null) {
				return no("请先登录");
			}
			for (Map<String, Object> f : newest(rows("follows", "Uid", u.get("Uid")))) {
				l.add(card(q, doctor(str(f.get("DoctorId"))), key.equals("user.MyDoctor")));
			}
			return ok(page(q, l));
		}
		// the calls below are about one doctor
		d = doctor(!q.p("Did").isEmpty() ? q.p("Did") : !q.p("DoctorID").isEmpty() ? q.p("DoctorID") : q.p("id"));
		if (key.equals("user.doctorMain")) {
			u = row("users", "Uid", q.p("id")); // this call names the user "id"
		}
		if (d == null) {
			return key.matches("user\\.(SeeDoctor|doctorMain|seldy|DocZixun|Isattention|listDoctorEvaluate|addDiscussionOnDoctor"
					+ "|listDiscussionOnDoctor|PriMoney|PayPicDoc)|doctor\\.(Xiangdoctor|ErWeiMa|OutTime)") ? no("医生不存在") : null;
		}
		String id = str(d.get("Id")), hos = name("hospitals", "Hosid", d.get("Hid"), "name"), dept = name("departments", "Id", d.get("Kid"), "name");
		List<Map<String, Object>> evas = evaluations(d);
		boolean follows = u != null && following(u, d) != null;
		switch (key) {
		case "user.SeeDoctor":
			return ok(Arrays.asList(map("DoctorID", id, "name", d.get("Name"), "NickName", d.get("NickName"), "Img", d.get("Img"),
					"Kname", dept, "Hname", hos, "MenZname", name("clinics", "Id", d.get("MenId"), "MenZname"),
					"State", str(d.get("State")), "Imgcharge", str(d.get("Imgcharge")), "Telcharge", str(d.get("Telcharge")),
					"Mencharge", str(d.get("Mencharge")), "Privatedoctor", str(d.get("Privatedoctor")),
					"Pristate", u != null && plan(u, d) ? "1" : "0", "Guanstate", follows ? "1" : "0", "pingfen", rate(evas),
					"zongshu", String.valueOf(served(d, null)), "fensi", String.valueOf(fans(d)), "DKeShiId", str(d.get("Kid")),
					"ImgState", str(d.get("ImgState")), "TelState", str(d.get("TelState")), "PriDocState", str(d.get("PriDocState")),
					"MenZhenState", str(d.get("MenZhenState")), "SumTuwen", sum(d, "01"), "SumTuWenScore", stars(evas, "01"),
					"SumTel", sum(d, "2"), "SumTelScore", stars(evas, "2"), "SumPri", sum(d, "3"), "SumMenZhen", sum(d, "45"),
					"SumMenZhenScore", stars(evas, "45"))));
		case "user.doctorMain": {
			List<Object> last = new ArrayList<Object>();
			for (Map<String, Object> c : evas.subList(0, Math.min(3, evas.size()))) {
				last.add(eva(c));
			}
			return ok(map("Id", d.get("Id"), "DoctorId", d.get("Id"), "Img", abs(q, d.get("Img")), "Name", d.get("Name"),
					"IsFollow", String.valueOf(follows), "State", d.get("State"), "NickName", d.get("NickName"), "Keshi", dept,
					"HospitalName", hos, "ConsultingCount", String.valueOf(served(d, null)), "GoodEvaRate", rate(evas),
					"FansCount", String.valueOf(fans(d)), "Illness", d.get("Illness"), "Brief", d.get("Brief"),
					"Evas", map("Count", String.valueOf(evas.size()), "lastEvas", map("Results", last))));
		}
		case "doctor.Xiangdoctor":
			return ok(map("Id", d.get("Id"), "name", d.get("Name"), "NickName", d.get("NickName"), "Brief", d.get("Brief"),
					"department", dept, "Infirmaryname", hos, "illness", d.get("Illness"), "Type", num(d.get("MenZhenState")) == 1 ? "出诊" : "停诊",
					"skytime", skytime(d), "Tel", d.get("Tel"), "website", abs(q, d.get("website")), "Img", d.get("Img")));
		case "user.seldy":
			// type 1: the doctor's news; type 3: evaluations
			if (q.p("type").equals("3")) {
				for (Map<String, Object> c : evas) {
					l.add(eva(c));
				}
			} else {
				for (Map<String, Object> n : newest(rows("news", "DoctorId", id))) {
					l.add(n);
				}
			}
			return ok(l);
		case "user.listDoctorEvaluate":
			for (Map<String, Object> c : evas) {
				l.add(eva(c));
			}
			return ok(page(q, l));
		case "user.DocZixun":
			return ok(Arrays.asList(map("skytime", skytime(d), "illness", d.get("Illness"), "experience", d.get("Experience"))));
		case "user.Isattention":
			// one call follows, the next unfollows
			if (u == null) {
				return no("请先登录");
			}
			if (follows) {
				t("follows").remove(following(u, d));
				return no("已取消关注");
			}
			t("follows").add(map("Uid", u.get("Uid"), "DoctorId", d.get("Id"), "CreateTime", now()));
			return ok("关注成功");
		case "user.addDiscussionOnDoctor":
			// this caller tests Status as a JSON boolean
			if (u == null || q.p("disease").isEmpty() || q.p("experienceShare").isEmpty()) {
				return map("Status", false, "Results", u == null ? "请先登录" : "请填写疾病和看病过程");
			}
			t("shares").add(map("Did", d.get("Id"), "Uid", u.get("Uid"), "disease", q.p("disease"), "feeling", q.p("feeling"),
					"efficacy", q.p("efficacy"), "treatMethod", q.p("treatMethod"), "experienceShare", q.p("experienceShare"), "CreateTime", now()));
			return map("Status", true, "Results", "提交成功");
		case "user.listDiscussionOnDoctor":
			for (Map<String, Object> m : newest(rows("shares", "Did", id))) {
				l.add(map("UserName", who(str(m.get("Uid"))), "CreateTime", m.get("CreateTime"), "Disease", m.get("disease"),
						"Efficacy", m.get("efficacy"), "Feeling", m.get("feeling"), "TreatMethod", m.get("treatMethod"),
						"ExperienceShare", m.get("experienceShare")));
			}
			return ok(page(q, l));
		case "doctor.ErWeiMa":
			// what the QR code holds is the doctor id, as the app's scanner hands it on
			return ok(map("DoctorID", d.get("Id"), "Name", d.get("Name"), "Content", id, "Img", abs(q, "/img/qr.png")));
		case "user.PriMoney":
			return ok(map("WeekMoney", str(d.get("WeekMoney")), "MonthMoney", str(d.get("MonthMoney")), "YearMoney", str(d.get("YearMoney"))));
		case "user.PayPicDoc":
			if (u == null) {
				return no("请先登录");
			}
			return num(d.get("PriDocState")) == 1 ? ok("请选择私人医生套餐") : no("该医生暂未开通私人医生服务");
		case "doctor.OutTime": {
			String date = q.p("Time");
			if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return no("请选择日期");
			}
			return ok(Arrays.asList(map("Morning", d.get("Morning"), "Nooning", d.get("Nooning"), "Night", d.get("Night"),
					"Morningstate", full(d, date + "上午") ? "1" : "0", "Nooningstate", full(d, date + "下午") ? "1" : "0",
					"Nightstate", full(d, date + "晚上") ? "1" : "0")));
		}
		}
		return null;
	}

	/** The doctors of a list model, filtered by what the request names. */
	private List<Object> doctors(String key, Req q) {
		List<Object> l = new ArrayList<Object>();
		String city = q.p("cityid"), pro = q.p("ProID").isEmpty() ? q.p("region") : q.p("ProID"), dept = q.p("KeShiID").isEmpty() ? q.p("keshiId") : q.p("KeShiID");
		String word = (q.p("keyword") + q.p("Disease")).toLowerCase(), clinic = q.p("MenId");
		if (key.equals("user.SelMenZhenDoc")) {
			dept = ""; // its caller always sends KeShiID=1: the clinic's doctors are all listed
		}
		for (Map<String, Object> d : t("doctors")) {
			Map<String, Object> h = row("hospitals", "Hosid", d.get("Hid")), c = row("clinics", "Id", d.get("MenId")), p = province(h.get("CityId"));
			if (key.matches("user\\.(MenZhen|SelMenZhenDoc)") && c == null
					|| key.equals("doctor.selhospital") && num(d.get("Famous")) == 0
					|| key.equals("doctor.Tudi") && !str(d.get("Master")).equals(q.p("id"))
					|| key.equals("user.listPreservableDoctor") && ((List<?>) d.get("Book")).isEmpty()
					|| !city.isEmpty() && !city.equals(str(h.get("CityId"))) && (c == null || !city.equals(str(c.get("CityId"))))
					|| !pro.isEmpty() && !pro.equals("0") && !pro.equals(str(p.get("Id")))
					|| !q.p("HosID").isEmpty() && !q.p("HosID").equals(str(d.get("Hid")))
					|| !q.p("Xid").isEmpty() && !q.p("Xid").equals(str(d.get("Xid")))
					|| !dept.isEmpty() && !dept.equals(str(d.get("Kid")))
					|| !clinic.isEmpty() && !clinic.equals(str(d.get("MenId")))
					|| !word.isEmpty() && !(d.get("Name") + " " + d.get("Illness") + " " + h.get("name")).toLowerCase().contains(word)) {
				continue;
			}
			// these callers load Img as it is; the others put URL_GBase before it
			Map<String, Object> m = card(q, d, key.matches("user\\.searchDoctor|payconsult\\..*"));
			if (key.equals("user.listPreservableDoctor")) {
				List<?> b = (List<?>) d.get("Book");
				m.put("DoctorServices", Arrays.asList(
						map("ServiceCode", 3, "Price", b.get(0), "ServiceFee", b.get(1), "TotalPrice", num(b.get(0)) + num(b.get(1))),
						map("ServiceCode", 5, "Price", b.get(2), "ServiceFee", 0, "TotalPrice", b.get(2))));
			}
			l.add(m);
		}
		return l;
	}

	/** A doctor in a list, under every key the list screens read. */
	private Map<String, Object> card(Req q, Map<String, Object> d, boolean absImg) {
		String hos = name("hospitals", "Hosid", d.get("Hid"), "name");
		return map("Id", d.get("Id"), "DoctorId", d.get("Id"), "DoctorID", d.get("Id"), "Pid", d.get("Id"), "Name", d.get("Name"),
				"name", d.get("Name"), "Dname", d.get("Name"), "NickName", d.get("NickName"), "HospitalName", hos, "Hname", hos,
				"MenZname", name("clinics", "Id", d.get("MenId"), "MenZname"), "Keshi", name("departments", "Id", d.get("Kid"), "name"),
				"Illness", d.get("Illness"), "illness", d.get("Illness"), "TRIM(illness)", d.get("Illness"),
				"Img", absImg ? abs(q, d.get("Img")) : d.get("Img"), "State", d.get("State"), "outtimes", d.get("outtimes"),
				"Imgcharge", d.get("Imgcharge"), "Telcharge", d.get("Telcharge"));
	}

	private Map<String, Object> following(Map<String, Object> u, Map<String, Object> d) {
		for (Map<String, Object> f : rows("follows", "Uid", u.get("Uid"))) {
			if (str(f.get("DoctorId")).equals(str(d.get("Id")))) {
				return f;
			}
		}
		return null;
	}

	private long fans(Map<String, Object> d) {
		return num(d.get("Fans")) + rows("follows", "DoctorId", d.get("Id")).size();
	}

	/** Consultations the doctor has taken (paid or free), of the given types ("01" = free and 图文) or all. */
	private int served(Map<String, Object> d, String types) {
		int n = 0;
		for (Map<String, Object> c : rows("consults", "DoctorId", d.get("Id"))) {
			n += !"待支付".equals(c.get("OrderState")) && (types == null || types.contains(str(c.get("Type")))) ? 1 : 0;
		}
		return n;
	}

	private String sum(Map<String, Object> d, String types) {
		int n = served(d, types);
		return n == 0 ? "" : String.valueOf(n);
	}

	/** Evaluated consultations, latest evaluation first. */
	private List<Map<String, Object>> evaluations(Map<String, Object> d) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : rows("consults", "DoctorId", d.get("Id"))) {
			if (num(c.get("IsEva")) == 1) {
				l.add(c);
			}
		}
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return str(b.get("Evatime")).compareTo(str(a.get("Evatime")));
			}
		});
		return l;
	}

	/** The share of satisfied evaluations (score 10 or 30), as a fraction. */
	private static String rate(List<Map<String, Object>> evas) {
		int good = 0;
		for (Map<String, Object> c : evas) {
			good += num(c.get("Score")) > 0 ? 1 : 0;
		}
		return evas.isEmpty() ? "0" : String.format("%.2f", good / (double) evas.size());
	}

	/** Stars out of 5 from the evaluations of these consultation types, "" if none. */
	private static String stars(List<Map<String, Object>> evas, String types) {
		double sum = 0;
		int n = 0;
		for (Map<String, Object> c : evas) {
			if (types.contains(str(c.get("Type")))) {
				sum += num(c.get("Score")) >= 30 ? 5 : num(c.get("Score")) > 0 ? 4 : 2;
				n++;
			}
		}
		return n == 0 ? "" : String.valueOf(Math.round(sum / n));
	}

	/**
	 * One evaluation, under the keys of both evaluation lists. ConsultingType is in the booking
	 * screens' service codes (3 门诊, 4 网上包周 = the private-doctor plan, 5 上门), type in the consultations'.
	 */
	private Map<String, Object> eva(Map<String, Object> c) {
		Map<String, Object> u = row("users", "Uid", c.get("Uid"));
		return map("UserType", u == null ? "mobile" : u.get("Ltype"), "name", who(str(c.get("Uid"))),
				"ConsultingType", String.valueOf("012435".charAt((int) num(c.get("Type")))),
				"type", str(c.get("Type")), "Evatime", c.get("Evatime"), "Content", c.get("Content"), "content", c.get("Content"),
				"EvaContent", c.get("EvaContent"), "Score", str(c.get("Score")), "score", str(c.get("Score")), "DoctorId", c.get("DoctorId"));
	}

	private String who(String uid) {
		String n = name("users", "Uid", uid, "name");
		return n.isEmpty() ? "用户" + uid : n;
	}

	/** Clinic days and hours, e.g. "周一、周三、周五 上午8:00-11:30 下午13:30-16:30". */
	private static String skytime(Map<String, Object> d) {
		StringBuilder b = new StringBuilder();
		for (char c : str(d.get("Week")).toCharArray()) {
			b.append(b.length() == 0 ? "周" : "、周").append("一二三四五六日".charAt(c - '1'));
		}
		String[] keys = { "Morning", "Nooning", "Night" }, names = { " 上午", " 下午", " 晚上" };
		for (int i = 0; i < 3; i++) {
			b.append(str(d.get(keys[i])).isEmpty() ? "" : names[i] + d.get(keys[i]));
		}
		return b.toString();
	}
}
