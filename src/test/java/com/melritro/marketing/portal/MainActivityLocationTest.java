/*
 * Gives the location service a fixed position through NativeModuleTest.giveFix. Then it presses
 * MainActivity's location buttons in the order stop, destroy, start, stop, destroy, and reads back
 * the messages logged under tag YYY. Each message is a button prefix followed by JSON, so the
 * prefix is cut off before the JSON is parsed.
 */
package com.melritro.marketing.portal;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.portal.module.NativeModuleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLocationTest {

    @Test
    public void theLocationButtonsStartStopAndDestroyLocation() {
        // The latitude given here is the value the start answer must echo.
        NativeModuleTest.giveFix(RuntimeEnvironment.getApplication(), 39.9087, 116.3975);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // stopped and destroyed before any start, then after one
        activity.findViewById(R.id.btn_stopLocation).performClick();
        activity.findViewById(R.id.btn_destroyLocation).performClick();
        activity.findViewById(R.id.btn_startLocation).performClick();
        activity.findViewById(R.id.btn_stopLocation).performClick();
        activity.findViewById(R.id.btn_destroyLocation).performClick();

        // The log order follows the click order: index 0 is the first stop, 2 the start, and 4 the
        // last destroy.
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YYY")) {
            answers.add(item.msg);
        }
        // Five clicks must give exactly five lines; one extra or missing log shifts every index
        // below.
        assertEquals(5, answers.size());
        // Stopping before any start still answers code 0.
        assertEquals(0, JSONObject.parseObject(answers.get(0).substring("btn_stopLocation====".length())).getIntValue("code"));
        // The last destroy's prefix is destroyLocation==== without btn_, unlike the other prefixes
        // cut here.
        assertEquals(0, JSONObject.parseObject(answers.get(4).substring("destroyLocation====".length())).getIntValue("code"));
        JSONObject located = JSONObject.parseObject(answers.get(2).substring("btn_startLocation====".length()));
        assertEquals(0, located.getIntValue("code"));
        assertEquals(39.9087, located.getJSONObject("data").getDoubleValue("latitude"), 1e-9);
    }
}
