/*
 * Collects text in one shared buffer while enabled and speaks each deletion. Once six or more
 * characters have built up, it commits the whole buffer through the InputConnection and hides the
 * keyboard. While disabled, each method does nothing and returns false or null, so callers fall
 * back to their normal handling.
 */
package com.elvator.inputmethod.alpha;

import android.view.inputmethod.InputConnection;

import com.elvator.common.CommonUtils;
import com.elvator.common.Speaker;
import com.elvator.inputmethod.session.InputSettings;

import java.text.MessageFormat;

public class ComposeBuffer {

	private boolean enabled;
	private StringBuilder buffer;

	public static final ComposeBuffer instance = new ComposeBuffer();

	/**
	 * Enabling always starts a fresh empty buffer, and setEnabled(true) has to come before the
	 * other calls because it creates the buffer. Disabling keeps the old text, but getText then
	 * returns null.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			buffer = new StringBuilder();
		}
	}

	public boolean deleteLast() {
		if (enabled) {
			if (buffer.length() > 0) {
				char c = buffer.charAt(buffer.length() - 1);
				buffer.deleteCharAt(buffer.length() - 1);
				Speaker.getInstance().speak("删除" + c);
			} else {
				Speaker.getInstance().speak("已到行首");
			}
			return true;
		}
		return false;
	}

	public boolean appendAndCommit(InputConnection ic, CharSequence charsToSend, int end) {
		if (enabled) {
			buffer.append(charsToSend.subSequence(0, end));
			if (buffer.length() >= 6) {
				boolean result = ic.commitText(buffer, buffer.length());
				CommonUtils.log("Util_", MessageFormat.format("----{0}==={1}", buffer.toString(), result));
				InputSettings.getInstance().getKeyboard().hideKeyboard();
			}
			return true;
		}
		return false;
	}

	public String getText() {
		if (enabled) {
			return buffer.toString();
		}
		return null;
	}

}
