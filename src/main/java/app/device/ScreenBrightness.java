/*
 * Reads the maximum screen brightness from a PowerManager constant through reflection, returning
 * -1 if it cannot be read. From that value it derives a fraction, min(value, 255) / 255, and the
 * name of a settings key.
 */
package app.device;

import android.os.PowerManager;

import java.lang.reflect.Field;

public class ScreenBrightness {

	public static int getBrightnessOn() {
		try {
			Field brightnessOnField = PowerManager.class.getField("BRIGHTNESS_ON");
			brightnessOnField.setAccessible(true);
			return (Integer) brightnessOnField.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static float getBrightnessFraction() {
		return Math.min(getBrightnessOn(), 255) / 255f;
	}

	public static String getBrightnessKey() {
		return getBrightnessOn() > 255 ? "ScreenBrightnessValue_V1" : "ScreenBrightnessValue";
	}
}
