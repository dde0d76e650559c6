/*
 * Measures the size in bytes of a file or of a folder tree and returns it in a fastjson object
 * under a size key. getFileInfo chooses between a single-file read and a recursive walk. On API 26
 * and above, the walk skips any entry created within the last day-count days. getFileSize opens
 * each file to read its size.
 */
package com.melritro.marketing.lib_basic.utils;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.Date;

public class FileManager {
    private long getFileSize(File file) throws Exception {
        long size = 0;
        FileInputStream fis = null;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                // For a freshly opened file, available() reports its full length; a missing file
                // or an IOException gives 0.
                size = fis.available();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    // 获取文件夹大小(递归)-单位为B
    private long getFileSizes(File f, int day) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // A null listing, as for an unreadable folder, is treated as zero entries.
        for (int i = 0; i < (flist!=null?flist.length:0); i++) {
            // Below API 26 the age filter is not applied, so every entry is counted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BasicFileAttributes basicFileAttributes = Files.readAttributes(flist[i].toPath(), BasicFileAttributes.class);
                Instant instant = basicFileAttributes.creationTime().toInstant();
                //时间间隔，单位毫秒
                long remain = new Date().getTime() - day * (24L * 3600 * 1000);
                if (remain < instant.toEpochMilli()) {
                    continue;
                }
            }
            // A skipped folder is never descended into, so older files inside a newer folder are
            // left out.
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i],day);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    public JSONObject getFileInfo(String f, int day, UniJSCallback callback) {
        // A null or empty path returns null and a missing path returns size 0; any exception while
        // measuring is logged and also returns null.
        if(f == null || "".equals(f)){
            return null;
        }
        File path = new File(f);
        if (!path.exists()){
            JSONObject result = new JSONObject();
            result.put("size",0);
            return result;
        }
        try {
            long size=0;
            if (path.isDirectory()) {
                size = getFileSizes(path,day);
            } else {
                size = getFileSize(path);
            }
            JSONObject result = new JSONObject();
            result.put("size",size);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小","获取失败!");
        }
        return null;
    }
}
