/*
 * Singleton config task named "JConfig" whose action gate is always open, so only the interval
 * gate decides when it runs. `doBusiness` sends event 63 with a package JSON (platform, install
 * time, app key, stored config version) and a `ConfigReportCallback`. `setConfigReport` parses a
 * response and passes each known section to `applyConfigItem` under its business key. That method
 * writes the enable flag, the interval and a "now" trigger into `ConfigStore`. After the sections
 * are applied, the stored config version is recorded as reported; if parsing or applying throws,
 * the previously reported version is stored as the retry version.
 */
package cn.jiguang.privates.core;

import android.content.Context;

import cn.jiguang.privates.core.api.JCorePrivatesApi;

import org.json.JSONObject;

public class ConfigReportTask extends ActionTask
{
  private static volatile ConfigReportTask instance = null;

  /**
   * Double-checked locking; the `volatile` field makes the constructed instance visible to threads
   * that skip the lock.
   */
  public static ConfigReportTask getInstance()
  {
    if (instance == null)
    {
      synchronized (ConfigReportTask.class)
      {
        if (instance == null)
        {
          instance = new ConfigReportTask();
        }
      }
    }
    return instance;
  }

  /**
   * Returns null when any `put` throws, and `doBusiness` then passes that null payload to
   * `onEvent`.
   */
  private static JSONObject buildPackageJson(Context context) {
    try {
      JSONObject json = new JSONObject();
      json.put("platform", "a");
      json.put("itime", CommonUtils.getInstallTime(context));
      json.put("appkey", CommonUtils.getAppKey(context));
      json.put("ver", ConfigStore.getConfigVersion(context));
      return json;
    } catch (Throwable e) {
      JLog.d("JConfig", "packageJson error:" + e.getMessage());
    }

    return null;
  }
  static void applyConfigItem(Context context, String key, JSONObject value) {
    int i;
    if (value != null) {
      i = value.optInt("enable", -1);
      // An "enable" of -1 means the field is absent and the flag is left unchanged; 1 stores true,
      // and any other number stores false.
      if (i != -1) {
        ConfigStore.setActionEnabled(context, key, i == 1);
      }

      // Interval and trigger fields are read only when "enable" is explicitly 1.
      if (i != 1) {
        return;
      }

      // The crash log section updates only its enable flag.
      if (key.equals("crash_log")) {
        return;
      }

      long j = value.optLong("time", -1L);
      if (j != -1) {
        ConfigStore.setBusinessInterval(context, key, j);
      }

      i = value.optInt("now", -1);
      j = value.optLong("timestamp", -1L);
      if ((i == 1) && (j != -1)) {
        // The timestamp arrives in seconds and is stored in milliseconds, so 1500 becomes 1500000.
        j *= 1000L;
        // Only a new timestamp resets the last business time to 0, which makes the interval gate
        // pass on the next check; repeating the same timestamp triggers nothing.
        if (ConfigStore.getNowTimestamp(context, key) != j) {
          ConfigStore.setNowTimestamp(context, key, j);
          ConfigStore.setLastBusinessTime(context, key, 0L);
        }

      }
    }
  }

  // Applies each section of the reported config JSON to its business key.
  static void setConfigReport(ConfigReportTask task, Context context, String response) {
    try {
      JSONObject json = new JSONObject(response);
      JSONObject crashLog = json.optJSONObject("crashlog");
      JSONObject device = json.optJSONObject("device");
      JSONObject battery = json.optJSONObject("battery");
      JSONObject location = json.optJSONObject("location");
      JSONObject appList = json.optJSONObject("applist");
      JSONObject runInfo = json.optJSONObject("runinfo");
      JSONObject addRemove = json.optJSONObject("addrmv");
      if (crashLog != null) {
        applyConfigItem(context, "crash_log", crashLog);
      }
      if (device != null) {
        applyConfigItem(context, "JDevice", device);
      }
      if (battery != null) {
        applyConfigItem(context, "JDeviceBattery", battery);
      }
      if (location != null) {
        applyConfigItem(context, "JLocation", location);
      }
      if (appList != null) {
        applyConfigItem(context, "JAppAll", appList);
      }
      if (runInfo != null) {
        applyConfigItem(context, "JAppRunning", runInfo);
      }
      if (addRemove != null) {
        applyConfigItem(context, "JAppMovement", addRemove);
      }
      ConfigUpdater.onConfigUpdated(context, null);
      // Reached only when no section threw, so the version is marked reported only after every
      // section has been applied.
      ConfigStore.setReportedConfigVersion(context, ConfigStore.getConfigVersion(context));
    } catch (Throwable e) {
      JLog.d("JConfig", "setConfigReport error:" + e.getMessage());
      ConfigStore.setRetryConfigVersion(context, ConfigStore.getReportedConfigVersion(context));
    }
  }

  @Override
  protected void doBusiness(Context context) {
    JCorePrivatesApi.onEvent(context, "JCOMMON", 63, null, null, buildPackageJson(context), new ConfigReportCallback(this, context));
  }

  @Override
  protected String init(Context context) {
    return "JConfig";
  }

  @Override
  protected boolean isActionEnable(Context context, String name) {
    // Always true, so enabling by config never blocks this task.
    return true;
  }
}
