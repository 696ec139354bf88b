/*
 * Checks that starting a text field brings the analytics SDK up and that one key press reports
 * exactly one event to it.
 */
package com.elvator.inputmethod.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import com.elvator.inputmethod.ImeCase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import java.util.Arrays;
import org.junit.Test;

public class StatsTrackerTest extends ImeCase {

	@Test
	public void keyboardActionsReachTheAnalyticsStartedWithTheProgram() {
		start(InputType.TYPE_CLASS_TEXT);
		assertTrue(UMConfigure.getInitStatus());
		// Clearing first drops whatever startup recorded, so the list holds only what key 141
		// produced.
		MobclickAgent.clearEvents();
		host.key(141);
		assertEquals(Arrays.asList("pm_11"), MobclickAgent.getEvents());
	}
}
