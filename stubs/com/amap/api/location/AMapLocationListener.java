// Stand-in for AMap's location listener (AMap's SDK is not served by any registry reached here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
