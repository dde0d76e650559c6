/*
 * Builds an absolute path for a file name inside a directory, making the directory first if
 * needed; the file itself is not created.
 */
package com.ralnera.photos.uniapp.utils;

import java.io.File;

public class FileUtils {
    /**
     * 返回 dirPath 下 fileName 的路径, 目录不存在时先创建
     */
    public static String createFilePath(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
