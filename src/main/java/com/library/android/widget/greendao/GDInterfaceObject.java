/*
 * Serializable holder for one untyped bundle; serializing it succeeds only when the bundle itself
 * is serializable.
 */
package com.library.android.widget.greendao;

import java.io.Serializable;

public class GDInterfaceObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object bundle;

    public Object getBundle() {
        return bundle;
    }

    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }

}
