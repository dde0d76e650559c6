// Stand-in for com.snail.antifake's property reader (not served by any registry reached here): reads an
// Android system property, "" when it is unset or unreadable.
package com.snail.antifake.jni;

public class PropertiesGet {
    public static String getString(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
