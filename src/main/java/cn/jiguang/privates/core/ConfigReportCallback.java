/*
 * Passes the server's reply to a config report, together with the task and context given at
 * construction, to ConfigReportTask.setConfigReport, which applies it.
 */
package cn.jiguang.privates.core;

import android.content.Context;

import cn.jiguang.privates.core.api.JCorePrivatesApi;

/**
 * Takes the server's answer to a config report and applies it.
 */
public class ConfigReportCallback implements JCorePrivatesApi.Callback {

    private final ConfigReportTask task;
    private final Context context;

    public ConfigReportCallback(ConfigReportTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void onResult(String content) {
        ConfigReportTask.setConfigReport(task, context, content);
    }
}
