package com.elvator.inputmethod.alpha;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import com.elvator.inputmethod.ImeCase;
import com.elvator.inputmethod.InputController;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** Input on a field: settings stored before the keyboard starts, keys tapped by what they type, strokes written. */
public abstract class ChineseCase extends ImeCase {

	protected CharacterPanel panel;

	/** Starts the keyboard on a text field (Chinese input first) after storing the settings given as name, value pairs. */
	protected CharacterPanel startChinese(Object... settings) {
		startWith(InputType.TYPE_CLASS_TEXT, settings);
		panel = InputController.getInstance().chineseMode;
		return panel;
	}

	/** Starts the keyboard on a field of the given input type after storing the settings given. */
	protected void startWith(int inputType, Object... settings) {
		SharedPreferences.Editor prefs = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < settings.length; i += 2) {
			if (settings[i + 1] instanceof Boolean) {
				prefs.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
			} else {
				prefs.putInt((String) settings[i], (Integer) settings[i + 1]);
			}
		}
		prefs.commit();
		start(inputType);
		host.spoken();
	}

	/** Taps the key of the current layout that types c. */
	protected void press(char c) {
		for (AlphaKey k : panel.keyAreas.getAreas()) {
			if (k.alpha == c) {
				Strokes.slide(host, k.bounds.centerX(), k.bounds.centerY());
				return;
			}
		}
		throw new AssertionError("no key " + c);
	}

	protected void type(String keys) {
		for (char c : keys.toCharArray()) {
			press(c);
		}
	}

	/** Handwritten digits, one stroke each, as points in a box 100 wide and 100 high. */
	private static final int[][] DIGITS = {
			{50, 0, 22, 12, 8, 50, 22, 88, 50, 100, 78, 88, 92, 50, 78, 12, 50, 0},
			{50, 0, 50, 100},
			{12, 28, 32, 4, 62, 2, 84, 20, 80, 45, 50, 70, 12, 100, 90, 100},
			{14, 8, 50, 0, 80, 14, 70, 40, 45, 50, 78, 60, 86, 82, 50, 100, 12, 90},
			{66, 0, 8, 64, 92, 64},
			{84, 0, 24, 0, 20, 44, 55, 38, 82, 55, 80, 85, 48, 100, 14, 88},
			{76, 2, 40, 20, 18, 60, 28, 94, 60, 98, 80, 72, 58, 50, 22, 62},
			{8, 0, 92, 0, 40, 100},
			{80, 12, 52, 0, 26, 8, 26, 30, 50, 48, 76, 66, 72, 94, 44, 100, 22, 86, 30, 62, 60, 40, 80, 12},
			{82, 22, 60, 2, 30, 6, 20, 32, 44, 48, 80, 26, 80, 100},
	};

	/** Writes each digit as one stroke in the lower half of the screen. */
	protected void write(String digits) {
		for (char d : digits.toCharArray()) {
			draw(DIGITS[d - '0']);
		}
	}

	/** Draws one stroke through the given points of a box 100 wide in the lower half of the screen. */
	protected void draw(int... p) {
		float[] points = new float[p.length];
		for (int i = 0; i < p.length; i += 2) {
			points[i] = 110 + p[i];
			points[i + 1] = 300 + p[i + 1];
		}
		Strokes.slide(host, points);
	}

	/** A still touch at x, y (a tap that no mode takes for a quick one, see Strokes). */
	protected void tap(float x, float y) {
		Strokes.slide(host, x, y);
	}

	/** What was spoken last since the last look. */
	protected String lastSpoken() {
		List<String> spoken = host.spoken();
		return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
	}
}
