/*
 * Checks that LogManager.showLog writes its message at verbose level under the Lszr-message tag,
 * read back through Robolectric's ShadowLog.
 */
package com.cybenix.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

	@Test
	public void showLogLogsVerboseUnderTheGameTag() {
		LogManager.showLog("battle started");
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("Lszr-message").get(0);
		assertEquals(Log.VERBOSE, item.type);
		assertEquals("battle started", item.msg);
	}
}
