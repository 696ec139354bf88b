/*
 * Opens the engine settings screen, once from the running keyboard's service and once from
 * MainActivity, and checks what it writes and lists. The second test serves a category page and a
 * dictionary built by scel from a local HTTP server, then clicks through to download and install
 * it. It checks the spoken result, the installed list, and that the engine now offers the word.
 */
package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.sync.SyncDataActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsLauncherTest extends ScreenCase {

	@Test
	public void engineSettingsAreWrittenForTheKeyboard() {
		start(InputType.TYPE_CLASS_TEXT);
		// The StartFromLauncher extra makes the service start SettingsLauncher, which started then
		// builds.
		host.ime.onStartCommand(new Intent().putExtra("StartFromLauncher", true), 0, 1);
		SettingsLauncher launcher = started(host.ime, SettingsLauncher.class);
		for (String row : new String[] {"联想", "简繁体", "生僻字", "模糊音", "c=ch"}) {
			click(launcher, row);
		}
		// Back returns from the rows where c=ch was clicked to the top list, whose rows show each
		// new value.
		launcher.onBackPressed();
		assertEquals("[联想\n关闭, 模糊音\n开启, 简繁体\n繁体, 生僻字\n隐藏, 细胞词库, 添加自造词, 词库备份与恢复]",
				ExampleHost.rows(launcher).toString());
		assertEquals(false, Speaker.getInstance().getBoolean("AssociatingEnabled", true));
		assertEquals(2, Speaker.getInstance().getInt("fuzzySet", 0));
		assertEquals(1, Speaker.getInstance().getInt("jianfanSet", 0));
		assertEquals(0, Speaker.getInstance().getInt("showRarewordSet", 1));
		click(launcher, "词库备份与恢复");
		started(launcher, SyncDataActivity.class);
	}

	/** A cell dictionary (.scel) holding one word with its syllables. */
	private static byte[] scel(String word, String... syllables) {
		// The first int is the same offset the buffer then jumps to, followed by one byte; from
		// that offset come the syllable count and, for each syllable, its index, its byte length
		// and its UTF-16LE bytes.
		ByteBuffer b = ByteBuffer.allocate(0x2700).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0x1540).put((byte) 0x44).position(0x1540);
		b.putInt(syllables.length);
		for (int i = 0; i < syllables.length; i++) {
			byte[] syllable = syllables[i].getBytes(StandardCharsets.UTF_16LE);
			b.putShort((short) i).putShort((short) syllable.length).put(syllable);
		}
		// At this fixed offset come a short 1, the byte length of the index list (8 for four
		// syllables), the indices, then the word's byte length (8 for 鹿港小镇), its bytes and a zero
		// short. A syllable table that reaches past this offset is overwritten, and writing beyond
		// 0x2700 bytes overflows the buffer.
		b.position(0x2628).putShort((short) 1).putShort((short) (2 * syllables.length));
		for (int i = 0; i < syllables.length; i++) {
			b.putShort((short) i);
		}
		byte[] text = word.getBytes(StandardCharsets.UTF_16LE);
		b.putShort((short) text.length).put(text).putShort((short) 0);
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void cellDictionaryFromTheSiteIsDownloadedAndInstalled() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		byte[] page = ("<html><body><div class=\"dict_detail_block\"><div><a href=\"/dict/1\">台湾地名</a></div>"
				+ "<div>常见地名 <a href=\"/files/1.scel\">下载</a></div></div></body></html>").getBytes(StandardCharsets.UTF_8);
		byte[] dict = scel("鹿港小镇", "lu", "gang", "xiao", "zhen");
		// The site the code names, celldict.example, resolves to this machine (src/test/resources/hosts).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Serves the page at /default/1 and the file at /files/1.scel; any other path gets a
			// 404 with length -1, so no body is sent.
			byte[] body = path.equals("/default/1") ? page : path.equals("/files/1.scel") ? dict : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// The finally stops the server on port 80 even when a wait or an assertion fails.
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(main, "细胞词库设置");
			Activity launcher = started(main, SettingsLauncher.class);
			click(launcher, "细胞词库");
			waitFor(() -> row(launcher, "台湾地名") != null);
			// The row joins the link text with 未下载, then after a newline gives the next block's
			// text and link.
			assertEquals("台湾地名 [未下载]\n常见地名 下载", row(launcher, "台湾地名"));
			click(launcher, "台湾地名");
			waitFor(() -> spoken().contains("安装"));
		} finally {
			server.stop(0);
		}
		assertTrue(spoken(), spoken().endsWith("开始下载, 安装成功]"));
		assertEquals("台湾地名.scel;", Speaker.getInstance().getString("celldicetinstalled", ""));
		// Typing the four syllables into the engine must now list the word, which shows the
		// installed dictionary reached the engine.
		assertTrue(candidates(host.ime.getImeInterface(), "lugangxiaozhen").contains("鹿港小镇"));
	}

	/**
	 * Polls up to 500 times, each a 10 ms sleep plus a main-looper idle, about 5 s in all; on
	 * timeout it returns quietly and the next assertion fails instead.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
