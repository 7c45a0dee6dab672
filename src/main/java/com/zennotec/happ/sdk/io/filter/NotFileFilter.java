/*
 * Wraps one non-null IOFileFilter and inverts both of its accept forms. toString shows the wrapped
 * filter, for example NotFileFilter(X).
 */
package com.zennotec.happ.sdk.io.filter;

import java.io.File;
import java.io.Serializable;

/**
 * 取反另一个过滤器的结果
 */
public class NotFileFilter extends AbstractFileFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IOFileFilter filter;

    public NotFileFilter(IOFileFilter filter) {
        // Null is rejected at construction, so the accept methods never need to check for it.
        if (filter == null) {
            throw new IllegalArgumentException("The filter must not be null");
        }
        this.filter = filter;
    }

    @Override
    public boolean accept(File file) {
        return !filter.accept(file);
    }

    @Override
    public boolean accept(File dir, String name) {
        return !filter.accept(dir, name);
    }

    @Override
    public String toString() {
        return super.toString() + "(" + filter.toString() + ")";
    }
}
