package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, accounts (User.ashx): SMS codes, register, log in (phone or third party),
 * password reset and phone binding, profile and avatar, personal-centre counts, feedback, medical
 * records, and the IM token and user lookups (User.ashx, Doctor.ashx, conversation.ashx).
 */
class AccountHandler extends Handler {

	AccountHandler(BackendServer s) {
		super(s);
	}

	@Override
	Object handle(String key, Req q) {
		Map<String, Object> u = user(q);
		String tel = q.p("tel");
		switch (key) {
		case "user.gettel": {
			// type 1: register or bind a phone; type 2: reset the password. The reply carries the code: the app checks it itself when it resets or binds
			boolean known = row("users", "Tels", tel) != null, reset = "2".equals(q.p("type"));
			if (!tel.matches("1\\d{10}")) {
				return no("请输入正确的手机号");
			}
			if (known != reset) {
				return no(reset ? "该手机号尚未注册" : "该手机号已注册");
			}
			String code = String.valueOf(100000 + s.random.nextInt(900000));
			s.codes.put(tel, code);
			System.out.println("[backend] SMS code for " + tel + ": " + code);
			return ok(code);
		}
		case "user.register": {
			tel = q.p("name");
			if (row("users", "Tels", tel) != null) {
				return no("该手机号已注册");
			}
			if (!q.p("Code").equals(s.codes.get(tel))) {
				return no("验证码错误");
			}
			if (q.p("password").isEmpty()) {
				return no("请输入密码");
			}
			s.codes.remove(tel);
			u = newUser(tel, "", "", "mobile");
			u.put("password", q.p("password"));
			u.put("RecommendID", q.p("RecommendID"));
			return ok(map("Id", str(u.get("Id")), "Uid", u.get("Uid")));
		}
		case "user.login":
			u = row("users", "Tels", q.p("name"));
			if (u == null) {
				u = row("users", "Uid", q.p("name"));
			}
			if (u == null || q.p("password").isEmpty() || !q.p("password").equals(u.get("password"))) {
				return no("用户名或密码错误");
			}
			return ok(Arrays.asList(out(q, u)));
		case "user.QQLogin":
			if (q.p("openID").isEmpty()) {
				return no("授权失败");
			}
			for (Map<String, Object> m : t("users")) {
				if (q.p("openID").equals(m.get("openID")) && q.p("Ltype").equals(m.get("Ltype"))) {
					u = m;
				}
			}
			if (u == null) {
				u = newUser("", q.p("name"), q.p("img"), q.p("Ltype"));
				u.put("openID", q.p("openID"));
			}
			return ok(out(q, u));
		case "user.BandDingTel":
			u = row("users", "Id", q.p("Id"));
			tel = q.p("Tel");
			if (u == null) {
				return no("用户不存在");
			}
			if (row("users", "Tels", tel) != null && row("users", "Tels", tel) != u) {
				return no("该手机号已被绑定");
			}
			if (s.codes.remove(tel) == null || q.p("PassWord").isEmpty()) {
				return no("请先获取验证码并设置密码");
			}
			u.put("Tels", tel);
			u.put("password", q.p("PassWord"));
			return ok(out(q, u));
		case "user.YanZhengPassWord":
			u = row("users", "Tels", tel);
			if (u == null) {
				return no("该手机号尚未注册");
			}
			if (q.p("Pass").isEmpty() || s.codes.remove(tel) == null) {
				return no("请先获取验证码并设置密码");
			}
			u.put("password", q.p("Pass"));
			return ok("密码设置成功");
		case "user.YanZhen":
			return !q.p("Code").isEmpty() && (tel.isEmpty() ? s.codes.containsValue(q.p("Code")) : q.p("Code").equals(s.codes.get(tel)))
					? ok("验证成功") : no("验证码错误");
		case "user.adduser":
		case "user.updpass":
		case "user.headportrait":
		case "user.oneuser":
			u = row("users", "Id", q.p("id"));
			if (u == null) {
				return no("用户不存在");
			}
			if (key.equals("user.adduser")) {
				// only the fields sent non-empty change
				for (String k : new String[] { "name", "age", "sex", "Height", "Weight", "RecommendID", "careers", "email" }) {
					if (!q.p(k).isEmpty()) {
						u.put(k, q.p(k));
					}
				}
			} else if (key.equals("user.updpass")) {
				if (!q.p("OldPassWord").equals(u.get("password"))) {
					return no("原密码错误");
				}
				if (q.p("PassWord").isEmpty()) {
					return no("请输入新密码");
				}
				u.put("password", q.p("PassWord"));
			} else if (key.equals("user.headportrait")) {
				if (q.files.isEmpty()) {
					return no("请选择头像图片");
				}
				u.put("Img", q.files.values().iterator().next());
			}
			return ok(out(q, u));
		case "user.getUserByUid":
			return u == null ? no("用户不存在") : ok(out(q, u));
		// The token is made up here from the Uid and a random number; RongCloud's own tokens come
		// from its server, which this handler never calls.
		case "user.RongYun":
			// the IM stand-in reports as the user the part of the token before ':'
			return u == null ? map("code", "404", "token", "")
					: map("code", "200", "token", u.get("Uid") + ":" + Long.toHexString(s.random.nextLong()));
		case "user.RongYun_s":
		case "doctor.RongYun":
			u = doctor(q.p("DoctorID"));
			return u == null ? no("医生不存在") : ok(im(q, u));
		case "doctor.RongYun_s":
			u = u != null ? u : row("doctors", "Uid", q.p("Uid"));
			return u == null ? no("用户不存在") : ok(im(q, u));
		case "conversation.get": {
			// the user's chat partners: the doctors consulted or followed
			if (u == null) {
				return no("请先登录");
			}
			List<Object> l = new ArrayList<Object>(), seen = new ArrayList<Object>();
			for (Map<String, Object> m : newest(t("consults"))) {
				if (m.get("Uid").equals(u.get("Uid")) && !seen.contains(str(m.get("DoctorId")))) {
					seen.add(str(m.get("DoctorId")));
				}
			}
			for (Map<String, Object> m : newest(rows("follows", "Uid", u.get("Uid")))) {
				if (!seen.contains(str(m.get("DoctorId")))) {
					seen.add(str(m.get("DoctorId")));
				}
			}
			for (Object id : seen) {
				if (doctor((String) id) != null) {
					l.add(im(q, doctor((String) id)));
				}
			}
			return ok(l);
		}
		case "user.Count": {
			if (u == null) {
				return no("请先登录");
			}
			int con = 0, order = 0;
			for (Map<String, Object> m : rows("consults", "Uid", u.get("Uid"))) {
				con += "待评价".equals(m.get("OrderState")) ? 1 : 0;
			}
			for (Map<String, Object> m : rows("orders", "Uid", u.get("Uid"))) {
				order += num(m.get("Deleted")) == 0 && ("待支付".equals(m.get("State")) || "已发货".equals(m.get("State"))) ? 1 : 0;
			}
			return ok(Arrays.asList(map("Sumcon", String.valueOf(con), "Sumorder", String.valueOf(order),
					"Sumatt", String.valueOf(rows("follows", "Uid", u.get("Uid")).size()),
					"Sumcase", String.valueOf(rows("records", "Uid", u.get("Uid")).size()))));
		}
		case "user.AddQueFeed":
			if (q.p("content").isEmpty()) {
				return no("请输入反馈内容");
			}
			t("feedback").add(map("Uid", q.p("Uid"), "content", q.p("content"), "email", q.p("email"), "CreateTime", now()));
			return ok("提交成功");
		case "user.gengxin":
			return ok(s.seed.get("version"));
		case "user.selcaseh": {
			if (u == null) {
				return no("请先登录");
			}
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> m : newest(rows("records", "Uid", u.get("Uid")))) {
				if (q.p("TypeCome").isEmpty() || q.p("TypeCome").equals(m.get("TypeCome"))) {
					l.add(m);
				}
			}
			return ok(l);
		}
		case "user.addcasehb": {
			if (u == null) {
				return no("请先登录");
			}
			if (q.p("title").isEmpty() || q.p("contest").isEmpty()) {
				return no("请填写病历标题和内容");
			}
			Map<String, Object> r = map("Id", s.nextId(), "Uid", u.get("Uid"), "TypeCome", q.p("TypeCome").isEmpty() ? "自己" : q.p("TypeCome"),
					"title", q.p("title"), "name", q.p("name"), "contest", q.p("contest"), "createtime", now(), "type", "患者录入",
					"Img", String.join(",", q.files.values()));
			t("records").add(r);
			return ok(map("Id", r.get("Id")));
		}
		case "user.onecasehistory": {
			Map<String, Object> r = row("records", "Id", q.p("id"));
			return r == null ? no("病历不存在") : ok(r);
		}
		}
		return null;
	}

	private Map<String, Object> newUser(String tel, String name, String img, String ltype) {
		long id = s.nextId();
		Map<String, Object> u = map("Id", id, "Uid", String.valueOf(100000 + id), "name", name, "Tels", tel, "sex", "", "age", "",
				"careers", "", "openID", "", "Img", img, "RecommendID", "", "Ltype", ltype, "Height", "", "Weight", "", "email", "");
		t("users").add(u);
		return u;
	}

	/** A user as the app reads it (the bean's keys), without the password. */
	private static Map<String, Object> out(Req q, Map<String, Object> u) {
		Map<String, Object> m = map();
		m.putAll(u);
		m.remove("password");
		m.put("Img", abs(q, u.get("Img")));
		return m;
	}

	/** Who a chat partner is: IM user id, name, avatar. */
	private static Map<String, Object> im(Req q, Map<String, Object> u) {
		return map("Uid", u.get("Uid"), "Name", u.containsKey("Name") ? u.get("Name") : u.get("name"), "Img", abs(q, u.get("Img")),
				"DoctorID", u.containsKey("Name") ? u.get("Id") : "");
	}
}
