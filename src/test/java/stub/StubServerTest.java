package stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The stand-in answers each path from its request and data, the way the app's clients send and
 * read them.
 */
public class StubServerTest {
	private static final String FILM = "http://quiz.example:18282/filmMaster/";

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void questionBankIsOfferedOnlyToAnOlderClient() throws Exception {
		assertEquals("0", json(post(FILM + "question/cache/isRefresh", "requestapp", "{\"timestamp\":\"2013-05-01 10:00:00\",\"deviceId\":\"d\"}")).get("updateStatus").getAsString());
		assertEquals("1", json(post(FILM + "question/cache/isRefresh", "requestapp", "{\"timestamp\":\"2031-01-01 00:00:00\",\"deviceId\":\"d\"}")).get("updateStatus").getAsString());
		JsonObject bank = json(post(FILM + "question/cache/query", "requestapp", "{\"timestamp\":\"\",\"deviceId\":\"d\"}"));
		assertTrue(bank.getAsJsonArray("questions").size() > 0);
		assertEquals("2030-01-01 00:00:00", bank.get("timestamp").getAsString());
		assertFalse(json(post(FILM + "question/cache/query", "requestapp", "{\"timestamp\":\"2030-01-01 00:00:00\"}")).has("questions"));
	}

	@Test
	public void updateIsOfferedToAnOlderVersionWithItsApk() throws Exception {
		JsonObject v = json(post("http://update.example:8091/download/api/versionJson.do", "requestapp", "{\"version\":\"1.0\",\"imei\":\"i\"}"));
		assertEquals("2", v.get("type").getAsString());
		assertEquals(Integer.parseInt(v.get("filesize").getAsString()), get(v.get("path").getAsString(), null).length);
		assertEquals("0", json(post("http://update.example:8091/download/api/versionJson.do", "requestapp", "{\"version\":\"1.1\"}")).get("type").getAsString());
	}

