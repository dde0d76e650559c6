/*
 * Extracts a download file name from a response's Content-Disposition header, taking the first
 * filename or filename* parameter found.
 */
package com.melritro.marketing.lib_upgrade.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Response;

public class HttpsUtils {

    /**
     * 从 Content-Disposition 中读取文件名, 如 attachment; filename="a.wgt" 或 filename*=UTF-8''a.wgt
     *
     * @return 文件名, 没有时为 null
     */
    public static String getHeaderFileName(Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition == null) {
            return null;
        }
        // Example: attachment; filename*=UTF-8''a%20b.wgt splits into attachment, skipped for
        // lacking =, and the filename* part. Its quotes are stripped and everything up to '' is
        // cut off. Decoding then gives a b.wgt.
        for (String part : disposition.split(";")) {
            String[] pair = part.trim().split("=", 2);
            String key = pair[0].trim();
            if (pair.length == 2 && (key.equalsIgnoreCase("filename") || key.equalsIgnoreCase("filename*"))) {
                String name = pair[1].trim().replace("\"", "");
                int charsetEnd = name.indexOf("''");
                if (charsetEnd >= 0) {
                    name = name.substring(charsetEnd + 2);
                }
                try {
                    return URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A malformed % escape makes URLDecoder throw, and the undecoded name is
                    // returned instead. URLDecoder also turns + into a space.
                    return name;
                }
            }
        }
        return null;
    }
}
