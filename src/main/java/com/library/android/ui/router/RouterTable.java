/*
 * Keeps a static name-to-Router registry that RouterSegue consults to find the activity class for
 * a router name. init registers the built-in web-page activities under fixed names. putRouter with
 * a single entry adds a key only when it is absent or when its current entry allows replacement.
 * The map overload copies every entry without that check. All of these methods share one HashMap
 * with no locking, so callers on several threads must coordinate themselves.
 */
package com.library.android.ui.router;

import com.library.android.ui.activity.JsChromeActivity;
import com.library.android.ui.activity.JsFrameActivity;
import com.library.android.ui.activity.JsLandscapeLinearActivity;
import com.library.android.ui.activity.JsLinearActivity;
import com.library.android.ui.activity.JsNoTitleLandscapeLinearActivity;
import com.library.android.ui.activity.JsNoTitleLinearActivity;
import com.library.android.ui.activity.JsNoTitlePortraitLinearActivity;
import com.library.android.ui.activity.JsPortalFrameActivity;
import com.library.android.ui.activity.JsPortalLinearActivity;
import com.library.android.ui.activity.JsPortraitLinearActivity;
import com.library.android.ui.activity.JsStatusBarActivity;
import com.library.android.widget.utils.log.WidgetLogger;

import java.util.HashMap;
import java.util.Map;

public class RouterTable {

    public static final String TAG = "RouterTable";

    /**
     * Public and mutable, so code outside this class can also change routes directly.
     */
    public static final Map<String, Router> routerMap = new HashMap<>();

    public static final String ROUTER_JS_PORTAL_LINEAR = "router_js_portal_linear";

    public static final String ROUTER_JS_PORTAL_FRAME = "router_js_portal_frame";

    public static final String ROUTER_JS_LINEAR = "router_js_linear";

    public static final String ROUTER_JS_FRAME = "router_js_frame";

    public static final String ROUTER_JS_DEFAULT = "router_js_default";

    public static final String ROUTER_JS_DETACHED_PORTRAIT = "router_js_detached_portrait";

    public static final String ROUTER_JS_DETACHED_LANDSCAPE = "router_js_detached_landscape";

    public static final String ROUTER_JS_LINEAR_LANDSCAPE = "router_js_linear_landscape";

    public static final String ROUTER_JS_LINEAR_PORTRAIT = "router_js_linear_portrait";

    public static final String ROUTER_JS_CHROME = "router_js_chrome";

    public static final String ROUTER_JS_STATUS_BAR = "router_js_status_bar";

    /**
     * Uses the checked putRouter, so any key registered earlier with a non-replaceable router
     * keeps its entry. Calling init twice leaves the first entries and logs one debug line per
     * key.
     */
    public static void init() {
        putRouter(ROUTER_JS_PORTAL_LINEAR, new Router(ROUTER_JS_PORTAL_LINEAR, JsPortalLinearActivity.class));
        putRouter(ROUTER_JS_PORTAL_FRAME, new Router(ROUTER_JS_PORTAL_FRAME, JsPortalFrameActivity.class));
        putRouter(ROUTER_JS_LINEAR, new Router(ROUTER_JS_LINEAR, JsLinearActivity.class));
        putRouter(ROUTER_JS_FRAME, new Router(ROUTER_JS_FRAME, JsFrameActivity.class));
        // The default route opens the no-title linear activity.
        putRouter(ROUTER_JS_DEFAULT, new Router(ROUTER_JS_DEFAULT, JsNoTitleLinearActivity.class));
        putRouter(ROUTER_JS_DETACHED_PORTRAIT, new Router(ROUTER_JS_DETACHED_PORTRAIT, JsNoTitlePortraitLinearActivity.class));
        putRouter(ROUTER_JS_DETACHED_LANDSCAPE, new Router(ROUTER_JS_DETACHED_LANDSCAPE, JsNoTitleLandscapeLinearActivity.class));
        putRouter(ROUTER_JS_LINEAR_LANDSCAPE, new Router(ROUTER_JS_LINEAR_LANDSCAPE, JsLandscapeLinearActivity.class));
        putRouter(ROUTER_JS_LINEAR_PORTRAIT, new Router(ROUTER_JS_LINEAR_PORTRAIT, JsPortraitLinearActivity.class));
        putRouter(ROUTER_JS_CHROME, new Router(ROUTER_JS_CHROME, JsChromeActivity.class));
        putRouter(ROUTER_JS_STATUS_BAR, new Router(ROUTER_JS_STATUS_BAR, JsStatusBarActivity.class));
    }

    public static void putRouter(String key, Router value) {
        // A new key is always stored. An existing key is overwritten only if its current router's
        // isReplaced() returns true; otherwise the call is ignored apart from the debug log.
        if (routerMap.containsKey(key) == false || routerMap.get(key).isReplaced() == true) {
            routerMap.put(key, value);
        } else {
            WidgetLogger.debug(TAG, "The key [" + key + "] mapping router is existed.");
        }
    }

    /**
     * Unlike the single-entry overload, this overwrites existing keys regardless of isReplaced.
     */
    public static void putRouter(Map<String, Router> routerMap) {
        RouterTable.routerMap.putAll(routerMap);
    }

    public static Router getRouter(String key) {
        // Returns null for an unknown key, which RouterSegue treats as "start nothing".
        return routerMap.get(key);
    }

}
