/*
 * Joins FileFilter and FilenameFilter so one filter object serves both java.io listing callbacks.
 */
package com.zennotec.happ.sdk.io.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * 文件过滤器
 */
public interface IOFileFilter extends FileFilter, FilenameFilter {
    @Override
    boolean accept(File file);
}
