/*
 * Exercises InputServiceForApp as another app would: once through a raw Binder transaction on the
 * bound IInputService, and otherwise through startCommand intents that name the command in
 * InputServiceCmd. Each test starts on a notes field. After each command it checks the field text,
 * the clipboard, the spoken output or the shared flags.
 */
package com.elvator.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.text.InputType;
import android.view.KeyEvent;
import com.elvator.common.ClipboardUtil;
import com.elvator.inputmethod.session.InputSettings;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Another app drives the keyboard: a bound IInputService, or commands started on the service. */
public class InputServiceForAppTest extends ImeCase {

	private ServiceController<InputServiceForApp> service;

	private void startService() {
		host = ExampleHost.startOn(InputType.TYPE_CLASS_TEXT, "com.example.notes");
		service = Robolectric.buildService(InputServiceForApp.class).create();
		// Discards the start announcements; each spoken() call returns only what was said since
		// the previous call.
		host.spoken();
	}

	private void command(String name, Intent extras) {
		service.withIntent(new Intent(host.ime, InputServiceForApp.class).putExtras(extras).putExtra("InputServiceCmd", name))
				.startCommand(0, 1);
		// Gives the command time to reach the field.
		host.idle(300);
	}

	@Test
	public void boundCommitCharSendsThatKeyToTheField() throws Exception {
		startService();
		IBinder binder = service.get().onBind(new Intent());
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// A hand-built call: the interface token, the character '7' as an int, then 0. Code 1 is
		// the first AIDL transaction.
		data.writeInterfaceToken("com.elvator.inputmethod.IInputService");
		data.writeInt('7');
		data.writeInt(0);
		assertTrue(binder.transact(1, data, reply, 0));
		// Throws here if the service side threw.
		reply.readException();
		host.idle(300);
		assertEquals("7", host.text());
	}

	@Test
	public void keyAndTextCommandsEditTheField() {
		startService();
		command("sendkey", new Intent().putExtra("sendkey", '8'));
		// '8' arrives as a char and 9 as a key code; DEL then removes the 9.
		command("sendkeyvalue", new Intent().putExtra("keyvalue", KeyEvent.KEYCODE_9));
		assertEquals("89", host.text());
		command("sendKeyDown", new Intent().putExtra("keyCode", KeyEvent.KEYCODE_DEL));
		assertEquals("8", host.text());
		command("replaceAll", new Intent().putExtra("ReplaceContent", "hello"));
		assertEquals("hello", host.text());
	}

	@Test
	public void stateCommandsDoWhatTheyName() {
		startService();
		// Each append adds to the clipboard text, so "one" then "two" gives "onetwo".
		command("COPY_WITH_APPEND", new Intent().putExtra("content", "one"));
		command("COPY_WITH_APPEND", new Intent().putExtra("content", "two"));
		assertEquals("onetwo", ClipboardUtil.getText(host.ime));
		command("REPORT_CLIPBOARD_CONTENT", new Intent());
		assertEquals(List.of("onetwo"), host.spoken());
		command("infoContextMenuShown", new Intent().putExtra("ContextMenuShown", 1));
		assertTrue(InputSettings.getInstance().isContextMenuShown());
		command("infoContextMenuShown", new Intent().putExtra("ContextMenuShown", 0));
		// Sets the DTMF pending flag and, since no DTMF shortcut is given, turns the key filter
		// off.
		command("senddtmf", new Intent().putExtra("senddtmf", true).putExtra("hasDtmfShortCut", false));
		assertTrue(KeyHandler.dtmfSendPending);
		assertFalse(KeyHandler.keyFilterEnabled);
		command("senddtmf", new Intent());
		command("startForeground", new Intent());
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		command("stopForeground", new Intent());
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
		// visibility false hides the overlay, and showkeyboard shows it again.
		command("visibility", new Intent().putExtra("visibility", false));
		assertFalse(InputController.isMaskShowing());
		command("showkeyboard", new Intent());
		assertTrue(InputController.isMaskShowing());
	}
}
