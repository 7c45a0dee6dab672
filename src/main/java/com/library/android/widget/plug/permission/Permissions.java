/*
 * Three possible outcomes of a permission lookup: granted, denied or not found.
 */
package com.library.android.widget.plug.permission;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