	@Test
	public void aJoinIsKeptAndSeenAsJoined() throws Exception {
		String isJoined = "{\"phoneNum\":\"\",\"deviceId\":\"dev1\",\"activityId\":\"1\"}";
		assertEquals("1", json(post(FILM + "activity/isJoined", "requestapp", isJoined)).get("isJoined").getAsString());
		JsonObject first = json(post("http://api.example:18282/filmMaster/activity/query", "requestapp", "{\"deviceId\":\"dev1\"}")).getAsJsonArray("activities").get(0).getAsJsonObject();
		// no name: refused; an ended activity (2): refused
		assertEquals("400", json(post("http://api.example:18282/filmMaster/activity/submit", "requestapp", "{\"deviceId\":\"dev1\",\"activityId\":1,\"name\":\"\"}")).get("flag").getAsString());
		assertEquals("400", json(post("http://api.example:18282/filmMaster/activity/submit", "requestapp", "{\"deviceId\":\"dev1\",\"activityId\":2,\"name\":\"Li\"}")).get("flag").getAsString());
		String user = "{\"deviceId\":\"dev1\",\"activityId\":1,\"name\":\"Li\",\"phoneNumber\":\"13800000000\"}";
		assertEquals("200", json(post("http://api.example:18282/filmMaster/activity/submit", "requestapp", user)).get("flag").getAsString());
		assertEquals("300", json(post("http://api.example:18282/filmMaster/activity/submit", "requestapp", user)).get("flag").getAsString());
		assertEquals(user, StubServer.posted("/filmMaster/activity/submit").get(2));
		assertEquals("0", json(post(FILM + "activity/isJoined", "requestapp", isJoined)).get("isJoined").getAsString());
		// by the phone from another device
		assertEquals("0", json(post(FILM + "activity/isJoined", "requestapp", "{\"phoneNum\":\"13800000000\",\"deviceId\":\"dev2\",\"activityId\":\"1\"}")).get("isJoined").getAsString());
		JsonObject after = json(post("http://api.example:18282/filmMaster/activity/query", "requestapp", "{\"deviceId\":\"dev1\"}")).getAsJsonArray("activities").get(0).getAsJsonObject();
		assertEquals(first.get("peopleNum").getAsInt() + 1, after.get("peopleNum").getAsInt());
		assertEquals(1, json(post("http://api.example:18282/filmMaster/activity/checkExchangeInfo", "requestapp", "{\"deviceId\":\"dev1\",\"activityId\":\"1\"}")).get("status").getAsInt());
		assertEquals(0, json(post("http://api.example:18282/filmMaster/activity/checkExchangeInfo", "requestapp", "{\"deviceId\":\"dev2\",\"activityId\":\"1\"}")).get("status").getAsInt());
		byte[] poster = get("http://pictures.example:18282/filmMaster/activity/loadPic?img=" + after.getAsJsonArray("posters").get(0).getAsJsonObject().get("posterUrl").getAsString(), null);
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(poster, 4));
	}

	@Test
	public void cdrLogAndResourcePack() throws Exception {
		assertEquals("400", json(post("http://ria.example:18282/filmMaster/cdrLog", "requestapp", "{\"cdr\":\"\"}")).get("flag").getAsString());
		assertEquals("200", json(post("http://ria.example:18282/filmMaster/cdrLog", "requestapp", "{\"cdr\":\"100,00,1,7\"}")).get("flag").getAsString());
		JsonObject r = json(post("http://api.example:18282/filmMaster/resourceDownload", "requestapp", "{\"deviceId\":\"d\",\"resolution\":\"480x800\",\"version\":\"1.0\"}"));
		byte[] zip = get(r.get("netAddress").getAsString(), null);
		assertEquals(r.get("fileSize").getAsString(), String.valueOf(zip.length));
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
			md5.append(String.format("%02x", b));
		}
		assertEquals(r.get("MD5").getAsString(), md5.toString());
		assertEquals(400, status("http://api.example:18282/filmMaster/resourceDownload", "other=1"));
	}

	@Test
	public void trailerPagesFollowTheLimit() throws Exception {
		String home = new String(send("http://127.0.0.1:9696/ts/api/trailer/home.jsp?flag=0", "deviceid=&areaid=".getBytes()), StandardCharsets.UTF_8);
		assertEquals(4, home.split("<row>").length - 1);
		String page = new String(send("http://127.0.0.1:9696/ts/api/trailer/playlist.jsp?flag=0", "columnid=101&deviceid=&limit=20%2C20".getBytes()), StandardCharsets.UTF_8);
		assertTrue(page.contains("<count>25</count>"));
		assertEquals(5, page.split("<content>").length - 1);
		assertTrue(page.contains("<url>http://127.0.0.1:9696/files/trailer"));
		assertEquals(4, get("http://api.example:18282/files/trailer1.mp4", "bytes=2-5").length);
	}

	@Test
	public void logServerKeepsTheGzippedUpload() throws Exception {
		assertEquals("1,2,3", json(post("http://logs.example:8080/sdkria/logserver/getSendStrategy.do?", "jsonparam", "{\"appkey\":\"k\"}")).get("point_send").getAsString());
		String log = "{\"header\":{\"appkey\":\"k\"},\"event\":[\"" + "x".repeat(300) + "\"]}";
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(("jsonparam=" + URLEncoder.encode(log, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("0000", json(send("http://logs.example:8080/sdkria/logserver/upload.do?", gz.toByteArray())).get("respCode").getAsString());
		assertEquals(log, StubServer.posted("/sdkria/logserver/upload.do").get(0));
		long now = System.currentTimeMillis();
		assertEquals(now, json(post("http://logs.example:8080/sdkria/logserver/getUtcTime.do?", "jsonparam", "{\"zone_id\":\"8\"}")).get("curTime").getAsLong(), 60000);
	}

	private static JsonObject json(byte[] b) {
		return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] post(String url, String field, String value) throws Exception {
		return send(url, (field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
	}

	private static HttpURLConnection open(String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return c;
	}

	private static byte[] send(String url, byte[] body) throws Exception {
		return open(url, body).getInputStream().readAllBytes();
	}

	private static int status(String url, String form) throws Exception {
		return open(url, form.getBytes(StandardCharsets.UTF_8)).getResponseCode();
	}

	private static byte[] get(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c.getInputStream().readAllBytes();
	}
}
