/*
 * Logs tagged messages at four levels to Logcat. Once initXlog has set a directory, it also
 * appends each message to one file per day in that directory. Every level method funnels into
 * write, which holds the class lock, so lines from different threads never interleave. Before
 * initXlog only Logcat output happens. The delete methods act on the path they are given, not on
 * the stored one.
 */
package com.melritro.marketing.lib_log.logger;

import android.content.Context;
import android.util.Log;

import com.melritro.marketing.lib_upgrade.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志: 输出到 Logcat, initXlog 之后同时按天写入日志目录下的 log_yyyyMMdd.log
 */
public class CBLogger {
    private static final String TAG = "CBLogger";
    /**
     * SimpleDateFormat is not thread-safe; both formatters are used only inside the synchronized
     * write.
     */
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static String mLogPath;
    private static boolean mConsoleOpen = true;

    /**
     * @param logPath       日志目录
     * @param isConsoleOpen 是否同时输出到 Logcat
     */
    public static synchronized void initXlog(Context context, String logPath, boolean isConsoleOpen) {
        File dir = new File(logPath);
        // Throws when the path is neither an existing directory nor creatable; the previous path
        // and console flag then stay in effect.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("无法创建日志目录: " + logPath);
        }
        mLogPath = logPath;
        mConsoleOpen = isConsoleOpen;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg);
    }

    private static synchronized void write(int priority, String level, String tag, String msg) {
        if (mConsoleOpen) {
            // String.valueOf turns a null message into the text null, which Log.println would
            // reject.
            Log.println(priority, tag, String.valueOf(msg));
        }
        if (mLogPath == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(mLogPath);
        // Recreated on every write, so logging goes on into a fresh folder after deleteLogFolder
        // removes it.
        dir.mkdirs();
        File logFile = new File(dir, "log_" + DAY_FORMAT.format(now) + ".log");
        // Opened in append mode and closed after each line, so every message is written out before
        // write returns.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8")) {
            writer.write(TIME_FORMAT.format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed file write goes to Logcat even when console output is off, and never
            // reaches the caller.
            Log.e(TAG, "写日志失败: " + logFile, e);
        }
    }

    /**
     * 删除日志目录下超过 day 天的日志
     */
    public static synchronized void deleteLogFolderByDay(int day, String logPath) {
        FileUtils.deleteDirectoryByDay(logPath, day);
    }

    /**
     * 删除全部日志
     */
    public static synchronized void deleteLogFolder(String logPath) {
        FileUtils.delete(new File(logPath));
    }
}
