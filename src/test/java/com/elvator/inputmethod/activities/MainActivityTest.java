package com.elvator.inputmethod.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvator.inputmethod.ExampleHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheSettingsRows() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> rows = ExampleHost.rows(activity);
		assertEquals(6, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("键盘"));
	}
}
