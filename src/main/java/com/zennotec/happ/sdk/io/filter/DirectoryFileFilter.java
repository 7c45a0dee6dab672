/*
 * Accepts a File only when it is a directory; the constructor is protected, so callers share the
 * one DIRECTORY instance, which INSTANCE also points to.
 */
package com.zennotec.happ.sdk.io.filter;

import java.io.File;
import java.io.Serializable;

/**
 * 文件目录过滤器
 */
public class DirectoryFileFilter extends AbstractFileFilter implements Serializable {

    private static final long serialVersionUID = 4230426611305255427L;

    public static final IOFileFilter DIRECTORY = new DirectoryFileFilter();

    public static final IOFileFilter INSTANCE = DIRECTORY;

    protected DirectoryFileFilter() {
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }

}
