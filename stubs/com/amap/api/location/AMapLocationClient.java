// Stand-in for AMap's location client (AMap's SDK is not served by any registry reached here). One fix per
// start: the newest last-known fix of Android's enabled location providers, with its address from
// Geocoder, or an error code and its reason when there is no permission or no fix.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * Delivers one fix at once on the calling thread, unlike AMap's client, which locates in the
     * background and keeps reporting at the set interval unless once-location is chosen.
     */
    public void startLocation() {
        if (mListener != null) {
            mListener.onLocationChanged(locate());
        }
    }

    /**
     * Empty here because nothing keeps running after startLocation; AMap's client stops its
     * repeating updates.
     */
    public void stopLocation() {
    }

    public void onDestroy() {
        mListener = null;
    }

    private AMapLocation locate() {
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission");
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        if (newest == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_NO_FIX, "no location fix");
        }
        AMapLocation location = new AMapLocation(newest);
        if (mOption.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                    location.setAddress(addresses.get(0).getAddressLine(0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return location;
    }
}
