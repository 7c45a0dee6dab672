/*
 * An empty class marked deprecated, with no fields or methods.
 */
package com.library.android.widget.plug.upload.addTask;

@Deprecated
public class AddTaskDemo {
}
