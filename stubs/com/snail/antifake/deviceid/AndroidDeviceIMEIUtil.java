// Stand-in for com.snail.antifake's device id reader (not served by any registry reached here): the MAC
// address of wlan0, else of the first interface that has one, as xx:xx:xx:xx:xx:xx; "" when none has.
package com.snail.antifake.deviceid;

import android.content.Context;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class AndroidDeviceIMEIUtil {
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = nif.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                if (mac.isEmpty() || "wlan0".equals(nif.getName())) {
                    mac = sb.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mac;
    }
}
