/*
 * Checks that the portal version reads as the empty string before any set, and that a set version
 * is what the getter then returns.
 */
package com.melritro.marketing.lib_basic.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProviderFactoryTest {
    @Test
    public void keepsThePortalVersion() {
        assertEquals("", DataProviderFactory.getPortalVerion());
        DataProviderFactory.setPortalVersion("2.3.4");
        assertEquals("2.3.4", DataProviderFactory.getPortalVerion());
    }
}
