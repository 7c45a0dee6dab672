/*
 * Contract for a filter holding a list of IOFileFilter instances that callers add, remove, read or
 * replace as a whole.
 */
package com.zennotec.happ.sdk.io.filter;

import java.util.List;

/**
 * 自定义文件过滤器
 */
public interface ConditionalFileFilter {
    void addFileFilter(IOFileFilter fileFilter);

    List<IOFileFilter> getFileFilters();

    boolean removeFileFilter(IOFileFilter fileFilter);

    void setFileFilters(List<IOFileFilter> fileFilters);
}
