/*
 * Reuses every behaviour of JsLinearActivity unchanged under a separate activity class.
 */
package com.library.android.ui.activity;

public class JsPortraitLinearActivity extends JsLinearActivity {
}
