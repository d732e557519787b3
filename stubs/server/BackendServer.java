package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend, which is not here: the web API under URL_GBase + "/api"
 * (User.ashx, Doctor.ashx, Payconsult.ashx, product/, user/, pay.ashx, conversation.ashx,
 * Hospital/KeshiHandler.ashx, ConsultingHandler.ashx, dispatched on "model"), the web pages the
 * app opens (ZhuangFang.aspx, brand/..., Questionaire/tenQuestion.html, paywap/app_pay.aspx,
 * Activity/ShowProduct.aspx) and the picture files. A plain JDK HTTP server on 127.0.0.1 that
 * does each call's work on in-memory state (one state per server), seeded from seed.json beside
 * this file; pictures are the PNGs here and the files users upload.
 * Payment is a billing service that can't be reached from here: the pay request and the UnionPay
 * page answer unpaid, and only {@link #markPaid}, a test's own call, marks something paid.
 * SMS codes are not sent anywhere: the issued code is logged and {@link #smsCode} gives it to a test.
 *
 * Run it: mvn -q compile exec:java -Dexec.mainClass=server.BackendServer -Dexec.args=8080
 * and start the app with -DURL_GBase=http://127.0.0.1:8080
 */
public class BackendServer implements HttpHandler {

	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping().create();
	static final int PAGE = 5;
	static final File DIR = new File(System.getProperty("server.dir", "stubs/server"));

	final Map<String, Object> seed;
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Random random = new Random();
	long ids = 1000;
	final Handler[] handlers = { new AccountHandler(this), new DoctorHandler(this), new ConsultHandler(this),
			new ArticleHandler(this), new ShopHandler(this) };
	final Pages pages = new Pages(this);
	HttpServer http;

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at http://127.0.0.1:" + s.getPort());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * The billing service's side: marks an unpaid order or consultation (by its Id) paid. A paid
	 * consultation counts as answered (this stand-in has no doctor side), so it waits for the
	 * patient's evaluation; a paid shop order waits for shipping. Returns false if nothing was unpaid.
	 */
	public synchronized boolean markPaid(long id) {
		for (Map<String, Object> c : table("consults")) {
			if (Handler.num(c.get("ID")) == id && "待支付".equals(c.get("OrderState"))) {
				c.put("OrderState", "待评价");
				c.put("Expire", System.currentTimeMillis() + Handler.num(c.get("Days")) * 86400000L);
				return true;
			}
		}
		for (Map<String, Object> o : table("orders")) {
			if (Handler.num(o.get("Id")) == id && "待支付".equals(o.get("State"))) {
				o.put("State", "待发货");
				o.put("PayedAmount", o.get("TotalAmount"));
				return true;
			}
		}
		return false;
	}

	/** The warehouse's side: ships a paid shop order. */
	public synchronized boolean ship(long id) {
		for (Map<String, Object> o : table("orders")) {
			if (Handler.num(o.get("Id")) == id && "待发货".equals(o.get("State"))) {
				o.put("State", "已发货");
				return true;
			}
		}
		return false;
	}

	/** The SMS code last issued to a phone number (null if none is pending). */
	public synchronized String smsCode(String tel) {
		return codes.get(tel);
	}

	@SuppressWarnings("unchecked")
	BackendServer() throws IOException {
		seed = GSON.fromJson(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8),
				new TypeToken<Map<String, Object>>() {}.getType());
		for (Map<String, Object> d : table("doctors")) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("doctorDefaults")).entrySet()) {
				if (!d.containsKey(e.getKey())) {
					d.put(e.getKey(), e.getValue());
				}
			}
			d.put("Uid", String.valueOf(200000 + Handler.num(d.get("Id"))));
		}
		for (Map<String, Object> c : table("consults")) {
			c.put("ServiceType", ConsultHandler.SERVICES[(int) Handler.num(c.get("Type"))]);
			c.put("OrderNo", "C" + c.get("ID"));
		}
		defaults("articles", "Img", "/img/article.png");
		defaults("interviews", "Img", "/img/article.png");
		defaults("products", "Image", "/img/product.png");
	}

	private void defaults(String table, String key, String value) {
		for (Map<String, Object> m : table(table)) {
			if (!m.containsKey(key)) {
				m.put(key, value);
			}
		}
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> l = (List<Map<String, Object>>) seed.get(name);
		if (l == null) {
			seed.put(name, l = new ArrayList<Map<String, Object>>());
		}
		return l;
	}

	long nextId() {
		return ++ids;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			synchronized (this) {
				Handler.Req q = read(x);
				String path = x.getRequestURI().getPath(), low = path.toLowerCase();
				if (low.startsWith("/api/") && low.endsWith(".ashx")) {
					String key = low.substring(low.lastIndexOf('/') + 1, low.length() - 5) + "." + q.p("model");
					Object r = null;
					for (int i = 0; r == null && i < handlers.length; i++) {
						r = handlers[i].handle(key, q);
					}
					if (r == null) {
						code = 404;
						r = Handler.no("未知的请求");
					}
					out = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
				} else if (uploads.containsKey(path) || path.matches("/img/\\w+\\.png")
						&& new File(DIR, path.substring(5)).isFile()) {
					out = uploads.containsKey(path) ? uploads.get(path) : Files.readAllBytes(new File(DIR, path.substring(5)).toPath());
					type = low.endsWith(".png") ? "image/png" : low.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
				} else {
					String html = pages.page(low, q);
					if (html == null) {
						code = 404;
						html = "<html><body>404</body></html>";
					}
					type = "text/html; charset=utf-8";
					out = html.getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = GSON.toJson(Handler.no("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Query and form values, urlencoded or multipart; uploaded files are kept and served back. */
	private Handler.Req read(HttpExchange x) throws IOException {
		Handler.Req q = new Handler.Req();
		String host = x.getRequestHeaders().getFirst("Host");
		q.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
		form(q, x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/")) {
			String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
			String s = new String(body, StandardCharsets.ISO_8859_1);
			for (int i = s.indexOf(b), h, next; i >= 0; i = next) {
				h = s.indexOf("\r\n\r\n", i);
				next = h < 0 ? -1 : s.indexOf(b, h);
				if (next < 0) {
					break;
				}
				String head = s.substring(i + b.length(), h), name = attr(head, "name"), file = attr(head, "filename");
				byte[] data = s.substring(h + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (file == null) {
					q.p.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
				} else if (data.length > 0) {
					String path = "/upload/" + nextId() + "_" + file.replaceAll("[^\\w.]", "");
					uploads.put(path, data);
					q.files.put(name, path);
				}
			}
		} else if (body.length > 0) {
			form(q, new String(body, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void form(Handler.Req q, String s) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.p.putIfAbsent(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
