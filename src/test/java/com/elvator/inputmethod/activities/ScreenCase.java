package com.elvator.inputmethod.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.elvator.inputmethod.ExampleHost;
import com.elvator.inputmethod.ImeCase;
import com.sohu.inputmethod.engine.IMEInterface;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Settings screens started as Android starts them and worked as a user does: rows clicked by their text. */
public abstract class ScreenCase extends ImeCase {

	/** Creates the manifest's content providers, as Android does when the app's process starts. */
	@Before
	public void installProviders() {
		ExampleHost.installProviders();
	}

	/** Clicks the first row whose text starts with the given text. */
	public static void click(Activity activity, String text) {
		ListView list = ExampleHost.findList(activity);
		List<String> rows = ExampleHost.rows(activity);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail(text + " not in " + rows);
	}

	/** The first row that starts with the given text (its value follows a newline), or null. */
	public static String row(Activity activity, String text) {
		for (String row : ExampleHost.rows(activity)) {
			if (row.startsWith(text)) {
				return row;
			}
		}
		return null;
	}

	/** Starts the activity that the given context asked for next, as Android does. */
	public static <T extends Activity> T started(ContextWrapper from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail(type.getSimpleName() + " not started: " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the started activity back to the one that asked for it. */
	public static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first page of candidates the engine offers for the pinyin, as one text. */
	public static String candidates(IMEInterface engine, String pinyin) {
		engine.reset();
		for (char c : pinyin.toCharArray()) {
			engine.handleInput(c, 0, 0);
		}
		engine.handleInput(-221, 0, 0);
		char[] buffer = new char[1024];
		List<CharSequence> candidates = new ArrayList<>();
		engine.splitCandidatesPublic(buffer, engine.getCandidatesNativePublic(buffer, 64, buffer.length, 2), candidates, 0);
		return candidates.toString();
	}

	/** What was spoken since the test began, as one text. */
	public static String spoken() {
		return ExampleHost.spokenAll().toString();
	}
}
