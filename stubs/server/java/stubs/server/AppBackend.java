/*
 * Stand-in for the app's backend (the API behind base_api_url*, telratix_global_service and the
 * analytics api_url), which can't be had here. A small HTTP server on 127.0.0.1 that loads its data
 * set from stubs/server/data and answers the calls the app makes, in the shapes the app reads.
 * What is posted is kept in memory and can be read back through this class.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppBackend {

	public static final int DEFAULT_PORT = 8089;

	/** One request as it came in: method, path (without the leading "/"), parameters, raw body. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Request(String method, String path, Map<String, String> params, String body) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final JsonObject app;
	private final Map<String, JsonObject> events = new LinkedHashMap<>();
	private final JsonObject users;
	private final JsonObject networking;

	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final List<Map<String, String>> analytics = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> lostCodeMails = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> formSubmissions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, Map<String, String>> pushRegistrations = new LinkedHashMap<>();
	/** Favourites by e-mail address, each with eventid, table and tableid. */
	private final Map<String, List<Map<String, String>>> favourites = new LinkedHashMap<>();
	/** The notes last synced under each e-mail address. */
	private final Map<String, JsonArray> notes = new LinkedHashMap<>();
	/** The poll answers given: eventid, votingpollid, votingpollquestionid, votingpollquestionanswerid, udid, registrantid. */
	private final List<JsonObject> votingAnswers = new ArrayList<>();
	/** Likes of the activity feed posts: "eventid/postid" to the logins that like it. */
	private final Map<String, List<String>> postLikes = new LinkedHashMap<>();

	private HttpServer server;
	private ExecutorService executor;

	/** Loads the data set from the folder named by -Dbackend.data, else stubs/server/data. */
	public AppBackend() throws IOException {
		this(new File(System.getProperty("backend.data", "stubs/server/data")));
	}

	public AppBackend(File dataDir) throws IOException {
		app = read(new File(dataDir, "app.json"));
		users = read(new File(dataDir, "users.json"));
		networking = read(new File(dataDir, "networking.json"));
		for (JsonElement e : app.getAsJsonObject("tables").getAsJsonArray("events")) {
			String id = e.getAsJsonObject().get("id").getAsString();
			events.put(id, read(new File(dataDir, "event-" + id + ".json")));
			JsonArray seeds = events.get(id).getAsJsonArray("votinganswers");
			if (seeds != null) for (JsonElement a : seeds) addVotingAnswer(id, a.getAsJsonObject().deepCopy());
		}
	}

	private static JsonObject read(File f) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	// region lifecycle and read access

	/** Starts on -Dbackend.port, else 8089. */
	public AppBackend start() throws IOException {
		return start(Integer.getInteger("backend.port", DEFAULT_PORT));
	}

	/** Starts on 127.0.0.1 at the given port; 0 takes a free one. */
	public AppBackend start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "app-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
		server = null;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The base URL the app's URL settings point at. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Every request received, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** The requests received on one path, e.g. "getApp" or "push/register". */
	public List<Request> requests(String path) {
		List<Request> out = new ArrayList<>();
		for (Request r : requests()) if (r.path.equals(path)) out.add(r);
		return out;
	}

	/** What was posted to the analytics URL: "path" (below analytics/), the parameters and "body". */
	public List<Map<String, String>> analytics() {
		synchronized (analytics) {
			return new ArrayList<>(analytics);
		}
	}

	/** Push registrations by id, each with appid, eventid, token, deviceid, os, lang, isdisabled. */
	public synchronized Map<String, Map<String, String>> pushRegistrations() {
		return new LinkedHashMap<>(pushRegistrations);
	}

	/** Likes posted to activityfeed/like: "eventid/postid" to the logins that like the post now. */
	public synchronized Map<String, List<String>> postLikes() {
		Map<String, List<String>> out = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : postLikes.entrySet()) out.put(e.getKey(), new ArrayList<>(e.getValue()));
		return out;
	}

	/** The favourites kept for an e-mail address: eventid, table and tableid of each. */
	public synchronized List<Map<String, String>> favourites(String email) {
		return new ArrayList<>(favourites.getOrDefault(email, Collections.<Map<String, String>>emptyList()));
	}

	/** The notes last synced under an e-mail address, or null. */
	public synchronized JsonArray notes(String email) {
		return notes.get(email);
	}

	/** The lost-access-code mails sent: email and accesscodes (comma separated). */
	public List<Map<String, String>> lostCodeMails() {
		synchronized (lostCodeMails) {
			return new ArrayList<>(lostCodeMails);
		}
	}

	/** The web forms posted to forms/FORMID: "formid" and the posted fields. */
	public List<Map<String, String>> formSubmissions() {
		synchronized (formSubmissions) {
			return new ArrayList<>(formSubmissions);
		}
	}

	// endregion

	// region HTTP

	private void handle(HttpExchange ex) throws IOException {
		int status;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
			// A multipart body is read byte for byte, so that a file in it comes through whole.
			String text = readBody(ex.getRequestBody(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) parseForm(text, params);
			if (multipart) parseMultipart(text, contentType, params);
			Request req = new Request(ex.getRequestMethod(), path, params, text);
			requests.add(req);

			if (path.startsWith("images/")) {
				status = 200;
				type = "image/png";
				body = image(path);
			} else if (path.startsWith("uploads/")) {
				body = uploads.get(path);
				status = body == null ? 404 : 200;
				type = "image/jpeg";
				if (body == null) body = new byte[0];
			} else if (path.startsWith("forms/")) {
				type = "text/html; charset=utf-8";
				String page = form(req, ex);
				status = page == null ? 404 : ex.getResponseHeaders().containsKey("Location") ? 303 : 200;
				body = (page == null ? "Unknown form" : page).getBytes(StandardCharsets.UTF_8);
			} else {
				JsonElement answer = answer(req);
				JsonObject out = answer.isJsonObject() ? answer.getAsJsonObject() : new JsonObject();
				String code = out.has("status") ? out.get("status").getAsString()
						: out.has("httpstatus") ? out.get("httpstatus").getAsString() : "200";
				status = Integer.parseInt(code);
				body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = gson.toJson(envelope(500, null, "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private JsonElement answer(Request req) throws IOException {
		Map<String, String> p = req.params;
		switch (req.path) {
			case "getApp": return getApp(p);
			case "getEvent": return getEvent(p);
			case "app/get": return appGet(p);
			case "appearance/get": return appearanceGet(p);
			case "containerapps": return containerApps(p);
			case "accesscode/lost": return lostAccessCode(p);
			case "push/register": return pushRegister(p);
			case "push/enable": return pushSwitch(p, false);
			case "push/disable": return pushSwitch(p, true);
			case "localization/get": return localizationGet(p);
			case "activityfeed/posts": return activityFeedPosts(p);
			case "activityfeed/like": return activityFeedLike(p);
			case "attendees/search": return attendeesSearch(p);
			case "attendees/get": return attendeesGet(p);
			case "addToPersonalProgramme": return personalProgramme(p, true);
			case "deleteFromPersonalProgramme": return personalProgramme(p, false);
			case "notes/sync": return notesSync(p);
			case "question/get": return questionGet(p);
			case "question/add": return questionAdd(p);
			case "question/addlike": return questionVote(p, "like", true);
			case "question/removelike": return questionVote(p, "like", false);
			case "question/adddislike": return questionVote(p, "dislike", true);
			case "question/removedislike": return questionVote(p, "dislike", false);
			case "question/approve": return questionStatus(p, "approved");
			case "question/deny": return questionStatus(p, "denied");
			case "question/sendtospeaker": return questionStatus(p, "senttospeaker");
			case "question/pullbackfromspeaker": return questionStatus(p, "approved");
			case "question/showonexternalscreen": return questionSet(p, "showonexternalscreen", "1", "moderator");
			case "question/removedfromexternalscreen": return questionSet(p, "showonexternalscreen", "0", "moderator");
			case "question/markanswered": return questionSet(p, "isanswered", "1", "speaker");
			case "question/markunanswered": return questionSet(p, "isanswered", "0", "speaker");
			case "question/delete": return questionSet(p, "isdeleted", "1", "moderator");
			case "question/answer": return questionAnswer(p);
			case "rating/add": return ratingAdd(p);
			case "rating/results": return ratingResults(p);
			case "rating/reviews": return ratingReviews(p);
			case "voting/listpolls": return votingListPolls(p);
			case "voting/getpoll": return votingGetPoll(p);
			case "voting/answerpollquestion": return votingAnswerPollQuestion(p);
			case "voting/votingpollresults": return votingPollResults(p);
			case "activityfeed/add": return activityFeedAdd(p);
			case "activityfeed/comments": return activityFeedComments(p);
			case "activityfeed/list": return activityFeedList(p, false);
			case "activityfeed/social": return activityFeedList(p, true);
			case "analytics/0.1/messagingservice/getSettings": return messagingSettings(p);
			case "conversation/get": return conversationGet(p);
			case "conversation/add": return conversationAdd(p);
			case "conversation/edit": return conversationEdit(p);
			case "registrant/search": return registrantSearch(p);
			case "image/upload": return imageUpload(p);
			case "profile/get": return profileGet(p);
			case "profile/update": return profileUpdate(p);
			case "updateMetavalues": return updateMetavalues(p);
			default:
				if (req.path.startsWith("analytics/")) return recordAnalytics(req);
				if (req.path.startsWith("telratix/") || req.path.startsWith("gateway/call/1.5/")) return networking(req);
				return envelope(404, null, "Unknown call: " + req.path);
		}
	}

	private static String readBody(InputStream in, Charset charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return new String(out.toByteArray(), charset);
	}

	/** Adds the parts of a multipart body read as ISO-8859-1: text fields as UTF-8, files as they came. */
	private static void parseMultipart(String body, String contentType, Map<String, String> into) {
		String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
		for (String part : body.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.contains("name=\"")) continue;
			String head = part.substring(0, split);
			String name = head.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
			String value = part.substring(split + 4, part.length() - 2);
			into.put(name, head.contains("filename=") ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Adds the pairs of a query string or form body; the first value of a repeated name is kept. */
	private static void parseForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!into.containsKey(k)) into.put(k, v);
		}
	}

	/** A plain square in a colour taken from the name, for the image URLs of the data set. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(path.hashCode() & 0xFFFFFF);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The envelope RequestBuilder reads: status, then data on success or error on failure. */
	private static JsonObject envelope(int status, JsonElement data, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("status", String.valueOf(status));
		if (error != null) o.addProperty("error", error);
		if (data != null) o.add("data", data);
		return o;
	}

	// endregion

	// region login

	/** The outcome of the login and hash a request carries. */
	private static final class Login {
		final JsonObject user; // the matching user, or null
		final boolean sent;     // a login was sent at all

		Login(JsonObject user, boolean sent) {
			this.user = user;
			this.sent = sent;
		}
	}

	/**
	 * Checks login and hash as Internet.java builds them:
	 * hash = md5(login + currenttimestamp + passhash + salt), where passhash = md5(password).
	 */
	private Login login(Map<String, String> p) {
		String login = p.get("login");
		if (login == null || login.isEmpty() || login.equals("null")) return new Login(null, false);
		String salt = users.get("salt").getAsString();
		for (JsonElement e : users.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!u.get("login").getAsString().equalsIgnoreCase(login)) continue;
			String passhash = md5(u.get("password").getAsString());
			String expected = md5(login + p.get("currenttimestamp") + passhash + salt);
			if (expected.equals(p.get("hash"))) return new Login(u, true);
		}
		return new Login(null, true);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The checklogin object AppParser.checkLogin reads: settings (userid "0" when nobody is logged
	 * in) before message, "OK" or "NOT OK".
	 */
	private static JsonObject checklogin(Login l, boolean refused, String settingsId, String appid) {
		JsonObject s = new JsonObject();
		s.addProperty("id", settingsId);
		s.addProperty("appid", appid);
		s.addProperty("stayloggedin", "1");
		if (l.user != null) {
			for (String k : new String[]{"userid", "attendeeid", "leadformid", "permissions", "externaluserid", "role", "userregistrantid"}) {
				if (l.user.has(k)) s.add(k, l.user.get(k));
			}
			// The user's attendee row differs per event where eventattendeeid says so.
			JsonObject perEvent = l.user.getAsJsonObject("eventattendeeid");
			if (perEvent != null && perEvent.has(settingsId)) s.add("attendeeid", perEvent.get(settingsId));
		} else {
			s.addProperty("userid", "0");
		}
		JsonObject c = new JsonObject();
		c.add("settings", s);
		c.addProperty("message", refused ? "NOT OK" : "OK");
		if (refused) c.addProperty("error", l.sent ? "Incorrect login" : "Login required");
		return c;
	}

	/** Refused: a login was sent and did not match, or a login is required and none matched. */
	private static boolean refused(Login l, boolean required) {
		return l.user == null && (l.sent || required);
	}

	private static boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
		return false;
	}

	private static boolean flag(JsonObject o, String name) {
		return o.has(name) && o.get(name).getAsString().equals("1");
	}

	// endregion

	// region calls

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private JsonArray table(String name) {
		JsonArray a = app.getAsJsonObject("tables").getAsJsonArray(name);
		return a == null ? new JsonArray() : a;
	}

	/** Rows of an app-level table whose column equals the value (copies). */
	private JsonArray rows(String table, String column, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : table(table)) {
			JsonObject r = e.getAsJsonObject();
			if (r.has(column) && r.get(column).getAsString().equals(value)) out.add(r.deepCopy());
		}
		return out;
	}

	private boolean appExists(String appid) {
		return appid != null && rows("app", "id", appid).size() > 0;
	}

	/** The events of an app, each stamped with the time of this answer. */
	private JsonArray appEvents(String appid, String stamp) {
		JsonArray out = rows("events", "appid", appid);
		for (JsonElement e : out) e.getAsJsonObject().addProperty("timestamp", stamp);
		return out;
	}

	private List<String> ids(JsonArray rows) {
		List<String> out = new ArrayList<>();
		for (JsonElement e : rows) out.add(e.getAsJsonObject().get("id").getAsString());
		return out;
	}

	/** Rows of an app-level table whose eventid is one of the given events. */
	private JsonArray rowsOfEvents(String table, List<String> eventIds) {
		JsonArray out = new JsonArray();
		for (String id : eventIds) out.addAll(rows(table, "eventid", id));
		return out;
	}

	/** getApp: the raw object AppParser.parseGetApp reads; "message" comes last. */
	private JsonObject getApp(Map<String, String> p) {
		String appid = p.get("appid");
		Login l = login(p);
		String stamp = now();
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", stamp);
		if (!appExists(appid)) {
			o.addProperty("error", "Unknown app");
			return o;
		}
		boolean required = flag(app, "loginrequired");
		o.add("checklogin", checklogin(l, refused(l, required), appid, appid));
		if (required && l.user == null) {
			o.addProperty("message", "NOT OK");
			JsonObject settings = new JsonObject();
			settings.addProperty("pincodes", app.has("pincodes") ? app.get("pincodes").getAsString() : "0");
			o.add("settings", settings);
			return o;
		}
		JsonArray appRows = rows("app", "id", appid);
		for (JsonElement e : appRows) e.getAsJsonObject().addProperty("timestamp", stamp);
		JsonArray eventRows = appEvents(appid, stamp);
		List<String> eventIds = ids(eventRows);
		o.add("app", appRows);
		o.add("events", eventRows);
		o.add("venues", rowsOfEvents("venues", eventIds));
		o.add("languages", table("languages").deepCopy());
		o.add("eventlanguages", rowsOfEvents("eventlanguages", eventIds));
		o.add("appearance", rows("appearance", "appid", appid));
		o.add("eventappearance", rowsOfEvents("eventappearance", eventIds));
		return o;
	}

	/** getEvent: the raw object AppParser.parseGetEvent reads, with the event's own tables and venues. */
	private JsonObject getEvent(Map<String, String> p) {
		String eventid = p.get("eventid");
		Login l = login(p);
		JsonObject o = new JsonObject();
		o.addProperty("timestamp", now());
		JsonObject event = eventid == null ? null : events.get(eventid);
		if (event == null) {
			o.addProperty("error", "Unknown event");
			return o;
		}
		boolean required = flag(event, "loginrequired");
		if (required && l.user == null) {
			o.add("checklogin", checklogin(l, true, eventid, p.get("appid")));
			o.addProperty("message", "NOT OK");
			return o;
		}
		if (l.user != null && l.user.has("events") && !contains(l.user.getAsJsonArray("events"), eventid)) {
			o.addProperty("error", "User has no access to this event");
			return o;
		}
		o.add("checklogin", checklogin(l, refused(l, required), eventid, p.get("appid")));
		for (Map.Entry<String, JsonElement> t : event.getAsJsonObject("tables").entrySet()) {
			o.add(t.getKey(), t.getValue().deepCopy());
		}
		o.add("votingpolls", votingPolls(eventid, p.get("udid")));
		o.add("eventappearance", rows("eventappearance", "eventid", eventid));
		// The app empties the event's venues before it stores what getEvent brings.
		o.add("venues", rows("venues", "eventid", eventid));
		// The app replaces the event's own row with the one that comes with its tables.
		JsonArray eventRow = rows("events", "id", eventid);
		for (JsonElement e : eventRow) e.getAsJsonObject().addProperty("timestamp", now());
		o.add("events", eventRow);
		return o;
	}

	/** app/get: the app, its events, venues and languages in the envelope, as AppGetRequestBuilder reads. */
	private JsonObject appGet(Map<String, String> p) {
		String appid = p.get("appid");
		if (!appExists(appid)) return envelope(404, null, "Unknown app");
		Login l = login(p);
		boolean refused = refused(l, flag(app, "loginrequired"));
		JsonObject checklogin = checklogin(l, refused, appid, appid);
		if (refused) {
			JsonObject data = new JsonObject();
			data.add("checklogin", checklogin);
			return envelope(401, data, "Incorrect login");
		}
		String stamp = now();
		JsonObject data = new JsonObject();
		JsonArray eventRows = appEvents(appid, stamp);
		data.add("app", rows("app", "id", appid));
		data.add("events", eventRows);
		data.add("venues", rowsOfEvents("venues", ids(eventRows)));
		data.add("languages", table("languages").deepCopy());
		data.add("checklogin", checklogin);
		return envelope(200, data, null);
	}

	/** localization/get: the texts in the asked language, the app's own and those of the event. */
	private JsonObject localizationGet(Map<String, String> p) {
		String lang = p.getOrDefault("lang", "");
		String eventid = p.getOrDefault("eventid", "");
		JsonArray out = new JsonArray();
		for (JsonElement e : app.getAsJsonArray("localizations")) {
			JsonObject row = e.getAsJsonObject();
			String rowEvent = row.has("event_id") && !row.get("event_id").isJsonNull() ? row.get("event_id").getAsString() : "";
			if (str(row, "language_id").equals(lang) && (rowEvent.isEmpty() || rowEvent.equals(eventid))) out.add(row.deepCopy());
		}
		return envelope(200, out, null);
	}

	/** appearance/get: the app's appearance and its events' eventappearance rows. */
	private JsonObject appearanceGet(Map<String, String> p) {
		String appid = p.get("appid");
		if (!appExists(appid)) return envelope(404, null, "Unknown app");
		JsonObject data = new JsonObject();
		data.add("appearance", rows("appearance", "appid", appid));
		data.add("eventappearance", rowsOfEvents("eventappearance", ids(rows("events", "appid", appid))));
		return envelope(200, data, null);
	}

	/** containerapps?accesscode=CODE: the appcontainer rows of that code, as an array. */
	private JsonObject containerApps(Map<String, String> p) {
		String code = p.get("accesscode");
		if (code == null || code.isEmpty()) return envelope(400, null, "Parameter not set");
		JsonArray out = new JsonArray();
		for (JsonElement e : app.getAsJsonArray("appcontainer")) {
			if (!e.getAsJsonObject().get("accesscode").getAsString().equalsIgnoreCase(code)) continue;
			// The code comes back as it was typed: the app looks its rows up by that text.
			JsonObject row = e.getAsJsonObject().deepCopy();
			row.addProperty("accesscode", code);
			out.add(row);
		}
		if (out.size() == 0) return envelope(404, null, "Invalid access code");
		return envelope(200, out, null);
	}

	/** accesscode/lost: mails the access codes of the events open to the users with that e-mail address. */
	private JsonObject lostAccessCode(Map<String, String> p) {
		String email = p.get("email");
		JsonObject o = new JsonObject();
		if (email == null || email.trim().isEmpty()) {
			o.addProperty("httpstatus", "400");
			o.addProperty("error", "Parameter not set");
			return o;
		}
		List<String> codes = new ArrayList<>();
		for (JsonElement ue : users.getAsJsonArray("users")) {
			JsonObject u = ue.getAsJsonObject();
			if (!u.has("email") || !u.get("email").getAsString().equalsIgnoreCase(email.trim())) continue;
			for (JsonElement ce : app.getAsJsonArray("appcontainer")) {
				JsonObject c = ce.getAsJsonObject();
				String code = c.get("accesscode").getAsString();
				boolean open = !u.has("events") || contains(u.getAsJsonArray("events"), c.get("tceventid").getAsString());
				if (open && !codes.contains(code)) codes.add(code);
			}
		}
		if (codes.isEmpty()) {
			o.addProperty("httpstatus", "400");
			o.addProperty("error", "No events with accesscode for this e-mail address found.");
			return o;
		}
		Map<String, String> mail = new LinkedHashMap<>();
		mail.put("email", email.trim());
		mail.put("accesscodes", String.join(",", codes));
		lostCodeMails.add(mail);
		o.addProperty("httpstatus", "200");
		o.addProperty("data", "Mail sent");
		return o;
	}

	/** push/register: stores the device's token for the event; one registration per device and event. */
	private synchronized JsonObject pushRegister(Map<String, String> p) {
		String eventid = p.get("eventid");
		String token = p.get("token");
		if (eventid == null || eventid.isEmpty() || token == null || token.isEmpty()) return envelope(400, null, "Parameter not set");
		Map<String, String> reg = null;
		for (Map<String, String> r : pushRegistrations.values()) {
			if (r.get("eventid").equals(eventid) && String.valueOf(r.get("deviceid")).equals(String.valueOf(p.get("deviceid")))) reg = r;
		}
		if (reg == null) {
			reg = new LinkedHashMap<>();
			reg.put("id", String.valueOf(pushRegistrations.size() + 1));
			reg.put("isdisabled", "0");
			pushRegistrations.put(reg.get("id"), reg);
		}
		for (String k : new String[]{"appid", "eventid", "token", "deviceid", "environment", "os", "lang"}) {
			if (p.containsKey(k)) reg.put(k, p.get(k));
		}
		return envelope(200, gson.toJsonTree(reg), null);
	}

	/** push/enable and push/disable: marks the event's registration with that id enabled or disabled. */
	private synchronized JsonObject pushSwitch(Map<String, String> p, boolean disabled) {
		Map<String, String> reg = pushRegistrations.get(p.get("id"));
		if (reg == null || !reg.get("eventid").equals(p.get("eventid"))) return envelope(404, null, "Unknown registration");
		reg.put("isdisabled", disabled ? "1" : "0");
		return envelope(200, gson.toJsonTree(reg), null);
	}

	// region activity feed (modules 103 and 94)

	private static final int POSTS_PAGE_SIZE = 20;

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}

	private static boolean isSocial(String sourceType) {
		return sourceType.equals("facebook") || sourceType.equals("twitter") || sourceType.equals("instagram");
	}

	/** The event's "posts" rows, or null for an unknown event. */
	private JsonArray eventPosts(String eventid) {
		JsonObject event = eventid == null ? null : events.get(eventid);
		if (event == null) return null;
		JsonArray a = event.getAsJsonObject("tables").getAsJsonArray("posts");
		return a == null ? new JsonArray() : a;
	}

	/**
	 * A data-set posts row as the activity feed reads it: PostId, ParentPostId, PostText, Type,
	 * PostImage, Source, SourceType (sourcetype, else a social source, else "attendee"), UserName,
	 * FirstName, name, imageurl, AttendeeId, SessionId, ChannelId, TimeStampCreated, LikeCount,
	 * ReplyCount (the comments held) and Like ("1" when the login likes it). PostText is
	 * URL-encoded, as the feed decodes it.
	 */
	private JsonObject feedPost(String eventid, JsonObject row, String login) {
		String source = str(row, "source");
		String sourceType = str(row, "sourcetype");
		if (sourceType.isEmpty()) sourceType = isSocial(source) ? source : "attendee";
		List<String> likes = postLikes.get(eventid + "/" + str(row, "postid"));
		int likeCount = (str(row, "numberoflikes").isEmpty() ? 0 : Integer.parseInt(str(row, "numberoflikes"))) + (likes == null ? 0 : likes.size());
		JsonObject o = new JsonObject();
		o.addProperty("PostId", str(row, "postid"));
		o.addProperty("ParentPostId", str(row, "parentpostid"));
		o.addProperty("PostText", urlEncode(str(row, "text")));
		o.addProperty("Type", str(row, "type"));
		if (str(row, "type").equals("picture")) o.addProperty("PostImage", str(row, "url"));
		o.addProperty("Source", source);
		o.addProperty("SourceType", sourceType);
		o.addProperty("UserName", str(row, "username"));
		o.addProperty("FirstName", str(row, "firstname"));
		o.addProperty("name", str(row, "name"));
		o.addProperty("imageurl", str(row, "imageurl"));
		o.addProperty("AttendeeId", str(row, "attendeeid"));
		o.addProperty("SessionId", str(row, "sessionid"));
		o.addProperty("ChannelId", str(row, "channelid"));
		o.addProperty("TimeStampCreated", str(row, "timestampcreated"));
		o.addProperty("LikeCount", String.valueOf(likeCount));
		o.addProperty("ReplyCount", String.valueOf(comments(eventid, str(row, "postid")).size()));
		o.addProperty("Like", likes != null && login != null && likes.contains(login.toLowerCase()) ? "1" : "0");
		return o;
	}

	/**
	 * activityfeed/posts: a page of the event's top-level posts. Filters: topicid (posts of that
	 * channelid; none or TOPIC_ID_GENERAL_ means all), hashtag, includeorganizer, includespeaker,
	 * includeattendee, includetwitter, includefacebook ("0" leaves that SourceType out) and
	 * isonlyactivityfeedpost (no social posts). sort "mostpopular" orders by likes, else newest
	 * first. offset and the page of 20 count non-social posts; social posts come on the first page.
	 */
	private synchronized JsonObject activityFeedPosts(Map<String, String> p) {
		String eventid = p.get("eventid");
		JsonArray rows = eventPosts(eventid);
		if (rows == null) return envelope(404, null, "Unknown event");
		Login l = login(p);
		if (l.sent && l.user == null) return envelope(401, null, "Incorrect login");
		String login = l.user == null ? null : l.user.get("login").getAsString();
		String topic = p.getOrDefault("topicid", "");
		String hashtag = p.getOrDefault("hashtag", "").replaceFirst("^#", "").toLowerCase();
		boolean onlyFeed = "1".equals(p.get("isonlyactivityfeedpost"));
		int offset;
		try {
			offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		} catch (NumberFormatException e) {
			return envelope(400, null, "Invalid offset");
		}

		List<JsonObject> posts = new ArrayList<>();
		for (JsonElement e : rows) {
			JsonObject post = feedPost(eventid, e.getAsJsonObject(), login);
			String type = post.get("SourceType").getAsString();
			if (!str(post, "ParentPostId").isEmpty() && !str(post, "ParentPostId").equals("null")) continue;
			if (!topic.isEmpty() && !topic.equals("TOPIC_ID_GENERAL_") && !topic.equals(str(post, "ChannelId"))) continue;
			if (!hashtag.isEmpty() && !str(e.getAsJsonObject(), "text").toLowerCase().matches("(?s).*#" + Pattern.quote(hashtag) + "\\b.*")) continue;
			if (isSocial(type) && onlyFeed) continue;
			if ("0".equals(p.get("include" + type))) continue;
			posts.add(post);
		}
		if (p.getOrDefault("sort", "").equals("mostpopular")) {
			posts.sort((a, b) -> Integer.compare(Integer.parseInt(b.get("LikeCount").getAsString()), Integer.parseInt(a.get("LikeCount").getAsString())));
		} else {
			posts.sort((a, b) -> str(b, "TimeStampCreated").compareTo(str(a, "TimeStampCreated")));
		}

		JsonArray page = new JsonArray();
		int index = 0;
		for (JsonObject post : posts) {
			if (isSocial(post.get("SourceType").getAsString())) {
				if (offset == 0) page.add(post);
				continue;
			}
			if (index >= offset && index < offset + POSTS_PAGE_SIZE) page.add(post);
			index++;
		}
		return envelope(200, page, null);
	}

	/** activityfeed/like: postid, like "1" to like or "0" to unlike, for the logged-in user; answers PostId, Like, LikeCount. */
	private synchronized JsonObject activityFeedLike(Map<String, String> p) {
		String eventid = p.get("eventid");
		String postid = p.get("postid");
		JsonArray rows = eventPosts(eventid);
		if (rows == null) return envelope(404, null, "Unknown event");
		if (postid == null || postid.isEmpty()) return envelope(400, null, "Parameter not set");
		Login l = login(p);
		if (l.user == null) return envelope(401, null, l.sent ? "Incorrect login" : "Login required");
		JsonObject row = null;
		for (JsonElement e : rows) if (str(e.getAsJsonObject(), "postid").equals(postid)) row = e.getAsJsonObject();
		if (row == null) return envelope(404, null, "Unknown post");
		String login = l.user.get("login").getAsString().toLowerCase();
		List<String> likes = postLikes.computeIfAbsent(eventid + "/" + postid, k -> new ArrayList<>());
		likes.remove(login);
		if (!"0".equals(p.get("like"))) likes.add(login);
		JsonObject post = feedPost(eventid, row, login);
		JsonObject data = new JsonObject();
		data.addProperty("PostId", postid);
		data.addProperty("Like", post.get("Like").getAsString());
		data.addProperty("LikeCount", post.get("LikeCount").getAsString());
		return envelope(200, data, null);
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The event's posts rows that comment on the post, oldest first. */
	private List<JsonObject> comments(String eventid, String postid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : eventPosts(eventid)) {
			if (str(e.getAsJsonObject(), "parentpostid").equals(postid)) out.add(e.getAsJsonObject());
		}
		out.sort((a, b) -> str(a, "timestampcreated").compareTo(str(b, "timestampcreated")));
		return out;
	}

	/**
	 * activityfeed/add: the logged-in user's post, with text, to the topic topicid (if any), or
	 * a comment on parentpostid; sessionid is kept too. Stored among the event's posts under the
	 * next postid of the app's own posts, with the user's attendee row as author; answers the post as activityfeed/posts
	 * lists it.
	 */
	private synchronized JsonObject activityFeedAdd(Map<String, String> p) {
		String eventid = p.get("eventid");
		JsonArray rows = eventPosts(eventid);
		if (rows == null) return envelope(404, null, "Unknown event");
		Login l = login(p);
		if (l.user == null) return envelope(401, null, l.sent ? "Incorrect login" : "Login required");
		String text = p.getOrDefault("text", "").trim();
		if (text.isEmpty()) return envelope(400, null, "Parameter not set");
		String parent = p.getOrDefault("parentpostid", "");
		boolean known = false;
		int postid = 0;
		for (JsonElement e : rows) {
			known |= str(e.getAsJsonObject(), "postid").equals(parent);
			if (!isSocial(str(e.getAsJsonObject(), "source"))) postid = Math.max(postid, Integer.parseInt(str(e.getAsJsonObject(), "postid")));
		}
		if (!parent.isEmpty() && !known) return envelope(404, null, "Unknown post");
		JsonObject perEvent = l.user.getAsJsonObject("eventattendeeid");
		String attendeeid = perEvent != null && perEvent.has(eventid) ? perEvent.get(eventid).getAsString() : str(l.user, "attendeeid");
		JsonObject row = new JsonObject();
		for (JsonElement e : events.get(eventid).getAsJsonObject("tables").getAsJsonArray("attendees")) {
			JsonObject a = e.getAsJsonObject();
			if (!str(a, "id").equals(attendeeid)) continue;
			for (String k : new String[]{"firstname", "name", "imageurl"}) if (a.has(k)) row.add(k, a.get(k));
		}
		row.addProperty("id", "p" + (postid + 1));
		row.addProperty("postid", String.valueOf(postid + 1));
		if (!parent.isEmpty()) row.addProperty("parentpostid", parent);
		for (String k : new String[]{"sessionid", "topicid"}) {
			if (!p.getOrDefault(k, "").isEmpty()) row.addProperty(k.equals("topicid") ? "channelid" : k, p.get(k));
		}
		row.addProperty("text", text);
		row.addProperty("type", "text");
		row.addProperty("source", "activityfeed");
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		row.addProperty("timestampcreated", utc.format(new Date()));
		row.addProperty("attendeeid", attendeeid);
		row.addProperty("username", str(l.user, "login"));
		rows.add(row);
		return envelope(200, feedPost(eventid, row, str(l.user, "login")), null);
	}

	/**
	 * activityfeed/list, for the old feed (module 94): the comments on parentpostid, else the
	 * top-level posts of sessionid, else the event's top-level posts outside sessions; social, the
	 * event's top-level posts from twitter, facebook and instagram (activityfeed/social). Each in
	 * the columns of the app's posts table with its event, its likes and comments counted, liked
	 * for the login, with its author.
	 */
	private synchronized JsonObject activityFeedList(Map<String, String> p, boolean social) {
		String eventid = p.get("eventid");
		JsonArray rows = eventPosts(eventid);
		if (rows == null) return envelope(404, null, "Unknown event");
		Login l = login(p);
		String login = l.user == null ? null : l.user.get("login").getAsString();
		String parent = p.getOrDefault("parentpostid", "");
		JsonArray out = new JsonArray();
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			boolean listed = parent.isEmpty()
					? str(row, "parentpostid").isEmpty() && str(row, "sessionid").equals(p.getOrDefault("sessionid", "")) && isSocial(str(row, "source")) == social
					: str(row, "parentpostid").equals(parent);
			if (!listed) continue;
			JsonObject post = feedPost(eventid, row, login);
			JsonObject o = new JsonObject();
			for (String k : new String[]{"id", "postid", "parentpostid", "sessionid", "source", "text", "url", "type", "timestampcreated"}) {
				if (!str(row, k).isEmpty()) o.addProperty(k, str(row, k));
			}
			o.addProperty("eventid", eventid);
			o.addProperty("liked", post.get("Like").getAsString());
			o.addProperty("numberoflikes", post.get("LikeCount").getAsString());
			o.addProperty("numberofcomments", post.get("ReplyCount").getAsString());
			JsonObject author = new JsonObject();
			for (String k : new String[]{"username", "attendeeid", "firstname", "name", "imageurl"}) author.addProperty(k, str(row, k));
			o.add("author", author);
			out.add(o);
		}
		return envelope(200, out, null);
	}

	/** activityfeed/comments: the comments on postid, oldest first, as activityfeed/posts lists posts. */
	private synchronized JsonObject activityFeedComments(Map<String, String> p) {
		String eventid = p.get("eventid");
		if (eventPosts(eventid) == null) return envelope(404, null, "Unknown event");
		Login l = login(p);
		String login = l.user == null ? null : l.user.get("login").getAsString();
		JsonArray out = new JsonArray();
		for (JsonObject row : comments(eventid, p.getOrDefault("postid", ""))) out.add(feedPost(eventid, row, login));
		return envelope(200, out, null);
	}

	// endregion

	// region attendees and favourites (modules 14 and 74)

	/** The event's rows of a table, or an empty array. */
	private JsonArray eventTable(String eventid, String table) {
		JsonObject event = eventid == null ? null : events.get(eventid);
		JsonArray a = event == null ? null : event.getAsJsonObject("tables").getAsJsonArray(table);
		return a == null ? new JsonArray() : a;
	}

	/** Lower case, accents aside. */
	private static String plain(String s) {
		return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** A data-set attendee as the app stores it, with its eventid. */
	private static JsonObject attendee(String eventid, JsonElement row) {
		JsonObject o = row.getAsJsonObject().deepCopy();
		o.addProperty("eventid", eventid);
		return o;
	}

	/**
	 * attendees/search: the event's attendees whose names, company, function, country or e-mail
	 * address hold the search text, and, with groupids ("12,15"), who are in one of those groups.
	 */
	private JsonObject attendeesSearch(Map<String, String> p) {
		String eventid = p.get("eventid");
		String search = plain(p.getOrDefault("search", ""));
		List<String> groups = new ArrayList<>();
		for (String id : p.getOrDefault("groupids", "").split(",")) if (!id.trim().isEmpty()) groups.add(id.trim());
		List<String> inGroups = new ArrayList<>();
		for (JsonElement e : eventTable(eventid, "groupitems")) {
			JsonObject item = e.getAsJsonObject();
			if (str(item, "itemtable").equals("attendees") && groups.contains(str(item, "groupid"))) inGroups.add(str(item, "itemid"));
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : eventTable(eventid, "attendees")) {
			JsonObject a = e.getAsJsonObject();
			String text = plain(String.join(" ", str(a, "firstname"), str(a, "name"), str(a, "company"), str(a, "function"), str(a, "country"), str(a, "email")));
			if (text.contains(search) && (groups.isEmpty() || inGroups.contains(str(a, "id")))) out.add(attendee(eventid, a));
		}
		JsonObject data = new JsonObject();
		data.add("attendees", out);
		return envelope(200, data, null);
	}

	/** attendees/get: the attendee with that id, in an array that is empty when there is none. */
	private JsonObject attendeesGet(Map<String, String> p) {
		JsonArray out = new JsonArray();
		for (JsonElement e : eventTable(p.get("eventid"), "attendees")) {
			if (str(e.getAsJsonObject(), "id").equals(p.get("attendeeid"))) out.add(attendee(p.get("eventid"), e));
		}
		JsonObject data = new JsonObject();
		data.add("attendees", out);
		return envelope(200, data, null);
	}

	/**
	 * addToPersonalProgramme and deleteFromPersonalProgramme: adds or removes a favourite (eventid,
	 * table, tableid) of the e-mail address. key must be md5("tcadm" + id + table).
	 */
	private synchronized JsonObject personalProgramme(Map<String, String> p, boolean add) {
		String email = p.getOrDefault("email", "");
		String table = p.getOrDefault("table", "");
		if (email.isEmpty() || table.isEmpty()) return envelope(400, null, "Parameter not set");
		if (!md5("tcadm" + p.getOrDefault("id", "") + table).equals(p.get("key"))) return envelope(401, null, "Invalid key");
		Map<String, String> favourite = new LinkedHashMap<>();
		for (String k : new String[]{"eventid", "table", "tableid"}) favourite.put(k, p.getOrDefault(k, ""));
		List<Map<String, String>> list = favourites.computeIfAbsent(email, k -> new ArrayList<>());
		list.remove(favourite);
		if (add) list.add(favourite);
		return envelope(200, null, null);
	}

	/** notes/sync: keeps the posted notes (a JSON array) under the e-mail address. */
	private synchronized JsonObject notesSync(Map<String, String> p) {
		String email = p.getOrDefault("email", "");
		if (email.isEmpty()) return envelope(400, null, "Parameter not set");
		notes.put(email, JsonParser.parseString(p.getOrDefault("notes", "[]")).getAsJsonArray());
		return envelope(200, null, null);
	}

	// endregion

	// region ask a question (module 102)

	private static final int QUESTIONS_PAGE_SIZE = 10;

	/** The questions asked, from the data set's "questions" of each event on; each with its eventid. */
	private List<JsonObject> questions;
	/** The votes on each question: questionid to voter (login, else "udid:" + udid) to like or dislike. */
	private final Map<String, Map<String, String>> questionVotes = new LinkedHashMap<>();

	private synchronized List<JsonObject> questions() {
		if (questions == null) questions = seeded("questions");
		return questions;
	}

	/** Copies of the rows of each event's top-level array of that name, each with its eventid. */
	private List<JsonObject> seeded(String key) {
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, JsonObject> e : events.entrySet()) {
			JsonArray a = e.getValue().getAsJsonArray(key);
			for (JsonElement q : a == null ? new JsonArray() : a) {
				JsonObject row = q.getAsJsonObject().deepCopy();
				row.addProperty("eventid", e.getKey());
				out.add(row);
			}
		}
		return out;
	}

	private static String voter(Map<String, String> p, Login l) {
		return l.user != null ? l.user.get("login").getAsString().toLowerCase() : "udid:" + p.getOrDefault("udid", "");
	}

	/** The event's registrant row of the logged-in user, or null. */
	private JsonObject registrant(String eventid, Login l) {
		JsonArray rows = l.user == null || !events.containsKey(eventid) ? null : events.get(eventid).getAsJsonObject("tables").getAsJsonArray("registrant");
		if (rows != null) for (JsonElement e : rows) if (str(e.getAsJsonObject(), "id").equals(str(l.user, "userregistrantid"))) return e.getAsJsonObject();
		return null;
	}

	/** The first of the user's reg_roles in the event: attendee, speaker or moderator. */
	private String role(String eventid, Login l) {
		JsonObject r = registrant(eventid, l);
		return r == null || !r.has("reg_roles") || r.getAsJsonArray("reg_roles").size() == 0 ? "attendee" : r.getAsJsonArray("reg_roles").get(0).getAsString();
	}

	/** The moderation level of the event's questionsettings: onestep, twostep, or none. */
	private String moderation(String eventid) {
		JsonArray rows = events.get(eventid).getAsJsonObject("tables").getAsJsonArray("questionsettings");
		return rows == null || rows.size() == 0 ? "none" : str(rows.get(0).getAsJsonObject(), "moderation");
	}

	private JsonObject question(String eventid, String id) {
		for (JsonObject q : questions()) if (str(q, "eventid").equals(eventid) && str(q, "id").equals(id) && !str(q, "isdeleted").equals("1")) return q;
		return null;
	}

	/** Moderators see every question; the asker sees their own; speakers what was sent to them (all approved ones below two-step moderation); others the approved ones. */
	private boolean visible(JsonObject q, String role, String voter) {
		String status = str(q, "status");
		if (role.equals("moderator") || voter.equals(str(q, "voter"))) return true;
		if (role.equals("speaker") && moderation(str(q, "eventid")).equals("twostep")) return status.equals("senttospeaker");
		return status.equals("approved") || status.equals("senttospeaker");
	}

	private int count(String id, String vote) {
		int n = 0;
		for (String v : questionVotes.getOrDefault(id, Collections.emptyMap()).values()) if (v.equals(vote)) n++;
		return n;
	}

	/** A question as QuestionController reads it: question_* fields, registrant_id, the counts and the caller's vote. */
	private JsonObject questionRow(JsonObject q, String voter) {
		JsonObject o = new JsonObject();
		String anonymous = str(q, "anonymous").equals("1") ? "1" : "0";
		String[][] fields = {{"questionid", "id"}, {"eventid", "eventid"}, {"registrantid", "registrantid"}, {"askedbyname", "askbyname"},
				{"askedbycompany", "askbycompany"}, {"description", "question"}, {"answer", "answer"}, {"answeredtimestamp", "answeredtimestamp"},
				{"questionstatus", "status"}, {"sessionid", "sessionid"}, {"speakerid", "speakerid"}, {"sortorder", "id"},
				{"showonexternalscreen", "showonexternalscreen"}, {"isanswered", "isanswered"}, {"timestampcreated", "timestampcreated"}, {"isdeleted", "isdeleted"}};
		for (String[] f : fields) o.addProperty("question_" + f[0], anonymous.equals("1") && f[1].startsWith("askby") ? "" : str(q, f[1]));
		o.addProperty("question_anonymous", anonymous);
		o.addProperty("registrant_id", anonymous.equals("1") ? "" : str(q, "registrantid"));
		o.addProperty("like_count", String.valueOf(count(str(q, "id"), "like")));
		o.addProperty("dislike_count", String.valueOf(count(str(q, "id"), "dislike")));
		o.addProperty("like_dislike", questionVotes.getOrDefault(str(q, "id"), Collections.emptyMap()).getOrDefault(voter, ""));
		return o;
	}

	/** question/get: a page (offset, limit) of a session's or speaker's questions the caller may see, newest or (viewtype popular) most liked first, with their askers; or the one question of a questionid. */
	private synchronized JsonObject questionGet(Map<String, String> p) {
		String eventid = p.get("eventid");
		if (!events.containsKey(eventid)) return envelope(404, null, "Unknown event");
		String sessionid = p.getOrDefault("sessionid", ""), speakerid = p.getOrDefault("speakerid", ""), questionid = p.getOrDefault("questionid", "");
		if (sessionid.isEmpty() && speakerid.isEmpty() && questionid.isEmpty()) return envelope(400, null, "Parameter not set");
		Login l = login(p);
		String role = role(eventid, l), voter = voter(p, l);
		int offset, limit;
		try {
			offset = Integer.parseInt(p.getOrDefault("offset", "0"));
			limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(QUESTIONS_PAGE_SIZE)));
		} catch (NumberFormatException e) {
			return envelope(400, null, "Invalid offset");
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject q : questions()) {
			boolean of = !questionid.isEmpty() ? str(q, "id").equals(questionid) : sessionid.isEmpty() ? str(q, "speakerid").equals(speakerid) : str(q, "sessionid").equals(sessionid);
			if (of && str(q, "eventid").equals(eventid) && !str(q, "isdeleted").equals("1") && visible(q, role, voter)) rows.add(questionRow(q, voter));
		}
		rows.sort(Comparator.comparing((JsonObject r) -> str(r, "question_timestampcreated")).thenComparing(r -> Integer.parseInt(str(r, "question_questionid"))).reversed());
		if ("popular".equals(p.get("viewtype"))) rows.sort((a, b) -> Integer.parseInt(str(b, "like_count")) - Integer.parseInt(str(a, "like_count")));
		JsonArray page = new JsonArray();
		JsonObject registrants = new JsonObject();
		for (JsonObject row : rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()))) {
			page.add(row);
			JsonArray regs = events.get(eventid).getAsJsonObject("tables").getAsJsonArray("registrant");
			for (JsonElement e : regs == null ? new JsonArray() : regs) {
				JsonObject r = e.getAsJsonObject();
				if (!str(r, "id").equals(str(row, "registrant_id"))) continue;
				JsonObject reg = new JsonObject();
				reg.addProperty("registrant_id", str(r, "id"));
				reg.addProperty("registrant_eventid", eventid);
				for (String k : new String[]{"external_id", "scancode", "name", "firstname", "imageurl", "email", "company"}) reg.addProperty("registrant_" + k, str(r, k));
				registrants.add(str(r, "id"), reg);
			}
		}
		JsonObject data = new JsonObject();
		data.add("question", page);
		data.add("registrant", registrants);
		return envelope(200, data, null);
	}

	/** question/add: stores a question on a session or speaker, pending while the event's questions are moderated, else approved. */
	private synchronized JsonObject questionAdd(Map<String, String> p) {
		String eventid = p.get("eventid");
		if (!events.containsKey(eventid)) return envelope(404, null, "Unknown event");
		String text = p.getOrDefault("question", "").trim();
		if (text.isEmpty() || (p.getOrDefault("sessionid", "").isEmpty() && p.getOrDefault("speakerid", "").isEmpty())) return envelope(400, null, "Parameter not set");
		Login l = login(p);
		if (l.sent && l.user == null) return envelope(401, null, "Incorrect login");
		JsonObject q = new JsonObject();
		q.addProperty("id", String.valueOf(9600 + questions().size()));
		q.addProperty("eventid", eventid);
		for (String k : new String[]{"sessionid", "speakerid", "askbyname", "askbycompany", "anonymous"}) q.addProperty(k, p.getOrDefault(k, ""));
		q.addProperty("question", text);
		q.addProperty("registrantid", l.user == null ? "" : str(l.user, "userregistrantid"));
		q.addProperty("voter", voter(p, l));
		q.addProperty("status", moderation(eventid).matches("onestep|twostep") ? "pending" : "approved");
		q.addProperty("timestampcreated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		questions().add(q);
		JsonObject data = new JsonObject();
		data.addProperty("questionid", str(q, "id"));
		data.addProperty("questionstatus", str(q, "status"));
		return envelope(200, data, null);
	}

	/** question/addlike, removelike, adddislike, removedislike: the caller's one vote on a question; answers the counts. */
	private synchronized JsonObject questionVote(Map<String, String> p, String vote, boolean add) {
		JsonObject q = question(p.get("eventid"), p.get("questionid"));
		if (q == null) return envelope(404, null, "Unknown question");
		Login l = login(p);
		if (l.sent && l.user == null) return envelope(401, null, "Incorrect login");
		Map<String, String> votes = questionVotes.computeIfAbsent(str(q, "id"), k -> new LinkedHashMap<>());
		if (add) votes.put(voter(p, l), vote);
		else votes.remove(voter(p, l), vote);
		JsonObject data = new JsonObject();
		data.addProperty("questionid", str(q, "id"));
		data.addProperty("likecount", String.valueOf(count(str(q, "id"), "like")));
		data.addProperty("dislikecount", String.valueOf(count(str(q, "id"), "dislike")));
		return envelope(200, data, null);
	}

	/** The question of a moderator's or (role "speaker") a speaker's or moderator's call, else the refusal to answer. */
	private JsonObject moderated(Map<String, String> p, String role) {
		JsonObject q = question(p.get("eventid"), p.get("questionid"));
		if (q == null) return envelope(404, null, "Unknown question");
		String caller = role(p.get("eventid"), login(p));
		return caller.equals("moderator") || caller.equals(role) ? q : envelope(403, null, "Not allowed");
	}

	/** question/approve, deny, sendtospeaker, pullbackfromspeaker (moderators): the new status. */
	private synchronized JsonObject questionStatus(Map<String, String> p, String status) {
		JsonObject data = questionSet(p, "status", status, "moderator");
		if (data.has("data")) data.getAsJsonObject("data").addProperty("questionstatus", status);
		return data;
	}

	/** Sets a field of a question for a moderator (or a speaker where role is "speaker"); answers questionid and isanswered. */
	private synchronized JsonObject questionSet(Map<String, String> p, String field, String value, String role) {
		JsonObject q = moderated(p, role);
		if (!q.has("id")) return q;
		q.addProperty(field, value);
		JsonObject data = new JsonObject();
		data.addProperty("questionid", str(q, "id"));
		data.addProperty("isanswered", str(q, "isanswered").equals("1") ? "1" : "0");
		return envelope(200, data, null);
	}

	/** question/answer (speakers and moderators): stores the answer with its time; answer and answeredtimestamp come beside data, where QuestionController reads them. */
	private synchronized JsonObject questionAnswer(Map<String, String> p) {
		if (p.getOrDefault("answer", "").trim().isEmpty()) return envelope(400, null, "Parameter not set");
		JsonObject o = questionSet(p, "answer", p.get("answer").trim(), "speaker");
		if (!o.has("data")) return o;
		JsonObject q = question(p.get("eventid"), p.get("questionid"));
		q.addProperty("isanswered", "1");
		q.addProperty("answeredtimestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		o.getAsJsonObject("data").addProperty("isanswered", "1");
		o.addProperty("answer", str(q, "answer"));
		o.addProperty("answeredtimestamp", str(q, "answeredtimestamp"));
		return o;
	}

	// endregion

	// region voting (module 105)

	/** The poll answers stored, oldest first (copies). */
	public synchronized List<JsonObject> votingAnswers() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : votingAnswers) out.add(a.deepCopy());
		return out;
	}

	private synchronized void addVotingAnswer(String eventid, JsonObject answer) {
		answer.addProperty("eventid", eventid);
		votingAnswers.add(answer);
	}

	/** The stored answers whose fields equal the given name/value pairs. */
	private synchronized List<JsonObject> answers(String... pairs) {
		List<JsonObject> out = new ArrayList<>();
		next:
		for (JsonObject a : votingAnswers) {
			for (int i = 0; i < pairs.length; i += 2) if (!str(a, pairs[i]).equals(pairs[i + 1])) continue next;
			out.add(a);
		}
		return out;
	}

	private static JsonObject find(JsonArray rows, String column, String value) {
		for (JsonElement e : rows) if (str(e.getAsJsonObject(), column).equals(value)) return e.getAsJsonObject();
		return null;
	}

	/** Copies of the rows whose column equals the value, by sortorder. */
	private static List<JsonObject> sorted(JsonArray rows, String column, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : rows) if (str(e.getAsJsonObject(), column).equals(value)) out.add(e.getAsJsonObject().deepCopy());
		out.sort(Comparator.comparingInt(r -> Integer.parseInt(str(r, "sortorder"))));
		return out;
	}

	/**
	 * A data-set poll as the app reads it, with its eventid, pollcount (the devices that answered
	 * it), isvotesubmitted ("1" once the udid answered each of its questions) and participants (the
	 * registrants who answered it).
	 */
	private JsonObject poll(String eventid, JsonObject row, String udid) {
		JsonObject o = row.deepCopy();
		String pollid = str(row, "id");
		List<String> devices = new ArrayList<>();
		JsonArray participants = new JsonArray();
		for (JsonObject a : answers("eventid", eventid, "votingpollid", pollid)) {
			if (!devices.contains(str(a, "udid"))) devices.add(str(a, "udid"));
			JsonObject r = find(eventTable(eventid, "registrant"), "id", str(a, "registrantid"));
			if (r == null || find(participants, "id", str(r, "id")) != null) continue;
			JsonObject participant = new JsonObject();
			for (String k : new String[]{"id", "name", "firstname", "imageurl"}) participant.addProperty(k, str(r, k));
			participants.add(participant);
		}
		boolean submitted = true;
		for (JsonObject q : sorted(eventTable(eventid, "votingpollquestions"), "votingpollid", pollid)) {
			submitted &= !answers("eventid", eventid, "votingpollquestionid", str(q, "id"), "udid", udid).isEmpty();
		}
		o.addProperty("eventid", eventid);
		o.addProperty("pollcount", String.valueOf(devices.size()));
		o.addProperty("isvotesubmitted", submitted ? "1" : "0");
		o.add("participants", participants);
		return o;
	}

	private JsonArray votingPolls(String eventid, String udid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : eventTable(eventid, "votingpolls")) out.add(poll(eventid, e.getAsJsonObject(), udid));
		return out;
	}

	/** voting/listpolls: the event's polls for the device (udid). */
	private JsonObject votingListPolls(Map<String, String> p) {
		if (!events.containsKey(p.get("eventid"))) return envelope(404, null, "Unknown event");
		return envelope(200, votingPolls(p.get("eventid"), p.get("udid")), null);
	}

	/** voting/getpoll: polldetails and questiondata, each question with its options and isanswered for the udid. */
	private JsonObject votingGetPoll(Map<String, String> p) {
		String eventid = p.get("eventid");
		JsonObject poll = find(eventTable(eventid, "votingpolls"), "id", p.get("pollid"));
		if (poll == null) return envelope(404, null, "Unknown poll");
		JsonArray questions = new JsonArray();
		for (JsonObject q : sorted(eventTable(eventid, "votingpollquestions"), "votingpollid", str(poll, "id"))) {
			boolean answered = !answers("eventid", eventid, "votingpollquestionid", str(q, "id"), "udid", p.get("udid")).isEmpty();
			q.addProperty("isanswered", answered ? "1" : "0");
			JsonArray options = new JsonArray();
			for (JsonObject o : sorted(eventTable(eventid, "votingpollquestionoptions"), "votingpollquestionid", str(q, "id"))) options.add(o);
			q.add("options", options);
			questions.add(q);
		}
		JsonObject data = new JsonObject();
		data.add("polldetails", poll(eventid, poll, p.get("udid")));
		data.add("questiondata", questions);
		return envelope(200, data, null);
	}

	/**
	 * voting/answerpollquestion: stores the udid's option (votingpollquestionanswerid) for a question
	 * of an active poll, with the registrant of the login; a poll without multiple submission takes
	 * one answer a question from a device.
	 */
	private synchronized JsonObject votingAnswerPollQuestion(Map<String, String> p) {
		String eventid = p.get("eventid");
		String udid = p.getOrDefault("udid", "");
		JsonObject poll = find(eventTable(eventid, "votingpolls"), "id", p.get("votingpollid"));
		JsonObject question = find(eventTable(eventid, "votingpollquestions"), "id", p.get("votingpollquestionid"));
		JsonObject option = find(eventTable(eventid, "votingpollquestionoptions"), "id", p.get("votingpollquestionanswerid"));
		if (udid.isEmpty()) return envelope(400, null, "Parameter not set");
		if (poll == null || question == null || option == null || !str(question, "votingpollid").equals(str(poll, "id"))
				|| !str(option, "votingpollquestionid").equals(str(question, "id"))) return envelope(404, null, "Unknown poll, question or option");
		if (!flag(poll, "isactive")) return envelope(400, null, "This poll is closed");
		if (!flag(poll, "allowmultiplesubmission") && !answers("eventid", eventid, "votingpollquestionid", str(question, "id"), "udid", udid).isEmpty()) {
			return envelope(400, null, "You have already answered this question");
		}
		JsonObject answer = new JsonObject();
		for (String k : new String[]{"votingpollid", "votingpollquestionid", "votingpollquestionanswerid"}) answer.addProperty(k, p.get(k));
		answer.addProperty("udid", udid);
		Login l = login(p);
		if (l.user != null && l.user.has("userregistrantid")) answer.add("registrantid", l.user.get("userregistrantid"));
		addVotingAnswer(eventid, answer);
		return envelope(200, answer.deepCopy(), null);
	}

	/** voting/votingpollresults: per question of the poll its votes, per option its votes and their share of the question's. */
	private JsonObject votingPollResults(Map<String, String> p) {
		String eventid = p.get("eventid");
		JsonObject poll = find(eventTable(eventid, "votingpolls"), "id", p.get("votingpollid"));
		if (poll == null) return envelope(404, null, "Unknown poll");
		JsonArray out = new JsonArray();
		for (JsonObject q : sorted(eventTable(eventid, "votingpollquestions"), "votingpollid", str(poll, "id"))) {
			int total = answers("eventid", eventid, "votingpollquestionid", str(q, "id")).size();
			JsonArray options = new JsonArray();
			for (JsonObject o : sorted(eventTable(eventid, "votingpollquestionoptions"), "votingpollquestionid", str(q, "id"))) {
				int votes = answers("eventid", eventid, "votingpollquestionid", str(q, "id"), "votingpollquestionanswerid", str(o, "id")).size();
				o.addProperty("answervotecount", String.valueOf(votes));
				o.addProperty("percentage", (total == 0 ? "0" : BigDecimal.valueOf(votes * 100.0 / total).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()) + "%");
				options.add(o);
			}
			JsonObject r = new JsonObject();
			r.addProperty("questionid", str(q, "id"));
			r.addProperty("votingpollid", str(poll, "id"));
			r.addProperty("question", str(q, "name"));
			r.addProperty("questionvotecount", String.valueOf(total));
			r.add("options", options);
			out.add(r);
		}
		return envelope(200, out, null);
	}

	// endregion

	// region rating and review (module 106)

	/** The ratings and reviews given, from the data set's "ratings" of each event on. */
	private List<JsonObject> ratings;

	private synchronized List<JsonObject> ratings() {
		if (ratings == null) ratings = seeded("ratings");
		return ratings;
	}

	/** The event's ratings of the session or speaker that the call names, or null when it names none. */
	private List<JsonObject> ratingsOf(Map<String, String> p) {
		String sessionid = p.getOrDefault("sessionid", ""), speakerid = p.getOrDefault("speakerid", "");
		if (sessionid.isEmpty() == speakerid.isEmpty()) return null;
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : ratings()) {
			if (str(r, "eventid").equals(p.get("eventid")) && str(r, "sessionid").equals(sessionid) && str(r, "speakerid").equals(speakerid)) out.add(r);
		}
		return out;
	}

	/** Given from the caller's registrant or device. */
	private static boolean ownRating(JsonObject r, Map<String, String> p) {
		String registrantid = p.getOrDefault("registrantid", ""), udid = p.getOrDefault("udid", "");
		return (!registrantid.isEmpty() && registrantid.equals(str(r, "registrantid"))) || (!udid.isEmpty() && udid.equals(str(r, "udid")));
	}

	/** rating/add: a score and review (as sent) of a session or speaker, one per device and registrant; a review waits while the settings moderate them. */
	private synchronized JsonObject ratingAdd(Map<String, String> p) {
		List<JsonObject> given = events.containsKey(p.get("eventid")) ? ratingsOf(p) : null;
		if (given == null || (p.getOrDefault("score", "").isEmpty() && p.getOrDefault("review", "").isEmpty())) return envelope(400, null, "Parameter not set");
		for (JsonObject r : given) if (ownRating(r, p)) return envelope(400, null, "Already rated.");
		JsonArray settings = events.get(p.get("eventid")).getAsJsonObject("tables").getAsJsonArray("ratingsnreviewssettings");
		boolean moderated = settings != null && settings.size() > 0 && flag(settings.get(0).getAsJsonObject(), p.containsKey("sessionid") ? "sessionmoderation" : "speakermoderation");
		JsonObject r = new JsonObject();
		r.addProperty("id", String.valueOf(9800 + ratings().size()));
		r.addProperty("eventid", p.get("eventid"));
		for (String k : new String[]{"sessionid", "speakerid", "score", "review", "anonymous", "registrantid", "udid"}) r.addProperty(k, p.getOrDefault(k, ""));
		r.addProperty("status", moderated && !str(r, "review").isEmpty() ? "pending" : "approved");
		r.addProperty("timestampcreated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		ratings().add(r);
		JsonObject data = new JsonObject();
		data.addProperty("rr_id", str(r, "id"));
		return envelope(200, data, null);
	}

	/** rating/results: the average, count and stars of the scores given, with the caller's own score and its status. */
	private synchronized JsonObject ratingResults(Map<String, String> p) {
		List<JsonObject> given = events.containsKey(p.get("eventid")) ? ratingsOf(p) : null;
		if (given == null) return envelope(400, null, "Parameter not set");
		int[] stars = new int[6];
		double sum = 0;
		int count = 0;
		JsonObject data = new JsonObject();
		data.addProperty("ownrating", "");
		data.addProperty("ratingstatus", "");
		for (JsonObject r : given) {
			if (ownRating(r, p)) {
				data.addProperty("ownrating", str(r, "score"));
				data.addProperty("ratingstatus", str(r, "status"));
			}
			if (str(r, "score").isEmpty()) continue;
			double score = Double.parseDouble(str(r, "score"));
			sum += score;
			count++;
			stars[(int) Math.max(1, Math.min(5, Math.round(score)))]++;
		}
		data.addProperty("averagerating", count == 0 ? "0" : String.format(java.util.Locale.ROOT, "%.1f", sum / count));
		data.addProperty("numberofrates", String.valueOf(count));
		for (int i = 1; i <= 5; i++) data.addProperty("rated_" + i, String.valueOf(stars[i]));
		return envelope(200, data, null);
	}

	/** rating/reviews: the reviews of a session or speaker (the caller's own where registrantid or udid is sent), with status and, unless anonymous, author. */
	private synchronized JsonObject ratingReviews(Map<String, String> p) {
		List<JsonObject> given = events.containsKey(p.get("eventid")) ? ratingsOf(p) : null;
		if (given == null) return envelope(400, null, "Parameter not set");
		boolean own = p.containsKey("registrantid") || p.containsKey("udid");
		JsonArray regs = events.get(p.get("eventid")).getAsJsonObject("tables").getAsJsonArray("registrant");
		JsonArray out = new JsonArray();
		for (JsonObject r : given) {
			if (str(r, "review").isEmpty() || (own && !ownRating(r, p))) continue;
			boolean anonymous = str(r, "anonymous").equals("1");
			JsonObject rr = new JsonObject();
			rr.addProperty("rr_id", str(r, "id"));
			rr.addProperty("rr_eventid", str(r, "eventid"));
			rr.addProperty(str(r, "speakerid").isEmpty() ? "rr_sessionid" : "rr_speakerid", str(r, "speakerid").isEmpty() ? str(r, "sessionid") : str(r, "speakerid"));
			rr.addProperty("rr_score", str(r, "score"));
			rr.addProperty("rr_review", str(r, "review"));
			rr.addProperty("rr_timestampcreated", str(r, "timestampcreated"));
			rr.addProperty("rr_udid", str(r, "udid"));
			rr.addProperty("rr_registrantid", anonymous ? "" : str(r, "registrantid"));
			rr.addProperty("rr_ratingreviewstatus", str(r, "status"));
			JsonObject entry = new JsonObject();
			entry.add("ratings", rr);
			for (JsonElement e : anonymous || regs == null ? new JsonArray() : regs) {
				if (!str(e.getAsJsonObject(), "id").equals(str(r, "registrantid"))) continue;
				JsonObject reg = new JsonObject();
				for (String k : new String[]{"firstname", "name", "company", "country", "email", "external_id", "imageurl", "scancode"}) reg.addProperty("reg_" + k, str(e.getAsJsonObject(), k));
				entry.add("registrant", reg);
			}
			out.add(entry);
		}
		return envelope(200, out, null);
	}

	// endregion

	// region chat (module 101)

	/** The conversations, by id: those of the data set's events ("conversations"), then those added. */
	private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
	/** The images posted to image/upload, by path ("uploads/N.jpg"). */
	private final Map<String, byte[]> uploads = new LinkedHashMap<>();

	private synchronized Map<String, JsonObject> conversations() {
		if (conversations.isEmpty()) {
			for (JsonObject event : events.values()) {
				if (!event.has("conversations")) continue;
				for (JsonElement e : event.getAsJsonArray("conversations")) conversations.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().deepCopy());
			}
		}
		return conversations;
	}

	/** The event's registrant row with that id, with its eventid; null when there is none. */
	private JsonObject registrant(String eventid, String id) {
		for (JsonElement e : eventTable(eventid, "registrant")) {
			if (!str(e.getAsJsonObject(), "id").equals(id)) continue;
			JsonObject r = e.getAsJsonObject().deepCopy();
			r.addProperty("eventid", eventid);
			return r;
		}
		return null;
	}

	/** The logged-in user's registrant id, or null. */
	private String registrantId(Map<String, String> p) {
		Login l = login(p);
		return l.user == null ? null : str(l.user, "userregistrantid");
	}

	/**
	 * The registrant ids of a "[12,7]" parameter with the user's own added, or null when one is no
	 * registrant of the event.
	 */
	private JsonArray participants(String eventid, String registrants, String me) {
		JsonArray out = new JsonArray();
		out.add(me);
		try {
			for (JsonElement e : JsonParser.parseString(registrants).getAsJsonArray()) {
				if (registrant(eventid, e.getAsString()) == null) return null;
				if (!contains(out, e.getAsString())) out.add(e.getAsString());
			}
		} catch (RuntimeException e) {
			return null;
		}
		return out;
	}

	/** A conversation as the app stores it: id, eventid, name, pubnubchannelid and its participants' registrant rows. */
	private JsonObject conversationJson(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"id", "eventid", "name", "pubnubchannelid"}) if (c.has(k)) o.add(k, c.get(k));
		JsonArray participants = new JsonArray();
		for (JsonElement id : c.getAsJsonArray("registrants")) {
			JsonObject r = registrant(str(c, "eventid"), id.getAsString());
			r.addProperty("status", "joined");
			participants.add(r);
		}
		o.add("participants", participants);
		return o;
	}

	/** conversation/get: the event's conversations that the logged-in user takes part in. */
	private synchronized JsonObject conversationGet(Map<String, String> p) {
		String me = registrantId(p);
		if (me == null) return envelope(401, null, "Login required");
		JsonArray out = new JsonArray();
		for (JsonObject c : conversations().values()) {
			if (str(c, "eventid").equals(p.get("eventid")) && contains(c.getAsJsonArray("registrants"), me)) out.add(conversationJson(c));
		}
		return envelope(200, out, null);
	}

	/** conversation/add: a conversation of the user and the registrants, on the channel proposed, named when a name is sent. */
	private synchronized JsonObject conversationAdd(Map<String, String> p) {
		String me = registrantId(p);
		if (me == null) return envelope(401, null, "Login required");
		String eventid = p.get("eventid");
		JsonArray registrants = participants(eventid, p.getOrDefault("registrants", ""), me);
		if (registrants == null || p.getOrDefault("pubnubchannelid", "").isEmpty()) return envelope(400, null, "Invalid parameters");
		int id = 700;
		for (String key : conversations().keySet()) id = Math.max(id, Integer.parseInt(key));
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(id + 1));
		c.addProperty("eventid", eventid);
		if (p.containsKey("name")) c.addProperty("name", p.get("name"));
		c.addProperty("pubnubchannelid", p.get("pubnubchannelid"));
		c.add("registrants", registrants);
		conversations.put(String.valueOf(id + 1), c);
		return envelope(200, conversationJson(c), null);
	}

	/** conversation/edit: a participant renames the conversation and sets its registrants. */
	private synchronized JsonObject conversationEdit(Map<String, String> p) {
		String me = registrantId(p);
		if (me == null) return envelope(401, null, "Login required");
		JsonObject c = conversations().get(p.getOrDefault("id", ""));
		if (c == null || !contains(c.getAsJsonArray("registrants"), me)) return envelope(404, null, "Unknown conversation");
		JsonArray registrants = participants(str(c, "eventid"), p.getOrDefault("registrants", ""), me);
		if (registrants == null) return envelope(400, null, "Invalid parameters");
		if (p.containsKey("name")) c.addProperty("name", p.get("name"));
		c.add("registrants", registrants);
		return envelope(200, conversationJson(c), null);
	}

	/** registrant/search: the event's registrants whose first name, name, company or e-mail address holds the text. */
	private JsonObject registrantSearch(Map<String, String> p) {
		String eventid = p.get("eventid");
		if (eventid == null || !events.containsKey(eventid)) return envelope(404, null, "Unknown event");
		String search = p.getOrDefault("search", "").trim().toLowerCase();
		JsonArray out = new JsonArray();
		for (JsonElement e : eventTable(eventid, "registrant")) {
			JsonObject r = e.getAsJsonObject();
			String text = (str(r, "firstname") + " " + str(r, "name") + " " + str(r, "company") + " " + str(r, "email")).toLowerCase();
			if (!search.isEmpty() && text.contains(search)) out.add(registrant(eventid, str(r, "id")));
		}
		return envelope(200, out, null);
	}

	/** image/upload: keeps the logged-in user's image and answers the URL it is served on. */
	private synchronized JsonObject imageUpload(Map<String, String> p) {
		if (registrantId(p) == null) return envelope(401, null, "Login required");
		if (!p.containsKey("image")) return envelope(400, null, "Parameter not set");
		String path = "uploads/" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, p.get("image").getBytes(StandardCharsets.ISO_8859_1));
		return envelope(200, new JsonPrimitive(url() + path), null);
	}

	// endregion

	// region web forms (data capture, module 99)

	/** The "forms" row with that id among the data set's events, or null. */
	private JsonObject formRow(String formid) {
		for (JsonObject event : events.values()) {
			JsonArray forms = event.getAsJsonObject("tables").getAsJsonArray("forms");
			if (forms == null) continue;
			for (JsonElement e : forms) if (str(e.getAsJsonObject(), "id").equals(formid)) return e.getAsJsonObject();
		}
		return null;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * forms/FORMID: a small HTML form; its POST is stored and answered with a redirect to
	 * forms/FORMID/completed, a "Thank you" page (the app takes that path as the form's completion).
	 * Null for an unknown form.
	 */
	private String form(Request req, HttpExchange ex) {
		String[] parts = req.path.split("/");
		JsonObject form = parts.length > 1 ? formRow(parts[1]) : null;
		if (form == null || parts.length > 3 || (parts.length == 3 && !parts[2].equals("completed"))) return null;
		String formid = parts[1];
		String title = html(str(form, "title"));
		if (parts.length == 3) {
			return "<html><body><h1>" + title + "</h1><p>Thank you</p></body></html>";
		}
		if (req.method.equals("POST")) {
			Map<String, String> entry = new LinkedHashMap<>();
			entry.put("formid", formid);
			entry.putAll(req.params);
			formSubmissions.add(entry);
			ex.getResponseHeaders().set("Location", "/forms/" + formid + "/completed");
			return "";
		}
		return "<html><body><h1>" + title + "</h1>"
				+ "<form method=\"post\" action=\"/forms/" + formid + "\">"
				+ "<input type=\"hidden\" name=\"udid\" value=\"" + html(req.params.getOrDefault("udid", "")) + "\"/>"
				+ "<p><label>Company <input name=\"company\" required/></label></p>"
				+ "<p><label>Main interest <input name=\"interest\"/></label></p>"
				+ "<p><input type=\"submit\" value=\"Send\"/></p>"
				+ "</form></body></html>";
	}

	// endregion

	// region profile (module 90)

	/** The registrant row of that id (the same in each event that has it), or null. */
	private JsonObject registrant(String id) {
		for (JsonObject event : events.values()) {
			JsonArray rows = event.getAsJsonObject("tables").getAsJsonArray("registrant");
			if (rows != null) for (JsonElement e : rows) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/**
	 * profile/get: the registrant with its metavalues and, from the event's networking, its mood
	 * and interests, as rows of the app's mood and interests tables.
	 */
	private synchronized JsonObject profileGet(Map<String, String> p) {
		if (login(p).user == null) return envelope(401, null, "Incorrect login");
		JsonObject row = registrant(p.getOrDefault("registrantid", ""));
		if (row == null) return envelope(404, null, "Unknown registrant");
		JsonObject data = row.deepCopy();
		if (!data.has("metavalues")) data.add("metavalues", new JsonArray());
		String external = str(row, "external_id");
		JsonObject net = networkingOf(p.getOrDefault("eventid", ""));
		JsonObject mood = new JsonObject();
		mood.addProperty("id", "mood-" + str(row, "id"));
		mood.addProperty("registrantid", str(row, "id"));
		mood.addProperty("name", str(attendeeConfig(net, external.replace("etouches_", "")), "mood"));
		mood.addProperty("isdeleted", "0");
		data.add("mood", mood);
		JsonArray interests = new JsonArray();
		for (JsonElement e : net.getAsJsonArray("interests")) {
			if (!str(e.getAsJsonObject(), "registrantExternalId").equals(external)) continue;
			JsonObject interest = new JsonObject();
			interest.addProperty("id", "interest-" + str(row, "id") + "-" + str(e.getAsJsonObject(), "name"));
			interest.addProperty("registrantid", str(row, "id"));
			interest.addProperty("name", str(e.getAsJsonObject(), "name"));
			interest.addProperty("isdeleted", str(e.getAsJsonObject(), "isdeleted").equals("1") ? "1" : "0");
			interests.add(interest);
		}
		data.add("interests", interests);
		return envelope(200, data, null);
	}

	/** The registrant of the request's registrantid when the login is that registrant's user, else null. */
	private JsonObject ownRegistrant(Map<String, String> p, String registrantid) {
		Login l = login(p);
		return l.user != null && str(l.user, "userregistrantid").equals(registrantid) ? registrant(registrantid) : null;
	}

	/**
	 * profile/update (multipart): stores the registrant's fields and, when a profilepicture comes
	 * with them, the picture, served under uploads/ as the registrant's new imageurl.
	 */
	private synchronized JsonObject profileUpdate(Map<String, String> p) {
		JsonObject row = ownRegistrant(p, p.getOrDefault("registrantid", ""));
		if (row == null) return envelope(401, null, "Incorrect login");
		for (String k : new String[]{"firstname", "name", "company", "function", "email", "phonenr", "description", "country", "imageurl"}) {
			if (p.containsKey(k)) row.addProperty(k, p.get(k));
		}
		if (p.containsKey("profilepicture")) {
			String path = "uploads/registrant-" + str(row, "id") + "-" + (uploads.size() + 1) + ".jpg";
			uploads.put(path, p.get("profilepicture").getBytes(StandardCharsets.ISO_8859_1));
			row.addProperty("imageurl", url() + path);
		}
		return envelope(200, new JsonPrimitive("ok"), null);
	}

	/** updateMetavalues: stores the values of the user's registrant's metavalues (id, value). */
	private synchronized JsonObject updateMetavalues(Map<String, String> p) {
		Login l = login(p);
		if (l.user == null || !str(l.user, "userid").equals(p.get("userid"))) return envelope(401, null, "Incorrect login");
		JsonObject row = registrant(str(l.user, "userregistrantid"));
		JsonArray stored = row.has("metavalues") ? row.getAsJsonArray("metavalues") : new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.getOrDefault("metavalues", "[]")).getAsJsonArray()) {
			for (JsonElement m : stored) {
				if (str(m.getAsJsonObject(), "id").equals(str(e.getAsJsonObject(), "id"))) m.getAsJsonObject().addProperty("value", str(e.getAsJsonObject(), "value"));
			}
		}
		return envelope(200, new JsonPrimitive("ok"), null);
	}

	// endregion

	// region networking (UserApiService: telratix/ and gateway/call/1.5/)

	/** Each event's networking data, copied from networking.json when it is first asked for. */
	private final Map<String, JsonObject> networkingEvents = new LinkedHashMap<>();
	private long networkingIds = 1000;

	/**
	 * The networking calls. Each needs the login and hash of a user (else 401 with errorCode 101 for
	 * an unknown login, 102 for a wrong hash); the user is the attendee of their externaluserid, and
	 * a path's current attendee id must be theirs. Answers have the shapes of the app's models
	 * (Response: results.total, data, errors; SimpleResponse; NoteResponse; StatusData; a bare list
	 * of interests); a refusal is a TelratixError, {error: {statusCode, errorCode, message}}.
	 */
	private synchronized JsonElement networking(Request req) throws IOException {
		Map<String, String> p = req.params;
		Login l = login(p);
		if (l.user == null) {
			boolean known = false;
			for (JsonElement u : users.getAsJsonArray("users")) known |= str(u.getAsJsonObject(), "login").equalsIgnoreCase(p.getOrDefault("login", ""));
			return known ? telratixError(401, 102, "Wrong password") : telratixError(401, 101, "Account does not exist");
		}
		String me = str(l.user, "externaluserid");
		String eventid = p.getOrDefault("eventid", "");
		JsonObject net = networkingOf(eventid);
		Map<String, JsonObject> attendees = etouchesAttendees(eventid);
		String id = req.path.substring(req.path.lastIndexOf('/') + 1);
		String call = id.matches("\\d+") ? req.path.substring(0, req.path.lastIndexOf('/')) : req.path;
		if (!call.matches(".*/(accept|reject|mood)") && id.matches("\\d+") && !id.equals(me)) return telratixError(403, null, "Not the current attendee");
		JsonArray data = new JsonArray();
		switch (call) {
			case "telratix/attendees/config":
				attendeeConfig(net, me).addProperty("discoverable", Boolean.parseBoolean(p.get("isDiscoverable")));
				JsonObject config = new JsonObject();
				config.addProperty("etouchesAttendeeId", me);
				config.addProperty("isDiscoverable", discoverable(net, me));
				data.add(config);
				return results(data, new JsonArray());
			case "telratix/attendees/search":
				data.add(attendeeConfigData(net, me));
				return results(page(data, p), new JsonArray());
			case "telratix/attendees/searchbyevent":
				for (String attendee : attendees.keySet()) {
					if (discoverable(net, attendee) == Boolean.parseBoolean(p.get("isDiscoverable"))) data.add(attendeeConfigData(net, attendee));
				}
				return results(page(data, p), new JsonArray());
			case "telratix/attendees/discover":
				// The discoverable attendees but the user whose active badges are among badgeIds[].
				for (String badgeId : all(req, "badgeIds[]")) {
					JsonObject badge = activeBadge(net, badgeId, null);
					String owner = badge == null ? me : str(badge, "attendee");
					if (owner.equals(me) || !attendees.containsKey(owner) || !discoverable(net, owner)) continue;
					JsonObject attendee = new JsonObject();
					attendee.addProperty("id", Long.parseLong(owner));
					attendee.addProperty("etouchesAttendeeId", owner);
					data.add(attendee);
				}
				return results(page(data, p), new JsonArray());
			case "telratix/badges/search":
				for (JsonElement e : net.getAsJsonArray("badges")) if (str(e.getAsJsonObject(), "attendee").equals(me)) data.add(e.deepCopy());
				return results(data, new JsonArray());
			case "telratix/badges/sync": {
				String badgeId = p.getOrDefault("badgeId", "");
				JsonObject badge = activeBadge(net, badgeId, null);
				if (badge != null && str(badge, "attendee").equals(me)) return telratixError(400, 803, "This badge has been already synced to this attendee");
				if (badge != null) return telratixError(400, 801, "This badge is already synced to other attendee");
				if (activeBadge(net, null, me) != null) return telratixError(400, 802, "Attendee is already synced to other badge");
				badge = new JsonObject();
				badge.addProperty("badgeId", badgeId);
				badge.addProperty("attendee", me);
				badge.addProperty("startTime", isoNow());
				badge.add("endTime", JsonNull.INSTANCE);
				net.getAsJsonArray("badges").add(badge);
				data.add(badge.deepCopy());
				return results(data, new JsonArray());
			}
			case "telratix/relationships/upload": {
				// The attendees whose active badges the user's badge met become the user's contacts.
				JsonObject own = activeBadge(net, p.getOrDefault("badgeId", ""), me);
				if (own == null) return telratixError(400, 805, "Badge has not been synced to specified attendee");
				JsonArray errors = new JsonArray();
				for (String badgeId : all(req, "badgeIds[]")) {
					JsonObject badge = activeBadge(net, badgeId, null);
					String other = badge == null ? me : str(badge, "attendee");
					if (other.equals(me)) {
						JsonObject error = new JsonObject();
						error.addProperty("data", badgeId);
						error.addProperty("message", "Badge not found.");
						errors.add(error);
						continue;
					}
					if (relationship(net, me, other) == null) {
						addRelationship(net, me, other, "+00:00", null);
						publishNetworking(other, "contactExchange", me, attendees.get(me), "exchanged contacts with you");
					}
					data.add(badgeId);
				}
				JsonObject out = results(data, errors);
				if (errors.size() > 0) out.addProperty("message", errors.size() + " of " + (data.size() + errors.size()) + " badges were not found");
				return out;
			}
			case "telratix/relationships/search":
				for (JsonElement e : net.getAsJsonArray("relationships")) {
					JsonObject r = e.getAsJsonObject();
					String other = other(r, me);
					if (other == null) continue;
					JsonObject contact = new JsonObject();
					contact.add("id", r.get("id"));
					contact.addProperty("etouchesAttendeeId", other);
					for (String k : new String[]{"createdAt", "timeZone", "location"}) contact.add(k, r.get(k));
					data.add(contact);
				}
				return results(page(data, p), new JsonArray());
			case "telratix/relationships/delete": {
				JsonObject r = relationship(net, me, p.getOrDefault("etouchesAttendeeToId", ""));
				if (r == null) return telratixError(404, null, "Relationship not found");
				net.getAsJsonArray("relationships").remove(r);
				return simple("Relationship deleted");
			}
			case "telratix/relationshiprequests/send": {
				String to = p.getOrDefault("etouchesAttendeeToId", "");
				if (to.equals(me) || !attendees.containsKey(to)) return telratixError(404, null, "Attendee not found");
				if (relationship(net, me, to) != null) return telratixError(400, 1002, "Relationship already exists");
				if (request(net, me, to, null) == null) {
					JsonObject request = new JsonObject();
					request.addProperty("id", ++networkingIds);
					request.addProperty("from", me);
					request.addProperty("to", to);
					request.add("accepted", JsonNull.INSTANCE);
					request.addProperty("lat", Double.parseDouble(p.getOrDefault("lat", "0")));
					request.addProperty("lng", Double.parseDouble(p.getOrDefault("lng", "0")));
					request.addProperty("timeZone", p.getOrDefault("timeZone", "+00:00"));
					net.getAsJsonArray("requests").add(request);
					publishNetworking(to, "relationshipRequest", me, attendees.get(me), "sent you a contact request");
				}
				JsonObject sent = new JsonObject();
				sent.addProperty("etouchesAttendeeIdTo", Long.parseLong(to));
				data.add(sent);
				return results(data, new JsonArray());
			}
			case "telratix/relationshiprequests/searchTo":
			case "telratix/relationshiprequests/searchFrom":
				// The requests not answered yet, to the user or from them.
				boolean to = call.endsWith("To");
				for (JsonElement e : net.getAsJsonArray("requests")) {
					JsonObject r = e.getAsJsonObject();
					if (!r.get("accepted").isJsonNull() || !str(r, to ? "to" : "from").equals(me)) continue;
					JsonObject request = new JsonObject();
					if (to) {
						request.add("id", r.get("id"));
						request.addProperty("etouchesAttendeeIdFrom", str(r, "from"));
						request.add("accepted", JsonNull.INSTANCE);
					} else {
						request.addProperty("etouchesAttendeeIdTo", Long.parseLong(str(r, "to")));
					}
					data.add(request);
				}
				return results(page(data, p), new JsonArray());
			case "telratix/relationshiprequests/accept":
			case "telratix/relationshiprequests/reject": {
				JsonObject request = request(net, null, me, id);
				if (request == null) return telratixError(404, null, "Request not found");
				boolean accept = call.endsWith("accept");
				request.addProperty("accepted", accept);
				if (!accept) return simple("Request rejected");
				JsonObject location = new JsonObject();
				location.add("lat", request.get("lat"));
				location.add("lng", request.get("lng"));
				addRelationship(net, str(request, "from"), me, str(request, "timeZone"), location);
				publishNetworking(str(request, "from"), "relationshipRequestAccepted", me, attendees.get(me), "accepted your contact request");
				return simple("Request accepted");
			}
			case "telratix/registrants/interests/update": {
				// The user's interests become those sent; the others stay as deleted, which profile/get tells.
				List<String> names = all(req, "interests[]");
				List<String> kept = new ArrayList<>();
				for (JsonElement e : net.getAsJsonArray("interests")) {
					JsonObject interest = e.getAsJsonObject();
					if (!str(interest, "registrantExternalId").equals("etouches_" + me)) continue;
					interest.addProperty("isdeleted", names.contains(str(interest, "name")) ? "0" : "1");
					kept.add(str(interest, "name"));
				}
				for (String name : names) {
					if (kept.contains(name)) continue;
					kept.add(name);
					JsonObject interest = new JsonObject();
					interest.addProperty("name", name);
					interest.addProperty("registrantExternalId", "etouches_" + me);
					net.getAsJsonArray("interests").add(interest);
				}
			}
			// fall through: the event's interests
			case "telratix/registrants/interests":
				for (JsonElement e : net.getAsJsonArray("interests")) if (!str(e.getAsJsonObject(), "isdeleted").equals("1")) data.add(e.deepCopy());
				return data;
			case "telratix/registrants/mood":
				return statusData(net, id);
			case "gateway/call/1.5/mood/update":
				if (!p.getOrDefault("registrantid", "").equals(me)) return telratixError(403, null, "Not the current attendee");
				attendeeConfig(net, me).addProperty("mood", p.getOrDefault("mood", ""));
				return statusData(net, me);
			case "gateway/call/1.5/getNotes": {
				for (JsonElement e : net.getAsJsonArray("notes")) if (str(e.getAsJsonObject(), "userid").equals(str(l.user, "userid"))) data.add(e.deepCopy());
				JsonObject out = new JsonObject();
				out.addProperty("status", 200);
				out.add("notes", data);
				return out;
			}
			case "gateway/call/1.5/addNote": {
				JsonObject note = new JsonObject();
				note.addProperty("id", ++networkingIds);
				note.addProperty("eventid", Long.parseLong(eventid));
				note.addProperty("userid", str(l.user, "userid"));
				for (String k : new String[]{"object", "objectid", "title", "message"}) note.addProperty(k, p.getOrDefault(k, ""));
				if (p.containsKey("guid")) note.addProperty("parentguid", p.get("guid"));
				note.addProperty("guid", "note-" + networkingIds);
				net.getAsJsonArray("notes").add(note);
				JsonObject out = new JsonObject();
				out.addProperty("status", 200);
				out.addProperty("message", "Note added");
				out.add("guid", note.get("guid"));
				return out;
			}
			default:
				return telratixError(404, null, "Unknown call: " + req.path);
		}
	}

	/** The networking data of an event: attendees (etouches id to discoverable, mood), badges, relationships, requests, interests, notes. */
	private JsonObject networkingOf(String eventid) {
		return networkingEvents.computeIfAbsent(eventid, k -> {
			JsonObject set = networking.getAsJsonObject("events").getAsJsonObject(k);
			JsonObject o = set == null ? new JsonObject() : set.deepCopy();
			if (!o.has("attendees")) o.add("attendees", new JsonObject());
			for (String table : new String[]{"badges", "relationships", "requests", "interests", "notes"}) if (!o.has(table)) o.add(table, new JsonArray());
			return o;
		});
	}

	/** The event's attendee rows by etouches id, the N of their external_id etouches_N. */
	private Map<String, JsonObject> etouchesAttendees(String eventid) {
		Map<String, JsonObject> out = new LinkedHashMap<>();
		JsonObject event = events.get(eventid);
		JsonArray rows = event == null ? null : event.getAsJsonObject("tables").getAsJsonArray("attendees");
		if (rows != null) for (JsonElement e : rows) {
			String external = str(e.getAsJsonObject(), "external_id");
			if (external.startsWith("etouches_")) out.put(external.substring("etouches_".length()), e.getAsJsonObject());
		}
		return out;
	}

	private static JsonObject attendeeConfig(JsonObject net, String attendee) {
		JsonObject all = net.getAsJsonObject("attendees");
		if (!all.has(attendee)) all.add(attendee, new JsonObject());
		return all.getAsJsonObject(attendee);
	}

	private static boolean discoverable(JsonObject net, String attendee) {
		JsonObject config = attendeeConfig(net, attendee);
		return !config.has("discoverable") || config.get("discoverable").getAsBoolean();
	}

	private static JsonObject attendeeConfigData(JsonObject net, String attendee) {
		JsonObject o = new JsonObject();
		o.addProperty("etouchesId", attendee);
		o.addProperty("isDiscoverable", discoverable(net, attendee));
		return o;
	}

	private static JsonObject statusData(JsonObject net, String attendee) {
		JsonObject o = new JsonObject();
		o.addProperty("name", str(attendeeConfig(net, attendee), "mood"));
		o.addProperty("registrantExternalId", "etouches_" + attendee);
		return o;
	}

	/** The active badge (no endTime) with that id, or else of that attendee; null when there is none. */
	private static JsonObject activeBadge(JsonObject net, String badgeId, String attendee) {
		for (JsonElement e : net.getAsJsonArray("badges")) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("endTime").isJsonNull() && (badgeId == null || str(b, "badgeId").equals(badgeId))
					&& (attendee == null || str(b, "attendee").equals(attendee))) return b;
		}
		return null;
	}

	/** The attendee a relationship joins the given one with, or null when it doesn't hold them. */
	private static String other(JsonObject relationship, String attendee) {
		JsonArray pair = relationship.getAsJsonArray("attendees");
		if (pair.get(0).getAsString().equals(attendee)) return pair.get(1).getAsString();
		return pair.get(1).getAsString().equals(attendee) ? pair.get(0).getAsString() : null;
	}

	private static JsonObject relationship(JsonObject net, String a, String b) {
		for (JsonElement e : net.getAsJsonArray("relationships")) if (b.equals(other(e.getAsJsonObject(), a))) return e.getAsJsonObject();
		return null;
	}

	private JsonObject addRelationship(JsonObject net, String a, String b, String timeZone, JsonObject location) {
		JsonObject r = new JsonObject();
		r.addProperty("id", ++networkingIds);
		JsonArray pair = new JsonArray();
		pair.add(a);
		pair.add(b);
		r.add("attendees", pair);
		r.addProperty("createdAt", isoNow());
		r.addProperty("timeZone", timeZone);
		r.add("location", location == null ? JsonNull.INSTANCE : location);
		net.getAsJsonArray("relationships").add(r);
		return r;
	}

	/** The unanswered request that matches each of from, to and id given. */
	private static JsonObject request(JsonObject net, String from, String to, String id) {
		for (JsonElement e : net.getAsJsonArray("requests")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("accepted").isJsonNull() && (from == null || str(r, "from").equals(from))
					&& (to == null || str(r, "to").equals(to)) && (id == null || str(r, "id").equals(id))) return r;
		}
		return null;
	}

	private static JsonArray page(JsonArray rows, Map<String, String> p) {
		int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(rows.size())));
		JsonArray out = new JsonArray();
		for (int i = offset; i < rows.size() && i < offset + limit; i++) out.add(rows.get(i));
		return out;
	}

	private static JsonObject results(JsonArray data, JsonArray errors) {
		JsonObject results = new JsonObject();
		results.addProperty("total", data.size());
		results.add("data", data);
		results.add("errors", errors);
		JsonObject o = new JsonObject();
		o.add("results", results);
		o.addProperty("statusCode", 200);
		return o;
	}

	private static JsonObject simple(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("results", text);
		return o;
	}

	private static JsonObject telratixError(int status, Integer code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("statusCode", status);
		error.addProperty("name", "Error");
		error.addProperty("message", message);
		if (code != null) error.addProperty("errorCode", code);
		JsonObject o = new JsonObject();
		o.add("error", error);
		o.addProperty("httpstatus", String.valueOf(status));
		return o;
	}

	private static String isoNow() {
		return DateTimeFormatter.ISO_INSTANT.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
	}

	/** The values of a form field that is sent once a list item, as badgeIds[]. */
	private static List<String> all(Request req, String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String pair : req.body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) out.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return out;
	}

	/**
	 * Sends an InstantMessage to an attendee: publishes it on networking_N through the PubNub
	 * stand-in on this machine (-Dpubnub.port, else 8090) with the app's keys. It is lost when that
	 * stand-in is not running, as a message to a channel nobody listens on.
	 */
	private void publishNetworking(String to, String type, String senderId, JsonObject sender, String text) {
		String senderName = sender == null ? senderId : (str(sender, "firstname") + " " + str(sender, "name")).trim();
		JsonObject message = new JsonObject();
		message.addProperty("type", type);
		message.addProperty("senderId", senderId);
		message.addProperty("senderName", senderName);
		message.addProperty("text", senderName + " " + text);
		message.addProperty("sentTime", System.currentTimeMillis());
		message.addProperty("badge", "Increment");
		message.addProperty("sound", "default");
		JsonObject keys = networking.getAsJsonObject("pubnub");
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("pubnub.port", 8090) + "/publish/"
					+ str(keys, "publish_key") + "/" + str(keys, "subscribe_key") + "/0/networking_" + to + "/0?uuid=backend").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream os = c.getOutputStream()) {
				os.write(gson.toJson(message).getBytes(StandardCharsets.UTF_8));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			System.err.println("PubNub stand-in not reached: " + e);
		}
	}

	// endregion

	// region messenger

	/** The messenger's settings of a bundle (chat, callButton, callBackButton), from messagingsettings. */
	private JsonObject messagingSettings(Map<String, String> p) {
		JsonObject settings = app.getAsJsonObject("messagingsettings").getAsJsonObject(p.getOrDefault("bundle", ""));
		if (settings == null) return envelope(404, null, "Unknown bundle: " + p.get("bundle"));
		JsonObject o = envelope(200, null, null);
		o.add("settings", settings);
		return o;
	}

	// endregion

	/** Anything sent below analytics/ is stored as it came. */
	private JsonObject recordAnalytics(Request req) {
		Map<String, String> entry = new LinkedHashMap<>(req.params);
		entry.put("call", req.path.substring("analytics/".length()));
		entry.put("body", req.body);
		analytics.add(entry);
		return envelope(200, null, null);
	}

	// endregion

	/** Starts the stand-in: java stubs.server.AppBackend [port]. */
	public static void main(String[] args) throws IOException {
		AppBackend b = new AppBackend();
		if (args.length > 0) b.start(Integer.parseInt(args[0]));
		else b.start();
		System.out.println("App backend stand-in listening on " + b.url());
	}
}
