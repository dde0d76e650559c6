// Stand-in for com.snail.antifake's emulator check (not served by any registry reached here): judges from
// the device's Build fields and the system properties that emulators set.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {
    public static boolean isEmulatorFromAll(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || "1".equals(PropertiesGet.getString("ro.kernel.qemu"))
                || !PropertiesGet.getString("ro.boot.qemu").isEmpty();
    }
}
