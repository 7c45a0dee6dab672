/*
 * Holds a private static list of maps and declares no methods.
 */
package com.library.android.widget.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HappAnnotUtil {

    private static List<Map<String,Object>> undoList = new ArrayList<>();


}
