/*
 * Checks two things about MainActivity. Its two open buttons must put one mini-program per app id
 * into the static cache it shares with MainWebViewActivity. At startup it must request location,
 * storage and phone-state permissions in a single request.
 */
package com.melritro.marketing.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theOpenButtonsCacheEachMiniProgramUnderItsAppId() {
        // the cache is MainWebViewActivity's, shared by every screen
        MainWebViewActivity.mUniMPCaches.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_1).performClick();
        activity.findViewById(R.id.btn_2).performClick();

        assertEquals(2, activity.mUniMPCaches.size());
        assertEquals("__UNI__BEEB41C", activity.mUniMPCaches.get("__UNI__BEEB41C").getAppid());
        assertEquals("__UNI__10000F1", activity.mUniMPCaches.get("__UNI__10000F1").getAppid());
    }

    @Test
    public void theStartAsksAndroidForLocationStorageAndPhonePermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // assertArrayEquals compares position by position, so the order of the permissions
        // matters. Only the most recent request is checked.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
