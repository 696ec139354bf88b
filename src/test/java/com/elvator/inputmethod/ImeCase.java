package com.elvator.inputmethod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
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

	/** Runs worker threads and the main looper until done (a minute at most). */
	protected static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(what, done.getAsBoolean());
	}

	@After
	public void hideKeyboard() {
		if (InputController.hasMaskViews()) {
			InputController.getInstance().hideInput();
		}
	}
}
