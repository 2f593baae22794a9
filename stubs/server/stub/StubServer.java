/*
 * A stand-in for the program's own servers (quiz, activities, update, resources, trailers and the
 * statistics log server; see the README). It listens on 127.0.0.1 on the ports the code names,
 * answers each path from the data files in stubs/server/data and the files in stubs/server/files,
 * and keeps what is posted to it, so that a join is then seen as joined and an upload as
 * uploaded. The .example host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 * The resource pack it offers is the same for every screen resolution and app version.
 * Tests call start(), posted(path) and reset(); main() runs it on its own.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StubServer {
	/** quiz/api/pictures/ria .example, update.example, the trailer server, the log server */
	private static final int[] PORTS = {18282, 8091, 9696, 8080};
	/** the app asks for trailer pages of 20, and home.jsp gives each column's first page */
	private static final int PAGE = 20;
	private static final File DIR = new File("stubs/server");
	/**
	 * The running servers, their threads and what was posted, kept in the system properties:
	 * Robolectric loads this class again in each sandbox, and all copies must share one server.
	 */
	private static final Map<String, Object> state = shared();

	@SuppressWarnings("unchecked")
	private static Map<String, Object> shared() {
		synchronized (System.getProperties()) {
			Object o = System.getProperties().get("stub.server");
			if (o == null) {
				Map<String, Object> m = new ConcurrentHashMap<String, Object>();
				m.put("servers", new ArrayList<HttpServer>());
				m.put("posted", new ConcurrentHashMap<String, List<String>>());
				System.getProperties().put("stub.server", o = m);
			}
			return (Map<String, Object>) o;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<HttpServer> servers() {
		return (List<HttpServer>) state.get("servers");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> posts() {
		return (Map<String, List<String>>) state.get("posted");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1 ports 18282 8091 9696 8080, data in " + DIR.getAbsolutePath());
	}

	/** Starts the servers once; a port still held by another run is waited for up to a minute. */
	public static void start() throws IOException, InterruptedException {
		synchronized (state) {
			List<HttpServer> servers = servers();
			if (!servers.isEmpty()) {
				return;
			}
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			state.put("pool", pool);
			for (int port : PORTS) {
				for (int tries = 0;; tries++) {
					try {
						HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
						s.createContext("/", StubServer::handle);
						s.setExecutor(pool);
						s.start();
						servers.add(s);
						break;
					} catch (BindException e) {
						if (tries == 300) {
							stop();
							throw e;
						}
						Thread.sleep(200);
					}
				}
			}
		}
	}

	public static void stop() {
		synchronized (state) {
			for (HttpServer s : servers()) {
				s.stop(0);
			}
			servers().clear();
			if (state.get("pool") != null) {
				((ExecutorService) state.remove("pool")).shutdownNow();
			}
		}
	}

	/** What was posted to path, oldest first: the requestapp or jsonparam JSON, else the form. */
	public static List<String> posted(String path) {
		List<String> l = posts().get(path);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	/** Forgets everything posted (joins, uploads). */
	public static void reset() {
		posts().clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
				// the statistics client gzips a form of 256 bytes or more
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			}
			String raw = new String(body, StandardCharsets.UTF_8);
			Map<String, String> form = form(raw);
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			String in = form.containsKey("requestapp") ? form.get("requestapp") : form.get("jsonparam");
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
				return;
			}
			if (path.equals("/filmMaster/activity/loadPic")) {
				file(ex, query.get("img"));
				return;
			}
			String out = answer(path, in, form, base);
			if ("POST".equals(ex.getRequestMethod())) {
				posts().computeIfAbsent(path, k -> new CopyOnWriteArrayList<String>()).add(in != null ? in : raw);
			}
			if (out == null) {
				send(ex, 404, "text/plain", "no such path: " + path);
			} else {
				send(ex, 200, out.startsWith("<") ? "text/xml" : "application/json", out);
			}
		} catch (Exception e) {
			// a request the stand-in cannot read: the clients treat any status but 200 as failure
			send(ex, 400, "text/plain", String.valueOf(e));
		}
	}

	private static String answer(String path, String in, Map<String, String> form, String base) throws Exception {
		switch (path) {
		case "/filmMaster/question/cache/isRefresh": {
			JsonObject r = json(in);
			JsonObject bank = data("questions.json");
			JsonObject o = new JsonObject();
			o.addProperty("flag", "200");
			o.addProperty("deviceId", str(r, "deviceId"));
			o.addProperty("timestamp", str(bank, "timestamp"));
			// "0": the bank here is newer than the client's
			o.addProperty("updateStatus", newer(str(bank, "timestamp"), str(r, "timestamp")) ? "0" : "1");
			return o.toString();
		}
		case "/filmMaster/question/cache/query": {
			JsonObject r = json(in);
			JsonObject bank = data("questions.json");
			if (newer(str(bank, "timestamp"), str(r, "timestamp"))) {
				return bank.toString();
			}
			JsonObject o = new JsonObject();
			o.addProperty("timestamp", str(r, "timestamp"));
			return o.toString();
		}
		case "/download/api/versionJson.do": {
			JsonObject r = json(in);
			JsonObject v = data("version.json");
			JsonObject o = new JsonObject();
			o.addProperty("versionnumber", str(v, "versionnumber"));
			o.addProperty("servertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			if (compareVersions(str(v, "versionnumber"), str(r, "version")) > 0) {
				// "1" (forced) below the oldest version still served, else "2" (optional)
				o.addProperty("type", compareVersions(str(v, "minversion"), str(r, "version")) > 0 ? "1" : "2");
				o.addProperty("path", base + "/files/" + str(v, "file"));
				o.addProperty("description", str(v, "description"));
				o.addProperty("filesize", String.valueOf(new File(DIR, "files/" + str(v, "file")).length()));
			} else {
				// neither "1" (forced) nor "2" (optional): no update
				o.addProperty("type", "0");
			}
			return o.toString();
		}
		case "/filmMaster/activity/query": {
			if (str(json(in), "deviceId").isEmpty()) {
				throw new IllegalArgumentException("no deviceId");
			}
			JsonArray acts = data("activities.json").getAsJsonArray("activities");
			for (JsonElement e : acts) {
				JsonObject a = e.getAsJsonObject();
				int joined = 0;
				for (JsonObject u : joins()) {
					if (str(u, "activityId").equals(str(a, "id"))) {
						joined++;
					}
				}
				a.addProperty("peopleNum", String.valueOf(Integer.parseInt(str(a, "peopleNum")) + joined));
			}
			JsonObject o = new JsonObject();
			o.addProperty("flag", "200");
			o.add("activities", acts);
			return o.toString();
		}
		case "/filmMaster/activity/isJoined": {
			JsonObject r = json(in);
			JsonObject o = new JsonObject();
			o.addProperty("flag", "200");
			// DoingActivity reads "0" as joined (no second join) and anything else as free to join
			o.addProperty("isJoined", joined(joins(), str(r, "activityId"), str(r, "deviceId"), str(r, "phoneNum")) ? "0" : "1");
			return o.toString();
		}
		case "/filmMaster/activity/submit": {
			// also the sign-up URL the game gives ApplicationDemo.initInputText: same fields
			JsonObject u = json(in);
			JsonObject o = new JsonObject();
			o.addProperty("flag", !accepted(u) ? "400"
					: joined(joins(), str(u, "activityId"), str(u, "deviceId"), str(u, "phoneNumber")) ? "300" : "200");
			return o.toString();
		}
		case "/filmMaster/activity/checkExchangeInfo": {
			JsonObject r = json(in);
			JsonObject o = new JsonObject();
			o.addProperty("flag", 200);
			o.addProperty("status", joined(joins(), str(r, "activityId"), str(r, "deviceId"), "") ? 1 : 0);
			return o.toString();
		}
		case "/filmMaster/cdrLog": {
			JsonObject o = new JsonObject();
			o.addProperty("flag", str(json(in), "cdr").isEmpty() ? "400" : "200");
			return o.toString();
		}
		case "/filmMaster/resourceDownload": {
			if (str(json(in), "deviceId").isEmpty()) {
				throw new IllegalArgumentException("no deviceId");
			}
			JsonObject res = data("resource.json");
			File zip = new File(DIR, "files/" + str(res, "zip"));
			File xml = new File(DIR, "files/" + str(res, "xml"));
			JsonObject o = new JsonObject();
			o.addProperty("flag", "200");
			o.addProperty("netAddress", base + "/files/" + zip.getName());
			o.addProperty("fileSize", String.valueOf(zip.length()));
			o.addProperty("MD5", md5(zip));
			o.addProperty("xmlAddress", base + "/files/" + xml.getName());
			o.addProperty("xmlSize", String.valueOf(xml.length()));
			o.addProperty("xmlMD5", md5(xml));
			return o.toString();
		}
		case "/ts/api/trailer/home.jsp": {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
			for (JsonElement e : data("trailers.json").getAsJsonArray("columns")) {
				JsonObject c = e.getAsJsonObject();
				// columnid comes before playlist: the parser files the playlist under it
				x.append("<row>").append(tag("columnid", str(c, "columnid"))).append(tag("title", str(c, "title")))
						.append(tag("poster", base + "/files/" + str(c, "poster")));
				x.append("<playlist>").append(contents(c.getAsJsonArray("items"), 0, PAGE, base)).append("</playlist></row>");
			}
			return x.append("</rows>").toString();
		}
		case "/ts/api/trailer/playlist.jsp": {
			// limit "offset,count"
			String[] limit = form.get("limit").split(",");
			JsonArray items = new JsonArray();
			for (JsonElement e : data("trailers.json").getAsJsonArray("columns")) {
				if (str(e.getAsJsonObject(), "columnid").equals(form.get("columnid"))) {
					items = e.getAsJsonObject().getAsJsonArray("items");
				}
			}
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlist>"
					+ contents(items, Integer.parseInt(limit[0].trim()), Integer.parseInt(limit[1].trim()), base) + "</playlist>";
		}
		case "/sdkria/logserver/getSendStrategy.do": {
			json(in);	// the header must be a JSON object
			JsonObject o = data("policy.json");
			o.addProperty("respCode", "0000");
			return o.toString();
		}
		case "/sdkria/logserver/upload.do": {
			JsonObject o = new JsonObject();
			o.addProperty("respCode", in != null && JsonParser.parseString(in).isJsonObject() ? "0000" : "1002");
			return o.toString();
		}
		case "/sdkria/logserver/getUtcTime.do": {
			JsonObject o = new JsonObject();
			o.addProperty("respCode", json(in).has("zone_id") ? "0000" : "1003");
			o.addProperty("curTime", System.currentTimeMillis());
			return o.toString();
		}
		default:
			return null;
		}
	}

	/** count, then the items from offset on, at most n of them */
	private static String contents(JsonArray items, int offset, int n, String base) {
		StringBuilder x = new StringBuilder(tag("count", String.valueOf(items.size())));
		for (int i = offset; i < Math.min(items.size(), offset + n); i++) {
			JsonObject t = items.get(i).getAsJsonObject();
			String image = base + "/files/" + str(t, "image");
			x.append("<content>").append(tag("id", str(t, "id"))).append(tag("title", str(t, "title")))
					.append(tag("image_url", image)).append(tag("description", str(t, "description")))
					.append("<video>").append(tag("name", str(t, "title"))).append(tag("image_url", image))
					.append("<format>").append(tag("name", "标清")).append(tag("url", base + "/files/" + str(t, "video")))
					.append("</format></video></content>");
		}
		return x.toString();
	}

	/** a sign-up the server takes: a name, for a running activity (status "2") */
	private static boolean accepted(JsonObject u) throws IOException {
		if (str(u, "name").isEmpty()) {
			return false;
		}
		for (JsonElement e : data("activities.json").getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "id").equals(str(u, "activityId"))) {
				return "2".equals(str(a, "status"));
			}
		}
		return false;
	}

	/** the sign-ups taken, oldest first: accepted ones, each the first of its device or phone */
	private static List<JsonObject> joins() throws IOException {
		List<JsonObject> joins = new ArrayList<JsonObject>();
		for (String s : posted("/filmMaster/activity/submit")) {
			JsonObject u = json(s);
			if (accepted(u) && !joined(joins, str(u, "activityId"), str(u, "deviceId"), str(u, "phoneNumber"))) {
				joins.add(u);
			}
		}
		return joins;
	}

	/** whether one of the joins is for the activity from this device or this phone */
	private static boolean joined(List<JsonObject> joins, String activityId, String deviceId, String phone) {
		for (JsonObject u : joins) {
			if (str(u, "activityId").equals(activityId)
					&& (str(u, "deviceId").equals(deviceId) || !phone.isEmpty() && str(u, "phoneNumber").equals(phone))) {
				return true;
			}
		}
		return false;
	}

	/** timestamps compared by their digits, so "2030-01-01 00:00:00" is newer than "" or any 2013 one */
	private static boolean newer(String a, String b) {
		String x = a.replaceAll("\\D", "");
		String y = b.replaceAll("\\D", "");
		return x.length() != y.length() ? x.length() > y.length() : x.compareTo(y) > 0;
	}

	/** "1.10" > "1.9" > "1" = "1.0" */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+");
		String[] y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static JsonObject json(String s) {
		if (s == null) {
			throw new IllegalArgumentException("no requestapp or jsonparam");
		}
		return JsonParser.parseString(s).getAsJsonObject();
	}

	private static JsonObject data(String name) throws IOException {
		return json(new String(Files.readAllBytes(new File(DIR, "data/" + name).toPath()), StandardCharsets.UTF_8));
	}

	/** a member as text ("" when absent or null), numbers included */
	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static String md5(File f) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** a file of stubs/server/files, whole or the part a "Range: bytes=a-b" header asks for */
	private static void file(HttpExchange ex, String name) throws IOException {
		File f = new File(DIR, "files/" + name);
		if (name == null || name.contains("/") || name.contains("\\") || !f.isFile()) {
			send(ex, 404, "text/plain", "no such file: " + name);
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			int from = Integer.parseInt(r[0].trim());
			int to = r[1].trim().isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r[1].trim()));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			b = Arrays.copyOfRange(b, from, to + 1);
			code = 206;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".zip") ? "application/zip" : name.endsWith(".xml") ? "text/xml" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
