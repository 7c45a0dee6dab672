/*
 * Thin static forwarders to Apache commons-io FileUtils; each method passes its arguments
 * unchanged and lets the library's IOException through.
 */
package com.zennotec.happ.sdk.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作，交由commons-io完成
 */
public class FileUtils {

    /**
     * 打开文件输出流，父目录不存在时先创建
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        return org.apache.commons.io.FileUtils.openOutputStream(file);
    }

    public static String getTempDirectoryPath() {
        // commons-io returns the java.io.tmpdir system property.
        return org.apache.commons.io.FileUtils.getTempDirectoryPath();
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(srcFile, destFile);
    }
}
