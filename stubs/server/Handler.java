package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the backend stand-in's handlers: one request in, the reply object out (turned into JSON
 * by BackendServer), with the helpers they share over the in-memory tables.
 */
abstract class Handler {

	/** One request: query and form values (keys case-insensitive, as ASP.NET reads them) and uploaded files. */
	static class Req {
		final Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		/** part name -> path the file is served at */
		final Map<String, String> files = new LinkedHashMap<String, String>();
		String base;

		String p(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}
	}

	final BackendServer s;

	Handler(BackendServer s) {
		this.s = s;
	}

	/** key is the handler file's name in lower case, a dot and the model, e.g. "user.login"; null if not ours. */
	abstract Object handle(String key, Req q);

	List<Map<String, Object>> t(String table) {
		return s.table(table);
	}

	Map<String, Object> row(String table, String key, Object value) {
		for (Map<String, Object> m : t(table)) {
			if (str(m.get(key)).equals(str(value))) {
				return m;
			}
		}
		return null;
	}

	List<Map<String, Object>> rows(String table, String key, Object value) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : t(table)) {
			if (str(m.get(key)).equals(str(value))) {
				l.add(m);
			}
		}
		return l;
	}

	Map<String, Object> user(Req q) {
		return q.p("Uid").isEmpty() ? null : row("users", "Uid", q.p("Uid"));
	}

	Map<String, Object> doctor(String id) {
		return row("doctors", "Id", id);
	}

	String name(String table, String key, Object id, String field) {
		Map<String, Object> m = row(table, key, id);
		return m == null ? "" : str(m.get(field));
	}

	/** The province that holds a city. */
	Map<String, Object> province(Object cityId) {
		for (Map<String, Object> p : t("provinces")) {
			for (Object c : (List<?>) p.get("Citys")) {
				if (str(((Map<?, ?>) c).get("CityId")).equals(str(cityId))) {
					return p;
				}
			}
		}
		return null;
	}

	/** Whether the user has a paid private-doctor plan with the doctor that has not run out. */
	boolean plan(Map<String, Object> u, Map<String, Object> d) {
		for (Map<String, Object> c : rows("consults", "Uid", u.get("Uid"))) {
			if (num(c.get("Type")) == 3 && str(c.get("DoctorId")).equals(str(d.get("Id"))) && num(c.get("Expire")) > System.currentTimeMillis()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a clinic period ("yyyy-MM-dd" + 上午/下午/晚上 + ...) can't be booked: the doctor has no
	 * clinic then, or its quota of bookings is taken. A time without a period is never full.
	 */
	boolean full(Map<String, Object> d, String time) {
		String[] labels = { "上午", "下午", "晚上" }, keys = { "Morning", "Nooning", "Night" };
		for (int p = 0; p < 3; p++) {
			if (time.contains(labels[p])) {
				Calendar c = Calendar.getInstance();
				try {
					c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time.substring(0, 10)));
				} catch (Exception e) {
					return true;
				}
				int n = 0;
				for (Map<String, Object> m : rows("consults", "DoctorId", d.get("Id"))) {
					n += num(m.get("Type")) == 4 && str(m.get("OrderTime")).startsWith(time.substring(0, 10)) && str(m.get("OrderTime")).contains(labels[p]) ? 1 : 0;
				}
				return num(d.get("MenZhenState")) != 1 || str(d.get(keys[p])).isEmpty()
						|| !str(d.get("Week")).contains(String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)) || n >= num(d.get("Quota"));
			}
		}
		return false;
	}

	/**
	 * What the billing service sees of an order or consultation: Id, OrderNo, Price, OrderState.
	 * Found by id or order number; with neither, the user's latest one. Null if there is none.
	 */
	Map<String, Object> bill(String id, Map<String, Object> u) {
		Map<String, Object> last = null;
		for (Map<String, Object> c : t("consults")) {
			if (id.isEmpty() ? u != null && c.get("Uid").equals(u.get("Uid")) : id.equals(str(c.get("ID"))) || id.equals(c.get("OrderNo"))) {
				last = map("Id", c.get("ID"), "OrderNo", c.get("OrderNo"), "Price", c.get("Price"), "OrderState", c.get("OrderState"));
			}
		}
		for (Map<String, Object> o : t("orders")) {
			if ((id.isEmpty() ? u != null && o.get("Uid").equals(u.get("Uid")) : id.equals(str(o.get("Id"))) || id.equals(o.get("Code")))
					&& (last == null || num(o.get("Id")) > num(last.get("Id")))) {
				last = map("Id", o.get("Id"), "OrderNo", o.get("Code"), "Price", o.get("TotalAmount"), "OrderState", o.get("State"));
			}
		}
		return last;
	}

	/** A sum of money as the app shows it: whole yuan without ".0". */
	static Object amount(double d) {
		d = Math.round(d * 100) / 100.0;
		return d == Math.rint(d) ? (Object) (long) d : (Object) d;
	}

	/** The page the request asks for ("Page", "page" or "pageIndex", from 1), PAGE rows a page. */
	static <T> List<T> page(Req q, List<T> l) {
		int n = (int) num(q.p("page").isEmpty() ? q.p("pageIndex") : q.p("page"));
		int from = (Math.max(n, 1) - 1) * BackendServer.PAGE;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + BackendServer.PAGE)));
	}

	/** Newest first: the tables grow at the end. */
	static <T> List<T> newest(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		Collections.reverse(r);
		return r;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object results) {
		return map("Status", "true", "Results", results);
	}

	static Map<String, Object> no(String message) {
		return map("Status", "false", "Results", message);
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static long num(Object o) {
		return (long) dbl(o);
	}

	static double dbl(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A path on this server as a full URL, for callers that load the value as it is. */
	static String abs(Req q, Object path) {
		String p = str(path);
		return p.startsWith("/") ? q.base + p : p;
	}
}
