package com.elvator.inputmethod;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The key layout LatinKeyboardView is given, read from a &lt;Keyboard&gt; XML resource
 * (R.xml.qwerty or R.xml.qwerty1).
 */
public class KeyboardLayout extends Keyboard {

	public KeyboardLayout(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
}
