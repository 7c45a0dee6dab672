/*
 * Behaves as JsFrameActivity: onCreate only delegates, and the inherited afterView keeps its title
 * bar setup.
 */
package com.library.android.ui.activity;

import android.os.Bundle;

public class JsNoTitleLinearActivity extends JsFrameActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void customTitleBar(){
    }
}
