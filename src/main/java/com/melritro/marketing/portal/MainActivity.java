/*
 * Screen for trying out native features: two buttons open uni mini-programs by fixed id, two start
 * photo capture through different camera managers, and three drive NativeModule's location start,
 * stop and destroy, with every callback only logging its data. Camera results come back through
 * onActivityResult, which hands them to the manager recorded in mCameraOpener when its button was
 * tapped. onCreate also sets the AMap privacy flags and asks for location, storage and phone-state
 * permissions. privacyCompliance is a dialog-based way of recording the same privacy consent.
 */
package com.melritro.marketing.portal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps.MapsInitializer;
import com.melritro.marketing.lib_basic.bsae.GodActivity;
import com.melritro.marketing.portal.module.NativeModule;
import com.ralnera.photos.uniapp.module.manager.CameraCustom2Manager;
import com.ralnera.photos.uniapp.module.manager.CameraCustomManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class MainActivity extends GodActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate so the anonymous click listeners can pass the activity where a
     * Context is required.
     */
    Context mContext;
    /**
     * Open mini-program handles keyed by app id; a repeat open of the same id replaces the earlier
     * entry. It is MainWebViewActivity's cache, where the capsule menu finds them to hide or close.
     */
    HashMap<String,IUniMP> mUniMPCaches = MainWebViewActivity.mUniMPCaches;

    /**
     * Both camera managers are built with this activity during instance initialisation, which runs
     * before onCreate.
     */
    CameraCustomManager manager = new CameraCustomManager(this);
    CameraCustom2Manager mCameraCustom = new CameraCustom2Manager(this);
    // the manager whose button opened the camera screen; its result goes back to it only
    Object mCameraOpener;
    public static final int RESQUEST_CODE_CARMAL = 11;

    /**
     * The same class AppLifecyclesImpl registers with Weex as CRBR-NATIVE; here a separate
     * instance is called directly by the three location buttons.
     */
    NativeModule mNativeModule = new NativeModule();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_main);
        mContext = this;

        Button btn1 = findViewById(R.id.btn_1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // put runs only after openUniMP returns, so a failed open leaves the cache
                    // unchanged and the exception is only printed.
                    IUniMP unimp = DCUniMPSDK.getInstance().openUniMP(mContext, "__UNI__BEEB41C");
                    mUniMPCaches.put(unimp.getAppid(), unimp);
                    System.out.println("getAppBasePath地址: " + DCUniMPSDK.getInstance().getAppBasePath(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button btn2 = findViewById(R.id.btn_2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same flow as the first button with a different mini-program id; each opened
                    // app is cached under the id the SDK reports, not under this literal.
                    IUniMP unimp = DCUniMPSDK.getInstance().openUniMP(mContext, "__UNI__10000F1");
                    mUniMPCaches.put(unimp.getAppid(), unimp);
                    System.out.println("getAppBasePath地址: " + DCUniMPSDK.getInstance().getAppBasePath(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button btn3 = findViewById(R.id.btn_takephotos);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("YYY","=============");
                int quality = 1;
                // The opener is recorded before the photo call because the result only comes back
                // later through onActivityResult; tapping the other camera button afterwards
                // overwrites it, so only the most recently launched manager receives a result.
                mCameraOpener = manager;
                // Both callback methods just log the returned data under the YYY tag; nothing else
                // in this screen uses the photo result.
                manager.takeActivityPhoto("dddd.png",quality,new  UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        Log.i("YYY","invoke===="+data.toString());
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        Log.i("YYY","invokeAndKeepAlive===="+data.toString());                    }
                });
            }
        });

        Button btn_takep_hotos = findViewById(R.id.btn_takep_hotos);
        btn_takep_hotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quality = 1;
                // Same pattern as the first camera button, but routes the coming result to
                // mCameraCustom.
                mCameraOpener = mCameraCustom;
                mCameraCustom.takeActivityPhoto("dddd.png",quality,new  UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        Log.i("YYY","invoke===="+data.toString());
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        Log.i("YYY","invokeAndKeepAlive===="+data.toString());                    }
                });
            }
        });
        // The three location buttons share this activity as their listener and are told apart by
        // view id in onClick.
        Button btn_startLocation = findViewById(R.id.btn_startLocation);
        btn_startLocation.setOnClickListener(this);
        Button btn_stopLocation = findViewById(R.id.btn_stopLocation);
        btn_stopLocation.setOnClickListener(this);
        Button btn_destroyLocation = findViewById(R.id.btn_destroyLocation);
        btn_destroyLocation.setOnClickListener(this);

