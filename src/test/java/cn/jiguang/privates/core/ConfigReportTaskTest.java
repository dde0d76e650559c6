/*
 * Checks that a config report is sent as an event carrying platform and app key. It then checks
 * that answering the report stores per-action settings, and that a second call within the applied
 * interval sends nothing. The static EVENTS list is shared, so it is cleared first.
 */
package cn.jiguang.privates.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.jiguang.privates.core.api.JCorePrivatesApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigReportTaskTest {

    @Test
    public void executeActionReportsAndAppliesAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JCorePrivatesApi.EVENTS.clear();
        ConfigReportTask.getInstance().executeAction(app);
        // Polls up to 100 times at 50 ms, five seconds in all, since the event is not assumed to
        // be recorded before executeAction returns.
        for (int i = 0; i < 100 && JCorePrivatesApi.EVENTS.isEmpty(); i++) {
            Thread.sleep(50L);
        }
        JCorePrivatesApi.Event report = JCorePrivatesApi.EVENTS.get(0);
        assertEquals("JCOMMON", report.sdk);
        assertEquals(63, report.cmd);
        assertEquals("a", report.content.getString("platform"));
        assertEquals("a14567fbf26d1c83e05d7d33", report.content.getString("appkey"));

        assertTrue(report.answer("{\"device\":{\"enable\":0},"
                + "\"location\":{\"enable\":1,\"time\":120000,\"now\":1,\"timestamp\":1700000000}}"));
        assertFalse(ConfigStore.isActionEnabled(app, "JDevice"));
        assertEquals(120000L, ConfigStore.getBusinessInterval(app, "JLocation"));
        // The answer's timestamp of 1700000000 is stored multiplied by 1000.
        assertEquals(1700000000000L, ConfigStore.getNowTimestamp(app, "JLocation"));

        // the applied answer starts the report's interval: a second call within it sends nothing
        ConfigReportTask.getInstance().executeAction(app);
        // Waits 100 ms so that a report sent from another thread would have time to appear.
        Thread.sleep(100L);
        assertEquals(1, JCorePrivatesApi.EVENTS.size());
    }
}
