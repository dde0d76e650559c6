/*
 * Saves an okhttp response body to a file with progress callbacks, and deletes files either
 * recursively or by age. saveFileToSDCard makes zero or more progress calls on the calling thread,
 * then ends with either onProgressUpdateFail or onProgressFinished. deleteDirectoryByDay passes
 * each top-level entry older than the cutoff to the recursive delete.
 */
package com.melritro.marketing.lib_upgrade.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtils {

    public interface ProgressUpdate {
        /**
         * @param values 已写入字节数
         * @param target 总字节数, 未知时为 -1
         */
        void onProgressUpdate(Long values, Long target);

        void onProgressUpdateFail(String msg);

        void onProgressFinished(File file);
    }

    /**
     * 把下载内容写入 fileSavePath/fileName, 边写边回调进度
     */
    public static void saveFileToSDCard(ResponseBody body, ProgressUpdate progressUpdate, String fileSavePath, String fileName) {
        // An empty name fails before any directory is made or any byte is read.
        if (fileName == null || fileName.isEmpty()) {
            progressUpdate.onProgressUpdateFail("文件名为空");
            return;
        }
        File dir = new File(fileSavePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // contentLength is -1 when the server sent no length, and that -1 is passed on as target.
        long target = body.contentLength();
        long values = 0;
        byte[] buf = new byte[8192];
        try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                values += len;
                // Called once per read. For a 20000-byte body whose reads fill the 8192-byte
                // buffer, the values are 8192, 16384, 20000.
                progressUpdate.onProgressUpdate(values, target);
            }
        } catch (IOException e) {
            // The partial file is removed before reporting. A directory that could not be made
            // also lands here, because the stream then fails to open.
            file.delete();
            progressUpdate.onProgressUpdateFail(e.getMessage());
            return;
        }
        progressUpdate.onProgressFinished(file);
    }

    /**
     * 删除目录下修改时间早于 day 天前的文件
     *
     * @return 是否全部删除成功, 目录不存在视为成功
     */
    public static boolean deleteDirectoryByDay(String dirPath, int day) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles is null when the path is not a readable directory. Only a path that does not
        // exist at all counts as success.
        if (files == null) {
            return !dir.exists();
        }
        // The L suffix keeps the product in long: 30 days is 2,592,000,000 ms, beyond the int
        // maximum of 2,147,483,647. Only top-level entries are judged by lastModified; an old
        // subdirectory is removed whole.
        long limit = System.currentTimeMillis() - day * (24L * 3600 * 1000);
        boolean success = true;
        for (File file : files) {
            if (file.lastModified() < limit) {
                // &= keeps deleting after a failure, and the method returns false if any deletion
                // failed.
                success &= delete(file);
            }
        }
        return success;
    }

    /**
     * 删除文件, 或目录及其内容
     */
    public static boolean delete(File file) {
        // listFiles is null for a plain file, which ends the recursion. The children's results are
        // ignored, but a directory that still holds anything fails its own delete, so the return
        // value shows it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
