/*
 * Decodes base64 gzip text into a string, and writes files and directory trees into a zip archive.
 * gunzip maps bad base64 input and a truncated gzip stream to its own exception types. zipFiles
 * walks each given file recursively through zipFile. Both paths share the 8 KB copy loop.
 */
package com.melritro.marketing.portal.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 解压 base64 编码的 gzip 数据
     *
     * @return 解压后的 UTF-8 文本
     * @throws CEFormatException   不是合法的 base64
     * @throws CEStreamExhausted   gzip 数据不完整
     */
    public static String gunzip(String compressedStr) throws IOException {
        byte[] compressed;
        try {
            compressed = Base64.decode(compressedStr, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CEFormatException(e.getMessage());
        }
        // A non-gzip header makes GZIPInputStream throw ZipException, which is not an
        // EOFException, so it propagates unchanged.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (EOFException e) {
            throw new CEStreamExhausted();
        }
    }

    /**
     * 把文件(目录连同其内容)压缩到 zipFile
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Entry names start at each file's own name, so two inputs with the same name
                // produce a duplicate entry, which ZipOutputStream rejects with a ZipException.
                zipFile(zos, file, file.getName());
            }
        }
    }

    private static void zipFile(ZipOutputStream zos, File file, String entryName) throws IOException {
        // A non-null listFiles marks a directory. It gets an entry ending in /, so even an empty
        // directory is kept, and its children are named below it, for example logs/ then
        // logs/a.log.
        File[] children = file.listFiles();
        if (children != null) {
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            for (File child : children) {
                zipFile(zos, child, entryName + "/" + child.getName());
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zos);
        }
        zos.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
