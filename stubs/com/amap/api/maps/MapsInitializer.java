// Stand-in for AMap's privacy-consent calls (AMap's SDK is not served by any registry reached here). The
// consent is for AMap's own servers, which this stand-in does not reach, so it has nothing to keep.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
