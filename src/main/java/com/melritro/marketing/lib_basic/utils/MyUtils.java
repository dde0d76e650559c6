package com.melritro.marketing.lib_basic.utils;

import android.content.Context;

public class MyUtils {
    // 与 AndroidManifest 中 FileProvider 的 authorities 一致
    public static String getFileProviderName(Context context) {
        // For example, the package com.example.app gives com.example.app.FileProvider.
        return context.getPackageName() + ".FileProvider";
    }
}
