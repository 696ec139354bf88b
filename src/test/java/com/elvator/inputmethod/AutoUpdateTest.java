/*
 * Drives AutoUpdate against a local HTTP server. The server answers the version check with a fixed
 * JSON offer and serves the current apk bytes as the download. The first test clears the
 * keyboard's last-check mark, accepts the offer and expects a service start in the market package,
 * then shows the keyboard again and expects no second check. The second test builds an AutoUpdate
 * whose startService either throws or returns null. It checks that a matching download is
 * installed and that a corrupted one is refused and removed.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import com.elvator.common.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update host the code names, updates.example, resolves to this machine (the hosts file that
 * surefire hands the JVM), where a server stands in for it on port 80.
 */
public class AutoUpdateTest extends ImeCase {

	private static final String PACKAGE = "com.elvator.inputmethod";
	private HttpServer server;
	/**
	 * Synchronized because the server's handlers add to it from the server thread while the test
	 * reads it from its own thread.
	 */
	private final List<String> checks = Collections.synchronizedList(new ArrayList<>());
	/** The new version: an APK of this package that the build made (the resources Robolectric reads). */
	private byte[] apk;

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Before
	public void serveUpdates() throws Exception {
		apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		// The digest is read as a positive number and padded to 32 hex digits, so a digest
		// starting with 0x0f gives "0f…" rather than "f…".
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		// size and fileMD5 describe the unaltered apk, so a clean download passes AutoUpdate's
		// checks.
		String answer = "{\"success\":true,\"apk\":{\"versionname\":\"2.0\",\"versioncode\":2,\"introduction\":\"新功能\","
				+ "\"id\":7,\"size\":" + apk.length + ",\"fileMD5\":\"" + md5 + "\"}}";
		// Needs port 80 on the loopback address to be free and bindable.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/market/checkupdatev2.do", exchange -> {
			checks.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
		});
		// Reads the apk field at each request, so the byte flipped in place later is what the
		// second download receives.
		server.createContext("/market/dmapkupgrade.do", exchange -> reply(exchange, apk));
		server.start();
	}

	@After
	public void stopServer() {
		// stop(0) frees the port at once for the next test.
		server.stop(0);
	}

	/**
	 * Waits for any queued activity start, takes it, and requires it to be the confirm screen.
	 */
	private static Intent awaitConfirmScreen(Application app) throws InterruptedException {
		await("update offered", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoUpdate.AutoUpdateConfirmActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void newerVersionIsOfferedOnceADayAndOkAsksTheMarketForIt() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// The host marks updates as checked today; this keyboard has not checked yet.
		PreferenceManager.getDefaultSharedPreferences(host.ime).edit().remove(PACKAGE + "LastCheck").commit();
		Application app = host.ime.getApplication();
		Intent offer = awaitConfirmScreen(app);
		Activity screen = Robolectric.buildActivity(AutoUpdate.AutoUpdateConfirmActivity.class, offer).setup().get();
		assertTrue(host.spoken().toString().contains("升级日志：新功能"));
		ShadowDialog.getLatestDialog().onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		host.idle(100);
		Intent market;
		// Skips any other started services until it reaches one in the market package.
		do {
			market = shadowOf(app).getNextStartedService();
		} while (market.getComponent() == null || !market.getComponent().getPackageName().equals("com.elvator.market.tv"));
		assertEquals(PACKAGE, market.getStringExtra("package"));
		assertTrue(screen.isFinishing());

		// Shown again the same day (as InputServiceForApp's showkeyboard does), it asks no more.
		hideKeyboard();
		// restoreState shows the keyboard again. The idles and the sleep give a second check time
		// to reach the server, yet only the first request body is recorded.
		InputController.getInstance().restoreState();
		host.idle(2500);
		Thread.sleep(500);
		host.idle(100);
		assertEquals(List.of("name=" + PACKAGE), checks);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadedVersionIsInstalledOnlyWhenSizeMd5AndPackageMatch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SystemClock.setCurrentTimeMillis(1700000000000L); // today on the paused clock, as the host sets it
		// Where the market cannot be started (Android 8+ refuses a background app's service), or is
		// not installed (no service starts), the update downloads it itself.
		boolean[] marketInstalled = {true};
		AutoUpdate update = new AutoUpdate("点明输入法", PACKAGE, new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				if (marketInstalled[0]) {
					throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
				}
				return null;
			}
		});
		// The confirm screen is awaited but never opened; startDownload is called directly.
		update.scheduleCheck();
		awaitConfirmScreen(app);
		update.startDownload();
		await("installed", () -> ExampleHost.spokenAll().contains("下载成功,开始安装..."));
		// The matching download produces exactly one installer session.
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());

		// Flips the lowest bit of the middle byte, so the length still matches size but the MD5 no
		// longer does.
		apk[apk.length / 2] ^= 1;
		marketInstalled[0] = false;
		update.startDownload();
		await("refused", () -> ExampleHost.spokenAll().contains("下载失败，文件校验失败，请稍候再试！"));
		// The refused file is deleted, and no second installer session is opened.
		assertFalse(new File(CommonUtils.getStorageDir(app), "下载/点明输入法").exists());
		assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
	}
}
