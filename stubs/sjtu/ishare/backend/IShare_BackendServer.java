/*
 * In-memory stand-in for the app's backend (everything under /ishare/request/), for tests and the
 * start example. It keeps users, pending SMS auth numbers, pool orders and messages in memory and
 * answers the requests the app sends, in the shapes the app's beans parse. Nothing is persisted.
 * It runs on the JDK's com.sun.net.httpserver and uses org.json for JSON.
 */
package sjtu.ishare.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IShare_BackendServer {
	private static final String PREFIX = "/ishare/request/";
	private static final String OPEN = "passengers_incomplete_driver_unjoined";
	private static final String FULL = "passengers_complete_driver_unjoined";
	private static final String CONFIRMED = "joiners_confirmed";
	private static final List<String> GENDERS = List.of("male", "female", "blank");
	private static final List<String> JOBS = List.of("student", "employee", "blank");
	private static final long MIN_LEAD_MILLIS = 30 * 60 * 1000L;
	private static final String JOINED = "\u52a0\u5165\u4e86\u60a8\u7684\u62fc\u5355"; // "joined your pool order"
	private static final String LEFT = "\u9000\u51fa\u4e86\u60a8\u7684\u62fc\u5355";   // "left your pool order"

	private static final class User {
		long id;
		String username, password, nickname, gender, job, token;
		String headPic = "";
	}

	private static final class Joiner {
		long id;
		int seats;
		User user;
		boolean confirmed;
	}

	private static final class Order {
		long id, captainUserId, startTime, distance;
		int totalSeats;
		String poolOrderType, status, note, subjectGender, subjectJob;
		JSONObject start, end, middle;
		final List<Joiner> joiners = new ArrayList<>();
	}

	private record Message(String content, long orderId) {
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<Long, Order> orders = new LinkedHashMap<>();
	private final Map<Long, List<Message>> messages = new HashMap<>();
	private final Map<String, String> pendingAuth = new HashMap<>();
	private final Map<String, String> lastAuth = new HashMap<>();
	private long nextUserId = 1, nextOrderId = 1, nextJoinerId = 1;

	private IShare_BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ishare-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1 at the given port (0 picks a free port). */
	public static IShare_BackendServer start(int port) {
		try {
			IShare_BackendServer s = new IShare_BackendServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last auth number "sent by SMS" to this phone, or null; stands in for the phone's inbox. */
	public String lastAuthNumber(String phone) {
		synchronized (this) {
			return lastAuth.get(phone);
		}
	}

	public static void main(String[] args) {
		IShare_BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("IShare backend stand-in listening on http://127.0.0.1:" + s.getPort() + PREFIX);
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Object reply = null;
			if (path.startsWith(PREFIX)) {
				Map<String, String> params = new HashMap<>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
				synchronized (this) {
					reply = dispatch(path.substring(PREFIX.length()), params);
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			boolean json = reply instanceof JSONObject || reply instanceof JSONArray;
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type",
					(json ? "application/json" : "text/plain") + "; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) { // e.g. a malformed %-escape in the parameters
			ex.sendResponseHeaders(400, -1);
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Returns a String (text/plain), a JSONObject or JSONArray (JSON), or null for an unknown path. */
	private Object dispatch(String endpoint, Map<String, String> p) {
		return switch (endpoint) {
		case "login/sendAuthNumber.json" -> sendAuthNumber(p.getOrDefault("phoneNumber", ""));
		case "login/register.json" -> register(p);
		case "login/login.json" -> login(p.get("username"), p.get("password"));
		case "login/authToken.json" -> {
			User u = authenticated(p);
			yield u == null ? emptyUser() : ownJson(u);
		}
		case "infoPrepare/improveUserInfoWithJson.json" -> improveUserInfo(p.get("jsonUser"), p.get("token"));
		case "poolOrder/createOrdersWithJson.json" -> checked(p, me -> createOrder(me, p.get("jsonOrder")));
		case "poolOrder/getOrders.json" -> checked(p, me -> getOrders(p));
		case "poolOrder/joinOrder.json" -> checked(p, me -> joinOrder(me, p));
		case "poolOrder/giveUpOrder.json" -> checked(p, me -> giveUpOrder(me, p));
		case "poolOrder/searchMyOrders.json" -> checked(p, this::searchMyOrders);
		case "poolOrder/getOrderById.json" -> checked(p, me -> {
			Order o = orders.get(num(p, "order_id", -1));
			return o == null ? new JSONObject() : orderJson(o);
		});
		case "poolOrder/confirmNotification.json" -> checked(p, me -> confirm(me, p));
		case "message/getUserMessages.json" -> checked(p, this::userMessages);
		default -> null;
		};
	}

	/** Runs the action for the user named by user_id and token, or answers -1 for a bad pair. */
	private Object checked(Map<String, String> p, Function<User, Object> action) {
		User me = authenticated(p);
		return me == null ? "-1" : action.apply(me);
	}

	private User authenticated(Map<String, String> p) {
		User u = users.get(num(p, "user_id", -1));
		String token = p.get("token");
		return u != null && u.token != null && u.token.equals(token) ? u : null;
	}

	// ---- login and user info ----

	private String sendAuthNumber(String phone) {
		if (findUser(phone) != null) {
			return "-12";
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
		pendingAuth.put(phone, code);
		lastAuth.put(phone, code);
		return code;
	}

	private String register(Map<String, String> p) {
		String username = p.get("username");
		String pending = username == null ? null : pendingAuth.get(username);
		if (pending == null || !pending.equals(p.get("authNum"))) {
			return "-12";
		}
		if (findUser(username) != null) {
			return "-11";
		}
		User u = new User();
		u.id = nextUserId++;
		u.username = username;
		u.password = p.getOrDefault("password", "");
		u.nickname = p.getOrDefault("nickname", username);
		u.gender = choice(p.get("gender"), GENDERS, "blank");
		u.job = choice(p.get("job"), JOBS, "blank");
		users.put(u.id, u);
		// The pending number is kept, so sending the same registration again answers -11.
		return "1";
	}

	private JSONObject login(String username, String password) {
		User u = findUser(username);
		if (u == null || !u.password.equals(password)) {
			return emptyUser();
		}
		u.token = UUID.randomUUID().toString();
		return ownJson(u);
	}

	private Object improveUserInfo(String jsonUser, String token) {
		JSONObject jo;
		try {
			jo = new JSONObject(jsonUser == null ? "" : jsonUser);
		} catch (JSONException e) {
			return "-4";
		}
		User u = users.get(jo.optLong("id", -1));
		if (u == null || u.token == null || !u.token.equals(token)) {
			return "-1";
		}
		u.nickname = str(jo, "nickname", u.nickname);
		u.gender = choice(str(jo, "gender", null), GENDERS, u.gender);
		u.job = choice(str(jo, "job", null), JOBS, u.job);
		return ownJson(u);
	}

	// ---- pool orders ----

	private String createOrder(User me, String jsonOrder) {
		JSONObject jo;
		try {
			jo = new JSONObject(jsonOrder == null ? "" : jsonOrder);
		} catch (JSONException e) {
			return "-4";
		}
		long startTime = jo.optLong("startTimeLong", 0);
		if (startTime < System.currentTimeMillis() + MIN_LEAD_MILLIS) {
			return "-2";
		}
		Order o = new Order();
		o.id = nextOrderId++;
		o.poolOrderType = str(jo, "poolOrderType", "passenger");
		o.totalSeats = jo.optInt("totalSeats", 4);
		o.captainUserId = me.id;
		o.status = OPEN;
		JSONObject subject = jo.optJSONObject("poolSubject");
		o.subjectGender = choice(subject == null ? null : str(subject, "gender", null), GENDERS, "blank");
		o.subjectJob = choice(subject == null ? null : str(subject, "job", null), JOBS, "blank");
		o.startTime = startTime;
		o.start = sitePoint(jo.optJSONObject("startSitePoint"));
		o.end = sitePoint(jo.optJSONObject("endSitePoint"));
		JSONObject middle = jo.optJSONObject("lastMiddleSitePoint");
		o.middle = middle == null ? o.end : sitePoint(middle);
		o.distance = jo.optLong("distance", 0);
		o.note = str(jo, "note", "");
		// The creator is the first joiner, with the seats of the client's joiner entry; the user
		// is this server's own record, never the client's copy.
		JSONArray clientJoiners = jo.optJSONArray("poolJoiners");
		JSONObject first = clientJoiners == null ? null : clientJoiners.optJSONObject(0);
		addJoiner(o, me, first == null ? 1 : first.optInt("seatsCount", 1));
		orders.put(o.id, o);
		return String.valueOf(o.id);
	}

	private JSONArray getOrders(Map<String, String> p) {
		long startLng = num(p, "start_longtitude", Long.MIN_VALUE), startLat = num(p, "start_latitude", Long.MIN_VALUE);
		long endLng = num(p, "end_longtitude", Long.MIN_VALUE), endLat = num(p, "end_latitude", Long.MIN_VALUE);
		long time = num(p, "startTimeLong", 0), periodMillis = num(p, "time_period", 60) * 60_000L;
		long seats = num(p, "joiner_seats", 1), genderCare = num(p, "gender_care", 0);
		JSONArray result = new JSONArray();
		for (Order o : orders.values()) {
			boolean femaleOnly = "female".equals(o.subjectGender);
			if (o.status.equals(OPEN)
					&& o.start.optLong("longtitude") == startLng && o.start.optLong("laitude") == startLat
					&& o.end.optLong("longtitude") == endLng && o.end.optLong("laitude") == endLat
					&& Math.abs(o.startTime - time) <= periodMillis
					&& o.totalSeats - seatsTaken(o) >= seats
					&& !(genderCare == 1 && !femaleOnly) && !(genderCare == 2 && femaleOnly)) {
				result.put(orderJson(o));
			}
		}
		return result;
	}

	private String joinOrder(User me, Map<String, String> p) {
		Order o = orders.get(num(p, "order_id", -1));
		if (o == null) {
			return "-3";
		}
		if (joinerOf(o, me) != null) {
			return "this user has already joined to the order";
		}
		addJoiner(o, me, (int) num(p, "seats_count", 1));
		if (seatsTaken(o) >= o.totalSeats) {
			o.status = FULL;
		}
		tellOthers(o, me, me.nickname + JOINED);
		return "1";
	}

	private String giveUpOrder(User me, Map<String, String> p) {
		Order o = orders.get(num(p, "order_id", -1));
		Joiner j = o == null ? null : joinerOf(o, me);
		if (j == null) {
			return "-3";
		}
		o.joiners.remove(j);
		o.status = OPEN;
		tellOthers(o, me, me.nickname + LEFT);
		return "1";
	}

	private String confirm(User me, Map<String, String> p) {
		Order o = orders.get(num(p, "order_id", -1));
		Joiner j = o == null ? null : joinerOf(o, me);
		if (j == null) {
			return "-3";
		}
		j.confirmed = true;
		if (o.joiners.stream().allMatch(x -> x.confirmed)) {
			o.status = CONFIRMED;
		}
		return "1";
	}

	private JSONArray searchMyOrders(User me) {
		JSONArray result = new JSONArray();
		for (Order o : orders.values()) {
			if (o.captainUserId == me.id || joinerOf(o, me) != null) {
				result.put(orderJson(o));
			}
		}
		return result;
	}

	private JSONArray userMessages(User me) {
		JSONArray result = new JSONArray();
		for (Message m : messages.getOrDefault(me.id, List.of())) {
			result.put(json("content", m.content(), "relatedOrder", m.orderId()));
		}
		return result;
	}

	private void addJoiner(Order o, User u, int seats) {
		Joiner j = new Joiner();
		j.id = nextJoinerId++;
		j.user = u;
		j.seats = seats;
		o.joiners.add(j);
	}

	private void tellOthers(Order o, User me, String content) {
		for (Joiner j : o.joiners) {
			if (j.user != me) {
				messages.computeIfAbsent(j.user.id, k -> new ArrayList<>()).add(new Message(content, o.id));
			}
		}
	}

	private static Joiner joinerOf(Order o, User u) {
		return o.joiners.stream().filter(j -> j.user == u).findFirst().orElse(null);
	}

	private static int seatsTaken(Order o) {
		return o.joiners.stream().mapToInt(j -> j.seats).sum();
	}

	// ---- JSON shapes ----

	private static JSONObject orderJson(Order o) {
		JSONArray joiners = new JSONArray();
		for (Joiner j : o.joiners) {
			joiners.put(json("id", j.id, "seatsCount", j.seats, "userBean", userJson(j.user, false)));
		}
		return json("id", o.id, "poolOrderType", o.poolOrderType, "totalSeats", o.totalSeats,
				"captainUserId", o.captainUserId, "status", o.status,
				"poolSubject", json("gender", o.subjectGender, "job", o.subjectJob),
				"startTimeLong", o.startTime, "poolJoiners", joiners,
				"startSitePoint", o.start, "endSitePoint", o.end, "lastMiddleSitePoint", o.middle,
				"distance", o.distance, "note", o.note);
	}

	/** The user as UserBean.toJSON writes it; password and token only when sent to the user themself. */
	private static JSONObject userJson(User u, boolean own) {
		return json("id", u.id, "username", u.username, "password", own ? u.password : "",
				"gender", u.gender, "nickname", u.nickname, "job", u.job,
				"token", own ? u.token : "", "headPic", u.headPic);
	}

	private static JSONObject ownJson(User u) {
		return userJson(u, true);
	}

	/** The answer to a failed user or token check: id 0 and every other field JSON null. */
	private static JSONObject emptyUser() {
		Object n = JSONObject.NULL;
		return json("id", 0, "username", n, "password", n, "gender", n, "nickname", n, "job", n,
				"token", n, "headPic", n);
	}

	private static JSONObject sitePoint(JSONObject in) {
		JSONObject src = in == null ? new JSONObject() : in;
		return json("laitude", src.optLong("laitude", 0), "longtitude", src.optLong("longtitude", 0),
				"address", str(src, "address", ""));
	}

	/** Builds an object from key, value pairs, keeping their order. */
	private static JSONObject json(Object... keysAndValues) {
		JSONObject jo = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				jo.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return jo;
	}

	// ---- small helpers ----

	private User findUser(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	private static long num(Map<String, String> p, String key, long fallback) {
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (RuntimeException e) { // missing or not a number
			return fallback;
		}
	}

	private static String str(JSONObject jo, String key, String fallback) {
		return jo.has(key) && !jo.isNull(key) ? jo.optString(key) : fallback;
	}

	private static String choice(String value, List<String> allowed, String fallback) {
		String v = value == null ? null : value.toLowerCase(Locale.ROOT);
		return allowed.contains(v) ? v : fallback;
	}
}