// 高德地图隐私合规：已展示并同意
        MapsInitializer.updatePrivacyShow(this,true,true);
        // The flags are set here, before any location call from the buttons, because the AMap SDK
        // expects privacy shown and agreed to be declared before its features are used.
        MapsInitializer.updatePrivacyAgree(this,true);

        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits Permission results, and reduce folds them pairwise into one
        // whose granted is true only when every result was granted.
        rxPermissions.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .reduce(new BiFunction<Permission, Permission, Permission>() {
                    @Override
                    public Permission apply(Permission previous, Permission current) throws Exception {
                        // The fold keeps the latest name and ANDs the grants: for granted,
                        // granted, denied it gives granted true, then false, so one denial makes
                        // the final result denied.
                        return new Permission(current.name, previous.granted && current.granted);
                    }
                })
                .subscribe(new Consumer<Permission>() {
                    // Neither the combined result nor an error changes anything here, so the
                    // buttons stay usable whether or not the permissions were granted.
                    @Override
                    public void accept(Permission permission) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first keeps the base class's own result handling before the camera
        // routing.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult==>","onActivityResult"+"====requestCode="+requestCode+"  resultCode="+resultCode);
        // The opener is compared by identity; if no camera button has been tapped yet it is null,
        // neither branch runs, and the result is only logged.
        if (mCameraOpener == manager) {
            // The request and result codes are passed on unfiltered, along with the returned
            // Intent.
            manager.dealActivityResult(requestCode, resultCode, data);
        } else if (mCameraOpener == mCameraCustom) {
            mCameraCustom.dealActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Switching on the id needs the R.id values to be compile-time constants, which holds
        // only in an app module, not a library module.
        switch (v.getId()) {
            case R.id.btn_startLocation:
                // Each location callback only logs under the YYY tag with a label naming its
                // button; the three buttons may be tapped in any order.
                mNativeModule.getLocation(new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        Log.i("YYY","btn_startLocation===="+data.toString());
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        Log.i("YYY","btn_startLocation===="+data.toString());
                    }
                });
                break;
            case R.id.btn_stopLocation:
                mNativeModule.stopLocation(new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        Log.i("YYY","btn_stopLocation===="+data.toString());
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        Log.i("YYY","btn_stopLocation===="+data.toString());
                    }
                });
                break;
            case R.id.btn_destroyLocation:
                mNativeModule.destroyLocation(new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        Log.i("YYY","destroyLocation===="+data.toString());
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        Log.i("YYY","destroyLocation===="+data.toString());
                    }
                });
                break;
            // Only the three location buttons reach this switch; the other buttons have their own
            // listeners, so any other id falls through without effect.
            default:
                break;
        }
    }


    private void privacyCompliance() {
        MapsInitializer.updatePrivacyShow(this,true,true);
        // The setSpan offsets below count UTF-16 chars into this text with the end exclusive, so
        // chars 35 to 41, seven in all, turn blue; any change to the wording shifts which chars
        // those are.
        SpannableStringBuilder spannable = new SpannableStringBuilder("\"亲，感谢您对XXX一直以来的信任！我们依据最新的监管要求更新了XXX《隐私权政策》，特向您说明如下\n" +
                "1.为向您提供交易相关基本功能，我们会收集、使用必要的信息；\n" +
                "2.基于您的明示授权，我们可能会获取您的位置（为您提供附近的商品、店铺及优惠资讯等）等信息，您有权拒绝或取消授权；\n" +
                "3.我们会采取业界先进的安全措施保护您的信息安全；\n" +
                "4.未经您同意，我们不会从第三方处获取、共享或向提供您的信息；\n");
        //设置一部分字体颜色
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 35, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Privacy shown is set before the dialog appears, but agreement is recorded only when one
        // of its two buttons is pressed.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示(隐私合规示例)")
                .setMessage(spannable)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The agree button records consent as true.
                        MapsInitializer.updatePrivacyAgree(MainActivity.this,true);

                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The decline button records false; dismissing the dialog by back or an
                        // outside tap calls neither listener, so agreement stays unset.
                        MapsInitializer.updatePrivacyAgree(MainActivity.this,false);
                    }
                })
                .show();
    }
}
