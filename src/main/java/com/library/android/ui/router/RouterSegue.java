/*
 * Opens a native activity registered in RouterTable under a router name, turning a JSON object
 * string into intent extras. Keys whose names end in certain flags become boolean extras, and all
 * other values become strings. When the target is "_blank" and an Activity was given, that
 * activity is finished after the new one starts.
 */
package com.library.android.ui.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class RouterSegue {

    /**
     * Target value that closes the current activity after navigating; it is compared ignoring
     * case.
     */
    public static final String ACTIVITY_FINISH_TARGET = "_blank";

    /**
     * Target value that keeps the current activity; any value other than "_blank" has the same
     * effect.
     */
    public static final String ACTIVITY_HOLD_TARGET = "_self";

    private Activity activity;

    private Context context;

    public RouterSegue(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * With only a Context there is no activity to finish, so "_blank" has no effect.
     */
    public RouterSegue(Context context) {
        this.context = context;
    }

    public void openNativeActivity(String router, String paramsJson, String target) {
        JSONObject params;
        // Blank or null input gives an empty object, so the activity starts with no extras.
        if (StringUtils.isBlank(paramsJson) == true) {
            params = new JSONObject();
        } else {
            params = JSONObject.parseObject(paramsJson);
        }
        Intent intent = new Intent();
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (this.context != null && (this.context instanceof Activity) == false) {
            // context不为activity，需要设置标记
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (this.context != null) {
            // An unregistered router name gives null here, and then nothing is started or
            // finished.
            Router registedRouter = RouterTable.getRouter(router);
            Class<?> clazz = null;
            if (registedRouter != null) {
                clazz = registedRouter.getClazz();
            }
            if (clazz != null) {
                intent.setClass(this.context, clazz);
                Set<String> set = params.keySet();
                for (Iterator<String> i = set.iterator(); i.hasNext();) {
                    String key = i.next();
                    String value = params.getString(key);
                    // Keys ending in these flag names, ignoring case, are passed as booleans
                    // (JsActivity reads them so); anything but "true" becomes false.
                    if (StringUtils.endsWithIgnoreCase(key, "blockUiFlag") == true
                            || StringUtils.endsWithIgnoreCase(key, "blockUiFullScreenFlag") == true
                            || StringUtils.endsWithIgnoreCase(key, "blockUICancelable") == true
                            || StringUtils.endsWithIgnoreCase(key, "localstorage") == true) {
                        intent.putExtra(key, Boolean.parseBoolean(value));
                    } else {
                        // fastjson's getString turns non-string values into text. For example,
                        // {"id":5} gives a string extra "id" with the value "5".
                        intent.putExtra(key, value);
                    }
                }
                this.context.startActivity(intent);
                // 是否关闭当前页
                if (StringUtils.equalsIgnoreCase(ACTIVITY_FINISH_TARGET, target) == true) {
                    if (this.activity != null) {
                        this.activity.finish();
                    }
                }
            }
        }
    }

}
