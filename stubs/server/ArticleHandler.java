package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, reading (User.ashx): banners, interviews (专访) and the regimen articles of
 * the four types (1 食疗, 2 药膳, 3 针灸推拿, 4 学点中医) with their categories, search and read
 * counts.
 */
class ArticleHandler extends Handler {

	ArticleHandler(BackendServer s) {
		super(s);
	}

	@Override
	@SuppressWarnings("unchecked")
	Object handle(String key, Req q) {
		List<Object> l = new ArrayList<Object>();
		Map<String, Object> a;
		switch (key) {
		case "user.ActivityImg":
			// the home page's banners, or with category=1 the shop's
			return map("Status", "true", "Results", rows("banners", "category", num(q.p("category"))));
		case "user.ZhuanFang":
			return ok(page(q, newest(t("interviews"))));
		case "user.ZhuanFangDetail":
		case "user.ZhuanFangCount":
		case "user.readDetail":
		case "user.getReadCount":
			// the ...Detail calls count one read
			a = row(key.contains("ZhuanFang") ? "interviews" : "articles", "Id", q.p("id"));
			if (a == null) {
				return no("内容不存在");
			}
			if (key.endsWith("Detail")) {
				a.put("ReadCount", num(a.get("ReadCount")) + 1);
			}
			return ok(map("ReadCount", a.get("ReadCount")));
		case "user.YaoShanTuiJian":
			for (Map<String, Object> m : t("articles")) {
				if (num(m.get("Rec")) == 1) {
					l.add(out(m));
				}
			}
			return ok(l);
		case "user.Seltypename":
			for (Map<String, Object> m : rows("categories", "Type", q.p("typeid"))) {
				l.add(map("TypeID", m.get("TypeID"), "typename", m.get("typename")));
			}
			return ok(l);
		case "user.SelShiLiao": {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> m : rows("articles", "TypeID", q.p("typeid"))) {
				if (str(m.get("Type")).equals(q.p("type"))) {
					rows.add(out(m));
				}
			}
			if (!q.p("type").equals("2")) {
				return ok(page(q, rows));
			}
			// 药膳 come grouped by their kind
			for (Object o : page(q, rows)) {
				Map<String, Object> m = (Map<String, Object>) o;
				Map<String, Object> g = null;
				for (Object x : l) {
					g = ((Map<?, ?>) x).get("Ftypename").equals(m.get("group")) ? (Map<String, Object>) x : g;
				}
				if (g == null) {
					l.add(g = map("Ftypename", m.get("group"), "Typename", new ArrayList<Object>()));
				}
				((List<Object>) g.get("Typename")).add(m);
			}
			return ok(l);
		}
		case "user.OneShiLiao":
			a = row("articles", "Id", q.p("id"));
			if (a == null || !str(a.get("Type")).equals(q.p("type"))) {
				return no("内容不存在");
			}
			return ok(q.p("type").equals("3") ? Arrays.asList(out(a)) : out(a));
		case "user.Ssearch":
			for (Map<String, Object> m : t("articles")) {
				if (!q.p("keyword").isEmpty() && (m.get("title") + " " + m.get("yongfa")).contains(q.p("keyword"))) {
					l.add(out(m));
				}
			}
			return ok(page(q, l));
		}
		return null;
	}

	/** An article under the keys its type's screens read (the name as drugname or typename, and so on). */
	private static Map<String, Object> out(Map<String, Object> a) {
		Map<String, Object> m = map();
		m.putAll(a);
		m.put("img", a.get("Img"));
		m.put("readcount", str(a.get("ReadCount")));
		m.put("drugname", a.get("title"));
		m.put("describes", a.get("yongfa"));
		if (num(a.get("Type")) == 3) {
			m.put("typename", a.get("title"));
		}
		return m;
	}
}
