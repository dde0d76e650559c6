package cn.jiguang.privates.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import cn.jiguang.privates.push.api.CustomMessage;
import cn.jiguang.privates.push.cache.PushUtils;
import cn.jiguang.privates.push.helper.Logger;

import java.util.List;

/**
 * Process-wide state of the push part: the app's message receiver, found in its manifest, and
 * where the SDK's service runs.
 */
public class JPushGobal {

    /**
     * Base of the app's message receiver. Declared in the manifest, it gets custom messages as
     * broadcasts; in the service's process it is called directly.
     */
    public abstract static class PushMessageReceiver extends BroadcastReceiver {

        public abstract void onMessage(Context context, CustomMessage message);

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, and a message that cannot be parsed is dropped.
            if ("custom_msg".equals(intent.getAction())) {
                CustomMessage message = PushUtils.parseCustomMessage(intent);
                if (message != null) {
                    onMessage(context, message);
                }
            }
        }
    }

    private static String messageReceiverClass;
    private static PushMessageReceiver pushMessageReceiver;

    /**
     * The class name of the manifest's receiver that extends PushMessageReceiver, or "" when the
     * app declares none. Finding it also makes the in-process receiver.
     */
    public static synchronized String getMessageReceiverClass(Context context) {
        if (messageReceiverClass == null) {
            // Set before the search, so an empty or failed search is not repeated; the answer is
            // cached for the process.
            messageReceiverClass = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
                if (info.receivers != null) {
                    for (ActivityInfo receiver : info.receivers) {
                        // false: the class is loaded without running its static initializers.
                        Class<?> cls = Class.forName(receiver.name, false, context.getClassLoader());
                        if (PushMessageReceiver.class.isAssignableFrom(cls)) {
                            // Needs a public no-argument constructor. If that fails, no receiver
                            // is kept and the class name stays "".
                            pushMessageReceiver = (PushMessageReceiver) cls.newInstance();
                            messageReceiverClass = receiver.name;
                            // Only the first matching receiver counts.
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                Logger.w("JPushGobal", "find message receiver failed:" + t.getMessage());
            }
        }
        return messageReceiverClass;
    }

    public static synchronized PushMessageReceiver getPushMessageReceiver() {
        // null until getMessageReceiverClass has found a receiver.
        return pushMessageReceiver;
    }

    /**
     * The SDK's service runs in the app's main process: true when the caller runs there too.
     */
    public static boolean isSameProcessWithJCommonService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // processName defaults to the package name, so a process declared with its own
                    // name does not match.
                    return context.getApplicationInfo().processName.equals(process.processName);
                }
            }
        }
        // Also false when the process list cannot be read.
        return false;
    }
}
