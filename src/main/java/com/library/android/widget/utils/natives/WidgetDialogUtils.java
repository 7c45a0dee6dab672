/*
 * Shows toasts, alerts and non-cancelable progress dialogs. The single static mProgressDialog
 * tracks one message dialog at a time: showing a new one first hides the previous one, and
 * hideProgress dismisses it and clears the field.
 */
package com.library.android.widget.utils.natives;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示框、进度框、Toast
 */
public class WidgetDialogUtils {

    /**
     * showProgress(Context, String)打开的进度框，由hideProgress关闭
     */
    private static ProgressDialog mProgressDialog;

    public static void showToastText(Context context, String text) {
        showToastText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration 0：短时，1：长时
     */
    public static void showToastText(Context context, String text, int duration) {
        // Any value other than LENGTH_LONG, including unknown ones, falls back to short.
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度框，由调用者关闭
     */
    public static ProgressDialog showProgress(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showProgress(Context context, String message) {
        // Drops any earlier tracked dialog so that only one is referenced at a time.
        hideProgress();
        mProgressDialog = showProgress(context);
        // The message is set on the dialog after it is already showing.
        mProgressDialog.setMessage(message);
    }

    public static void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The field is cleared even if the dialog was already dismissed, so repeated calls do
            // nothing.
            mProgressDialog = null;
        }
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
