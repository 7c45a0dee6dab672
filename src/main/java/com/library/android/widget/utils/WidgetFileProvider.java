/*
 * Extends the androidx FileProvider and adds no members, so it behaves exactly like the base
 * class.
 */
package com.library.android.widget.utils;

import androidx.core.content.FileProvider;

public class WidgetFileProvider extends FileProvider {

}
