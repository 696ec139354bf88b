package com.elvator.inputmethod;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that start the keyboard on a field; the overlay is taken down after each, as on leaving the field. */
@RunWith(RobolectricTestRunner.class)
public abstract class ImeCase {

	protected ExampleHost host;

	protected ExampleHost start(int inputType) {
		return host = ExampleHost.startOn(inputType);
	}

	@After
	public void hideKeyboard() {
		if (InputController.hasMaskViews()) {
			InputController.getInstance().hideInput();
		}
	}
}
