/*
 * Stores and reads a version string in a private SharedPreferences file named portalVersion, under
 * a key with the same name.
 */
package com.melritro.marketing.lib_basic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melritro.marketing.lib_basic.bsae.GodApplication;

public class DataProviderFactory {
    public static final String portalVersion = "portalVersion";
    public static void setPortalVersion(String version) {
        // This depends on GodApplication.onCreate having run; before that, getInstance returns
        // null.
        SharedPreferences settings = GodApplication.getInstance().getSharedPreferences(portalVersion, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(portalVersion, version);
        // apply writes to disk in the background, but a read in the same process sees the new
        // value at once.
        editor.apply();
    }
    public static String getPortalVerion() {
        SharedPreferences settings = GodApplication.getInstance().getSharedPreferences(portalVersion, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been stored.
        String version = settings.getString(portalVersion, "");
        return version;
    }
}
