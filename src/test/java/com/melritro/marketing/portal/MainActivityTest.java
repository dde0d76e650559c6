package com.melritro.marketing.portal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theOpenButtonsCacheEachMiniProgramUnderItsAppId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_1).performClick();
        activity.findViewById(R.id.btn_2).performClick();

        assertEquals(2, activity.mUniMPCaches.size());
        assertEquals("__UNI__BEEB41C", activity.mUniMPCaches.get("__UNI__BEEB41C").getAppid());
        assertEquals("__UNI__10000F1", activity.mUniMPCaches.get("__UNI__10000F1").getAppid());
    }
}
