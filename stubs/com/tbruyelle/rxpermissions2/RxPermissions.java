// Stand-in for RxPermissions (the library is not served by any registry reached here). It asks Android
// for real through the given activity: permissions already granted are answered at once, the rest by a
// runtime permission request whose answer is emitted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RxPermissions {
    private static final AtomicInteger sNextKey = new AtomicInteger();
    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /** One Permission for each asked permission, in the asked order. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            final List<String> asked = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(permission, true));
                } else {
                    asked.add(permission);
                }
            }
            if (asked.isEmpty()) {
                emitter.onComplete();
                return;
            }
            final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
            launcher.add(mActivity.getActivityResultRegistry().register("rxpermissions#" + sNextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher.get(0).unregister();
                        for (String permission : asked) {
                            emitter.onNext(new Permission(permission, Boolean.TRUE.equals(result.get(permission))));
                        }
                        emitter.onComplete();
                    }));
            launcher.get(0).launch(asked.toArray(new String[0]));
        });
    }

    /** A single Permission naming them all, granted only when every one is. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            List<String> names = new ArrayList<>();
            boolean granted = true;
            for (Permission permission : list) {
                names.add(permission.name);
                granted &= permission.granted;
            }
            return new Permission(TextUtils.join(", ", names), granted);
        }).toObservable();
    }
}
