/*
 * Turns each path into a small HTML page built from the shared in-memory tables and seed data,
 * with every text escaped by esc and wrapped by html. Opening an interview adds one to its stored
 * ReadCount. The page method gives null for an unknown path or a missing row, and handle answers
 * no key at all, since it always returns null.
 */
package server;

import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, the web pages the app opens in its web view, as plain pages that show the
 * item asked for: an interview (ZhuangFang.aspx, a view counts as a read), the shared articles
 * (brand/CuLife/*.aspx), about us (brand/GuanYuWoMen.aspx), the self-test questionnaire
 * (Questionaire/tenQuestion.html), a product's description (Activity/ShowProduct.aspx) and the
 * UnionPay page (paywap/app_pay.aspx), which can't take a payment: the order stays unpaid.
 */
class Pages extends Handler {

	static final String[] TEXTS = { "yongfa", "foodmaterial", "recipe", "effect", "xingweiguijing", "usages", "apply", "taboo",
			"yaoshans", "alias", "location", "unbind", "indications", "peiwu", "cijiufa", "jingluogongxiao", "content" };

	Pages(BackendServer s) {
		super(s);
	}

	@Override
	Object handle(String key, Req q) {
		return null;
	}

	/** The page at this path (lower case), or null if there is none. */
	String page(String path, Req q) {
		Map<String, Object> m;
		switch (path) {
		case "/zhuangfang.aspx":
			m = row("interviews", "Id", q.p("id"));
			if (m == null) {
				return null;
			}
			m.put("ReadCount", num(m.get("ReadCount")) + 1);
			return html(q, str(m.get("NTitle")), m.get("Img"), p(str(m.get("CreateTime")), str(m.get("Abstract")), str(m.get("Content")), "阅读 " + m.get("ReadCount")));
		case "/brand/culife/yaoshan_s.aspx":
		case "/brand/culife/shiliao.aspx":
		case "/brand/culife/zhentui.aspx":
		case "/brand/culife/zhongyiyangsheng.aspx": {
			m = row("articles", "Id", q.p("id"));
			if (m == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			for (String k : TEXTS) {
				b.append(m.containsKey(k) ? p(str(m.get(k))) : "");
			}
			return html(q, str(m.get("title")), m.get("Img"), b.toString());
		}
		case "/brand/guanyuwomen.aspx":
			return html(q, "关于我们", "/img/banner.png", p(str(s.seed.get("about"))));
		case "/questionaire/tenquestion.html": {
			List<?> questions = (List<?>) s.seed.get("questions");
			StringBuilder b = new StringBuilder("<form><input type=\"hidden\" name=\"uid\" value=\"" + esc(q.p("uid")) + "\">");
			int yes = 0, answered = 0;
			for (int i = 0; i < questions.size(); i++) {
				yes += q.p("q" + i).equals("1") ? 1 : 0;
				answered += q.p("q" + i).isEmpty() ? 0 : 1;
				b.append(p((i + 1) + ". " + questions.get(i))).append("<label><input type=\"radio\" name=\"q" + i + "\" value=\"1\">是</label> ")
						.append("<label><input type=\"radio\" name=\"q" + i + "\" value=\"0\">否</label>");
			}
			String head = answered == 0 ? "请根据近一年的体验作答。" : "您有" + yes + "项符合。" + (yes >= 3 ? "建议请中医师辨识体质并调理。" : "体质较为平和，请保持。");
			return html(q, "中医体质自测", null, p(head) + b + "<p><button>提交</button></p></form>");
		}
		case "/activity/showproduct.aspx":
			m = row("products", "Id", q.p("id"));
			if (m == null) {
				return null;
			}
			return html(q, str(m.get("Name")), m.get("Image"), p(str(m.get("Text")), "原价 ￥" + m.get("UnitPrice"), "会员价 ￥" + m.get("MemberPrice"),
					"折扣价 ￥" + m.get("DiscountPrice")));
		case "/paywap/app_pay.aspx":
			m = bill(q.p("OrderID"), null);
			if (m == null) {
				return html(q, "银联支付", null, p("订单不存在"));
			}
			return html(q, "银联支付", null, p("订单号 " + m.get("OrderNo"), "金额 ￥" + m.get("Price"),
					"待支付".equals(m.get("OrderState")) ? "银联支付暂不可用，订单未支付" : "订单状态：" + m.get("OrderState")));
		}
		return null;
	}

	private static String html(Req q, String title, Object img, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + (img == null ? "" : "<img src=\"" + esc(abs(q, img)) + "\">") + body + "</body></html>";
	}

	private static String p(String... texts) {
		StringBuilder b = new StringBuilder();
		for (String t : texts) {
			b.append("<p>").append(esc(t)).append("</p>");
		}
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
