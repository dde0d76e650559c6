/*
 * Runs a single high-accuracy AMap location fix and answers a uni-app callback with a JSON object
 * of code, data and msg. startLocation builds the client from getDefaultOption and from a listener
 * that setAMapLocationListener wraps around the caller's callback, so each start answers its own
 * callback. stopLocation and destroyLocation act on the current client, and destroy also clears
 * the fields. A stop before any start or after a destroy meets a null client, and that error is
 * caught and printed.
 */
package com.melritro.marketing.portal.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melritro.marketing.lib_log.logger.CBLogger;
import com.melritro.marketing.portal.bean.AMapLocationBean;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Wraps one AMap client per instance; startLocation destroys the old client before it makes a new one.
 */
public class LocationUtils {

    /**
     * Null before the first start and after destroyLocation; replaced on each start.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * @Description 初始化定位参数配置并启动定位
     * @Param [applicationContext, callback]
     **/
    public void startLocation(Context applicationContext, UniJSCallback callback) {
        // a client from an earlier start is destroyed first
        destroyLocation(callback);
        // A failure here answers the callback with code -1 and its message.
        try {
            //初始化client
            locationClient = new AMapLocationClient(applicationContext);
            //设置定位参数
            locationOption = getDefaultOption();
            // The option and the listener are set before startLocation, so the first fix already
            // uses them.
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(setAMapLocationListener(callback));
            // 启动定位
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
            // The error object carries code -1 and the exception message, the same shape the
            // listener uses for failures.
            callback.invoke(BuildErrorResultUtils.buildErrorResult(e, new JSONObject()));
        }
    }

    /**
     * @Description 停止定位
     **/
    public void stopLocation(UniJSCallback callback) {
        try {
            locationClient.stopLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 销毁定位
     **/
    public void destroyLocation(UniJSCallback callback) {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * @Description 默认的定位参数
     **/
    private AMapLocationClientOption getDefaultOption() {
        // New options for each start: one fix with address lookup, a network timeout of 3000 ms,
        // no cached result, and wifi scan and sensors turned on.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置是否gps优先
        mOption.setGpsFirst(false);

        //定位请求超时时间，单位毫秒
        mOption.setHttpTimeOut(3000);

        //设置定位间隔
        mOption.setInterval(1000);

        //设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);

        //设置是否单次定位
        mOption.setOnceLocation(true);

        //设置是否等待设备wifi刷新
        mOption.setOnceLocationLatest(true);

        // This setter is static, so the HTTP protocol choice applies at class level across the
        // process, not only to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器
        mOption.setSensorEnable(true);

        //设置是否开启wifi扫描
        mOption.setWifiScan(true);

        //设置是否使用缓存定位
        mOption.setLocationCacheEnable(false);

        //设置逆地理信息的语言
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    /**
     * @Description 定位结果回调
     **/
    private AMapLocationListener setAMapLocationListener(UniJSCallback callback) {
        // The listener keeps the callback of the start that made it and invokes it once for each
        // location the client delivers.
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                CBLogger.d("location===");
                if (location != null) {
                    CBLogger.d("location===" + location.getErrorCode());
                    // Error code 0 means success: data holds the longitude, latitude and address,
                    // and msg holds the AMap error info text.
                    if (location.getErrorCode() == 0) {//定位成功回调信息，设置相关消息
                        CBLogger.d("location===" + location.getLongitude() + "  =" + location.getLatitude());
                        AMapLocationBean mAMapLocationBean = new AMapLocationBean();
                        mAMapLocationBean.setLongitude(location.getLongitude());
                        mAMapLocationBean.setLatitude(location.getLatitude());
                        mAMapLocationBean.setAddress(location.getAddress());

                        JSONObject returnData = new JSONObject();
                        returnData.put("code", 0);
                        returnData.put("data", mAMapLocationBean);
                        returnData.put("msg", location.getErrorInfo());
                        CBLogger.d("location===returnData="+returnData);
                        callback.invoke(returnData);
                    } else {//定位失败回调信息，设置相关消息
                        JSONObject returnData = new JSONObject();
                        returnData.put("code", -1);
                        returnData.put("data", "");
                        returnData.put("msg", "定位失败");
                        callback.invoke(returnData);
                    }
                } else {//定位失败回调信息，设置相关消息
                    // A null location is answered the same way as a failed fix.
                    JSONObject returnData = new JSONObject();
                    returnData.put("code", -1);
                    returnData.put("data", "");
                    returnData.put("msg", "定位失败");
                    callback.invoke(returnData);
                }
            }
        };
        return mAMapLocationListener;
    }

}
