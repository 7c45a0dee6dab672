/*
 * Lets a type expose and replace its attached GDInterfaceObject holder.
 */
package com.library.android.widget.greendao;

public interface GDInterface {

    GDInterfaceObject getGDInterfaceObject();

    void setGDInterfaceObject(GDInterfaceObject gdInterfaceObject);

}
