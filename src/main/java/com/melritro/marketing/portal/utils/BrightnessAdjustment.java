/*
 * Controls screen brightness for uni-app calls, both the system setting and the current activity
 * window. brightnessAdjustmentRequest only leads the user toward the write-settings screen.
 * brightnessAdjustment needs that permission to write the system brightness mode and level; it
 * then mirrors the level onto the window through changeScreenBright and setScreenBrightness and
 * answers the callback. getBrightnessMax supplies the scale used both to turn a value into a
 * setting and to turn it back into a window fraction. changeBrightness sets only the window, from
 * a fraction.
 */
package com.melritro.marketing.portal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.math.MathUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class BrightnessAdjustment {


    /**
     * Acts only when the app cannot write system settings. The dialog cannot be dismissed by back
     * or an outside tap; it offers this package's write-settings screen or a refusal toast.
     */
    public static void brightnessAdjustmentRequest(final AbsSDKInstance mUniSDKInstance, final JSCallback callback) {
        //如果没有权限,引导用户打开
        if (!Settings.System.canWrite(mUniSDKInstance.getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mUniSDKInstance.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            builder.setTitle("请开启修改屏幕亮度权限");
            builder.setMessage("请点击允许开启");
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(mUniSDKInstance.getContext(), "您已拒绝修系统Setting的屏幕亮度权限", Toast.LENGTH_SHORT).show();
                }
            });
            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mUniSDKInstance.getContext().getPackageName()));
                    mUniSDKInstance.getContext().startActivity(intent);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    public static void brightnessAdjustment(AbsSDKInstance mUniSDKInstance,int birghtessValue, final JSCallback callback){
        JSONObject returnData = new JSONObject();
        try {

            ContentResolver contentResolver = mUniSDKInstance.getContext().getContentResolver();
            // Value 0 switches to automatic mode and writes no level; the reply still carries the
            // stored level.
            if (birghtessValue == 0) {
                // 切换到自动亮度模式
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                // 先切换到手动
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // 按系统亮度最大值换算
                float brightnessMax = getBrightnessMax();
                // For example, value 1 with a maximum of 255 gives 255.0, which is stored as 255
                // and later divided back to a window fraction of 1.0.
                float newValue = birghtessValue * brightnessMax;
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (int) newValue);
                changeScreenBright(mUniSDKInstance, newValue);
            }
            // Reads the level back from the settings as data; getInt without a default throws if
            // the level is unset, which leads to the error reply.
            returnData.put("data", Settings.System.getInt(mUniSDKInstance.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            returnData.put("code", 0);
        }catch (Exception e){
            // Any failure, such as a SecurityException without write-settings permission, replaces
            // the reply with code -1 and the exception message.
            returnData = BuildErrorResultUtils.buildErrorResult(e,returnData);
        }finally {
            // Placed in finally, so the callback is invoked exactly once on both paths.
            callback.invoke(returnData);
        }
    }


    /**
     * Changes only this activity's window, not the system setting, and the context must be an
     * Activity. For example, 1.5 becomes 1.0 and 0 becomes 0.01.
     */
    public static void changeBrightness(AbsSDKInstance mUniSDKInstance, float change) {
        //获取当前亮度
        //屏幕亮度值范围（0.0--1.0）
        Activity activity = (Activity) mUniSDKInstance.getContext();
        Window window = activity.getWindow();
        //设置当前activity的亮度
        try {
            // change is already a window fraction, used as it is
            // 将亮度限制在0.01到1.0之间
            float clamp = MathUtils.clamp(change, 0.01f, 1.0f);
            // Calculate screen brightness
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = clamp;
            window.setAttributes(lp);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Looks up the framework integer config_screenBrightnessSettingMaximum by name. Identifier 0
     * means it is absent, and that case or any exception falls back to 255.
     */
    public static int getBrightnessMax() {
        try {
            Resources system = Resources.getSystem();
            int identifier = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (identifier != 0) {
                return system.getInteger(identifier);
            }
        } catch (Exception ignore) {
        }
        return 255;
    }

    /**
     * Reads the current mode and level first; the level is only logged. A missing setting or
     * missing write permission is caught and printed, and in both cases the window stays
     * unchanged.
     */
    public static void changeScreenBright(AbsSDKInstance mUniSDKInstance,  float change) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        try {
            int screenMode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            int screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.d("YYY", "screenBrightness = " + screenBrightness);

            // Automatic mode is switched to manual before the level is set.
            if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // 自动模式下，设置为手动模式
                setScreenMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }

            // 手动模式下设置屏幕亮度
            setScreenBrightness(activity, change);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // 设置手动模式下的屏幕亮度
    private static void setScreenBrightness(Activity activity, float value) {
        Window mWindow = activity.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();

        // value is in setting units, so with a maximum of 255 a value of 128 gives about 0.502.
        float slideValue = value / getBrightnessMax();
        Log.i("YYY", "setScreenBrightness==" + value);
        // The level is turned into the window's fraction of the maximum and applied to the window.
        mParams.screenBrightness = slideValue;
        mWindow.setAttributes(mParams);
    }

    // 设置屏幕模式（自动或手动）
    private static void setScreenMode(Activity activity, int value) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);
    }


}
