package com.elvator.inputmethod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import com.sohu.inputmethod.engine.IMEInterface;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The host's part: starts the input method on a plain text field as Android does and replays a
 * script of touches and keys on its overlay, or starts a settings activity and clicks its rows.
 * Run: mvn -q test -Dtest=ExampleHost -Dscript=examples/pinyin.txt [-Dactivity=...]
 * Script lines: "tap X Y", "swipe X1 Y1 X2 Y2", "press X Y" (long press), "key NAME"
 * (KeyEvent.KEYCODE_NAME), "wait MS"; for an activity: "tap N" (row N), "back", "wait MS".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public SoftKeyboard ime;
	public Activity activity;
	public EditText field;
	private int spokenSeen;
	private static long today = 1700000000000L;

	/** Creates the Application's service as the system does and starts input on a text field. */
	public static ExampleHost startOn(int inputType) {
		return startOn(inputType, null);
	}

	/** As {@link #startOn(int)}, for an editor that reports the given package (null: this app's). */
	public static ExampleHost startOn(int inputType, String packageName) {
		// The app's classes are instrumented, so System.currentTimeMillis reads the paused clock: set it to
		// today, an hour on for each start, so times the app keeps from an earlier start lie in the past.
		today = Math.max(today + 3600000L, SystemClock.uptimeMillis());
		SystemClock.setCurrentTimeMillis(today);
		ExampleHost host = new ExampleHost();
		IMEInterface.mIMEInterface = null;
		forgetUpdateChecker();
		installProviders();
		host.ime = Robolectric.buildService(SoftKeyboard.class).create().get();
		Intent started = shadowOf(host.ime.getApplication()).getNextStartedService();
		if (started != null && started.getComponent() != null && InputServiceForApp.class.getName().equals(started.getComponent().getClassName())) {
			Robolectric.buildService(InputServiceForApp.class, started).create().startCommand(0, 1);
		}
		ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
		host.activity = shown.get();
		host.field = new EditText(host.activity);
		host.field.setInputType(inputType);
		host.activity.setContentView(host.field);
		host.field.requestFocus();
		shown.windowFocusChanged(true); // the field's window has focus, so key events from the IME reach it
		EditorInfo info = new EditorInfo();
		InputConnection connection = host.field.onCreateInputConnection(info);
		info.packageName = packageName == null ? host.activity.getPackageName() : packageName;
		try {
			Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
					InputConnection.class, EditorInfo.class, boolean.class);
			doStartInput.setAccessible(true);
			doStartInput.invoke(host.ime, connection, info, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		host.ime.onCreateInputView();
		host.ime.onStartInputView(info, false);
		host.idle(1000);
		return host;
	}

	/**
	 * The controller singleton outlives the service in this sandbox; as in a fresh process it has
	 * no update checker yet, else the one built on an earlier test's service rebinds Speaker to
	 * that test's application two seconds into this one. Updates count as checked today, so the
	 * check's thread asks no server and is done at once.
	 */
	private static void forgetUpdateChecker() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString("com.elvator.inputmethodLastCheck", String.valueOf(System.currentTimeMillis())).commit();
		try {
			java.lang.reflect.Field checker = InputController.class.getDeclaredField("autoUpdate");
			checker.setAccessible(true);
			checker.set(InputController.getInstance(), null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates the manifest's content providers, as Android does when the app's process starts. */
	public static void installProviders() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		try {
			for (android.content.pm.ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PROVIDERS).providers) {
				Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create(info);
			}
		} catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public DrawView drawView() {
		return InputController.getInstance().getDrawView();
	}

	private void touch(int action, long downTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		drawView().onTouchEvent(event);
		event.recycle();
	}

	/** A touch that moves through the given points (x, y pairs), resting stepMs at each. */
	public void stroke(long stepMs, float... points) {
		long downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, downTime, points[0], points[1]);
		idle(stepMs);
		for (int i = 2; i < points.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, downTime, points[i], points[i + 1]);
			idle(stepMs);
		}
		touch(MotionEvent.ACTION_UP, downTime, points[points.length - 2], points[points.length - 1]);
		idle(300);
	}

	public void tap(float x, float y) {
		stroke(60, x, y);
	}

	public void swipe(float x1, float y1, float x2, float y2) {
		stroke(30, x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2);
	}

	public void longPress(float x, float y) {
		stroke(2500, x, y);
	}

	public void key(int keyCode) {
		long down = SystemClock.uptimeMillis();
		ime.onKeyDown(keyCode, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
		idle(50);
		ime.onKeyUp(keyCode, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		idle(300);
	}

	public String text() {
		return field.getText().toString();
	}

	/** Everything spoken through TextToSpeech so far. */
	public static List<String> spokenAll() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? new ArrayList<>() : new ArrayList<>(shadowOf(tts).getSpokenTextList());
	}

	/** What was spoken since the last call. */
	public List<String> spoken() {
		List<String> all = spokenAll();
		List<String> fresh = new ArrayList<>(all.subList(Math.min(spokenSeen, all.size()), all.size()));
		spokenSeen = all.size();
		return fresh;
	}

	public String modeTitle() {
		return InputController.getInstance().getCurrentMode().getTitle();
	}

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		List<String> lines = script == null ? new ArrayList<>() : Files.readAllLines(Paths.get(script));
		String activityName = System.getProperty("activity");
		if (activityName != null || script == null) {
			runActivity(activityName == null ? "com.elvator.inputmethod.activities.MainActivity" : activityName, lines);
			return;
		}
		ExampleHost host = startOn(InputType.TYPE_CLASS_TEXT);
		System.out.println("start: mode " + host.modeTitle() + "; spoken " + host.spoken());
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			float[] n = new float[w.length - 1];
			for (int i = 1; i < w.length && !w[0].equals("key"); i++) {
				n[i - 1] = Float.parseFloat(w[i]);
			}
			switch (w[0]) {
				case "tap": host.tap(n[0], n[1]); break;
				case "swipe": host.swipe(n[0], n[1], n[2], n[3]); break;
				case "press": host.longPress(n[0], n[1]); break;
				case "key": host.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
				case "wait": host.idle((long) n[0]); break;
				default: throw new IllegalArgumentException(line);
			}
			System.out.println(line.trim() + " -> field \"" + host.text() + "\"; spoken " + host.spoken()
					+ "; mode " + host.modeTitle());
		}
	}

	private void runActivity(String name, List<String> lines) throws Exception {
		installProviders();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(name).asSubclass(Activity.class)).setup();
		printRows(controller.get());
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("back")) {
				controller.get().onBackPressed();
			} else if (w[0].equals("wait")) {
				// Pages and downloads arrive on worker threads: give them real time, running the main looper.
				for (long i = 0; i < Long.parseLong(w[1]) / 20; i++) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				}
			} else if (w[0].equals("tap")) {
				ListView list = findList(controller.get());
				int row = Integer.parseInt(w[1]);
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			} else {
				continue;
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(line.trim() + " -> spoken " + spokenAll());
			printRows(controller.get());
		}
	}

	public static ListView findList(Activity activity) {
		return findList(activity.getWindow().getDecorView());
	}

	private static ListView findList(android.view.View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<>();
		ListView list = findList(activity);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(row instanceof android.widget.TextView ? ((android.widget.TextView) row).getText().toString()
					: String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	private static void printRows(Activity activity) {
		System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
				+ " rows: " + rows(activity));
	}
}
