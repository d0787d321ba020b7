/*
 * Measures a directory's total size by summing file lengths recursively and formats it in
 * 1024-based units. It also empties a directory by deleting its contents depth first.
 */
package com.jalbetia.ulife.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件工具：缓存大小和清理
 */
public class FileUtil {

    /**
     * 文件夹大小，格式如 0.0B、1.2K、3.4M、1.0G
     */
    public static String getCacheSize(File file) throws Exception {
        return formatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a missing or unreadable path, which then counts as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        String[] units = {"B", "K", "M", "G"};
        double value = size;
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the units run out, e.g. 1,572,864 bytes
        // gives 1.5M; sizes beyond gigabytes stay in G.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * 删除文件夹里的所有内容（保留文件夹本身）
     */
    public static void delDir(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are emptied first because File.delete fails on a directory that is not
                // empty.
                delDir(f.getPath());
            }
            f.delete();
        }
    }
}
