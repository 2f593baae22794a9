/*
 * Runs the statistics code against StubServer over a wifi connection and checks the send policy
 * and the uploads. At launch the policy is asked for at getSendStrategy.do and kept through
 * SettingUtility, and logs go to upload.do. Rows are deleted only after an upload succeeded. Sends
 * are triggered by flush, by an event once the wifi interval has passed, by a recovered network
 * and by the end of a session. The tests read PolicyManage.reportArr[0] being null as "no send
 * running" and await it after every trigger, so one test's sends never overlap the next step's
 * checks.
 */
package com.zalsalin.statistics.policy;

import static com.zalsalin.statistics.StatsTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.StatsTestSupport;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.receiver.ConnectionChangeReceiver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PolicyManageTest {
	/**
	 * All log uploads go to this path, and uploads() joins every body posted there.
	 */
	private static final String UPLOAD = "/sdkria/logserver/upload.do";

	private Activity main;
	private DatabaseManager dm;

	@Before
	public void setUp() throws Exception {
		StatsTestSupport.newProcess();
		StubServer.start();
		StubServer.reset();
		StatsTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
	}

	/** Opens the demo screen and waits for the policy fetch and the upload at launch to end. */
	private void openMain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dm = DatabaseManager.getInstance(main);
		// The fetch counts as done once either the policy is stored or the request reached the
		// server, whichever is seen first.
		await(() -> !SettingUtility.getPolicyJson(main).isEmpty() || !StubServer.posted("/sdkria/logserver/getSendStrategy.do").isEmpty());
		// The launch event must be in exactly one place: either still in the table or in an
		// upload. split with limit -1 keeps trailing empty pieces, so the piece count minus one is
		// the number of occurrences. For example, no row plus one upload containing it once gives
		// 0 + 2 - 1 = 1.
		await(() -> dm.getEvent().size() + uploads().split("tagOncreate", -1).length - 1 == 1 && PolicyManage.reportArr[0] == null);
	}

	private void flush() throws Exception {
		ZalsalinClickAgent.flush(main);
		await(() -> PolicyManage.reportArr[0] == null);
	}

	private static String uploads() {
		return String.join("\n", StubServer.posted(UPLOAD));
	}

	@Test
	public void policyIsFetchedAndKeptAndSentLogsAreDeleted() throws Exception {
		openMain();
		// 60 is the report_interval_wifi of the policy the stub server answers with.
		await(() -> PolicyBean.getInstance(main).getReport_interval_wifi() == 60);
		List<String> asked = StubServer.posted("/sdkria/logserver/getSendStrategy.do");
		assertEquals(1, asked.size());
		assertEquals(main.getPackageName(), new JSONObject(asked.get(0)).getString("package_name"));
		assertEquals("0000", new JSONObject(SettingUtility.getPolicyJson(main)).getString("respCode"));
		flush();
		assertTrue(uploads().contains("tagOncreate"));
		// Uploads carry the current session value as well as the events.
		assertTrue(uploads().contains(SettingUtility.getSessionValue(main)));
		assertTrue(dm.getLaunch().isEmpty() && dm.getEvent().isEmpty());
	}

	@Test
	public void failedUploadKeepsTheRowsForTheNextOne() throws Exception {
		openMain();
		flush();
		// With the server stopped, this flush fails and the row must stay. The finally block
		// restarts the server even when an assertion fails, since the flush at 258 and the tests
		// after this one need it.
		StubServer.stop();
		try {
			ZalsalinClickAgent.onEvent(main, "tagKept");
			await(() -> dm.getEvent().size() == 1);
			flush();
			assertEquals("tagKept", dm.getEvent().get(0).getTag());
		} finally {
			StubServer.start();
		}
		flush();
		assertTrue(uploads().contains("tagKept"));
		assertTrue(dm.getEvent().isEmpty());
	}

	@Test
	public void eventsUploadOnlyOnceTheWifiIntervalHasPassed() throws Exception {
		openMain();
		flush();
		// Counting posts first lets the check at 271 see any upload the early event might wrongly
		// cause.
		int sent = StubServer.posted(UPLOAD).size();
		ZalsalinClickAgent.onEvent(main, "tagEarly");
		// Recording an event inside the interval does not start a send, not even briefly.
		assertTrue(PolicyManage.reportArr[0] == null);
		await(() -> dm.getEvent().size() == 1);
		assertEquals(sent, StubServer.posted(UPLOAD).size());
		// policy.json: report_interval_wifi 60 s
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		ZalsalinClickAgent.onEvent(main, "tagLate");
		// Once the clock has moved 60 s, the next event triggers a send that also carries the
		// earlier, held-back event.
		await(() -> PolicyManage.reportArr[0] == null && uploads().contains("tagEarly"));
	}

	@Test
	public void onlyARecoveredNetworkTriggersAnUpload() throws Exception {
		openMain();
		flush();
		int sent = StubServer.posted(UPLOAD).size();
		ZalsalinClickAgent.onEvent(main, "tagOffline");
		await(() -> dm.getEvent().size() == 1);
		BroadcastReceiver receiver = null;
		// The test uses the last ConnectionChangeReceiver registered. If none was registered,
		// receiver stays null and onReceive throws.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof ConnectionChangeReceiver) {
				receiver = w.getBroadcastReceiver();
			}
		}
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// the platform hands the receiver the Activity that registered it
		receiver.onReceive(main, change);
		// A change broadcast while wifi was already up sends nothing.
		assertTrue(PolicyManage.reportArr[0] == null);
		assertEquals(sent, StubServer.posted(UPLOAD).size());
		// Going offline and then back to wifi is the only sequence here that triggers an upload;
		// the offline broadcast itself sends nothing.
		StatsTestSupport.setNetwork(-1, 0);
		receiver.onReceive(main, change);
		StatsTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
		receiver.onReceive(main, change);
		await(() -> PolicyManage.reportArr[0] == null && uploads().contains("tagOffline"));
	}

	@Test
	public void aSendThatThrowsFreesTheSlotForTheNextOne() throws Exception {
		openMain();
		flush();
		ZalsalinClickAgent.onEvent(main, "tagAfter");
		await(() -> dm.getEvent().size() == 1);
		// the header of the upload needs an Activity: with the application context the send throws
		ZalsalinClickAgent.flush(main.getApplicationContext());
		// The send that threw still frees the slot, so the flush below runs and carries tagAfter.
		await(() -> PolicyManage.reportArr[0] == null);
		flush();
		assertTrue(uploads().contains("tagAfter"));
	}

	@Test
	public void malformedStoredPolicyFallsBackToTheDefaults() throws Exception {
		// "{" is not valid JSON, yet the launch event still reaches an upload after a flush.
		SettingUtility.setPolicyJson(RuntimeEnvironment.getApplication(), "{");
		openMain();
		flush();
		assertTrue(uploads().contains("tagOncreate"));
	}

	@Test
	public void storedPolicyWithoutSendPointsSendsAtTheDefaultOnes() throws Exception {
		// no point_send; a long wifi interval and a fresh policy keep the other sends away
		SettingUtility.setPolicyJson(RuntimeEnvironment.getApplication(), "{\"respCode\":\"0000\",\"report_interval_wifi\":600}");
		// Stamping the update time with the current elapsedRealtime marks the stored policy as
		// fresh.
		SettingUtility.setUpdateConfigTime(RuntimeEnvironment.getApplication(), android.os.SystemClock.elapsedRealtime());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dm = DatabaseManager.getInstance(main);
		// This is the same wait as in openMain, without waiting for a policy fetch first.
		await(() -> dm.getEvent().size() + uploads().split("tagOncreate", -1).length - 1 == 1 && PolicyManage.reportArr[0] == null);
		// the app ends its session: an upload point
		ZalsalinClickAgent.onKillProcess(main);
		await(() -> PolicyManage.reportArr[0] == null);
		assertTrue(uploads().contains("tagOncreate"));
	}

	/** A GET encodes its parameters, and the body it hands back can still be read. */
	@Test
	public void aGetEncodesItsParametersAndHandsBackAReadableBody() throws Exception {
		HashMap<String, String> q = new HashMap<String, String>();
		q.put("img", "res_pack.zip");
		byte[] got = HttpClientUtility.getResponseStream(RuntimeEnvironment.getApplication(),
				"http://pictures.example:18282/filmMaster/activity/loadPic", q, "GET").readAllBytes();
		// The body read from the stream must equal the file's bytes exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/res_pack.zip")), got);
		q.put("img", "a b&c=d");
		// Parameters are form-encoded: the space becomes +, & becomes %26 and = becomes %3D, so a
		// value cannot split into extra parameters.
		assertEquals("http://h/p?img=a+b%26c%3Dd", HttpClientUtility.getUrlWithParams("http://h/p", q));
	}
}
