package com.zennotec.commonapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the host (see AppHost), used by the tests too: plays the system permission dialog. It
 * answers the activity's pending request the way Android delivers the answer, granting every
 * permission except the denied ones.
 */
public final class PermissionDialog {

    public static void answer(Activity activity, String... denied) {
        // A request must be pending. With none, dialog is null and reading its intent throws.
        ShadowActivity.IntentForResult dialog = pending();
        // Removed before the result is delivered, so asked() and any request made while handling
        // the answer see the next one.
        started().remove(dialog);
        String[] permissions = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        List<String> deniedList = Arrays.asList(denied);
        // New entries are 0, which is PERMISSION_GRANTED, so only denied ones need setting.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (deniedList.contains(permissions[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                // Granted to the application as well, so later permission checks agree with the
                // answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
            }
        }
        // The names go back as asked, with the results in the same order.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The permissions of the first request not answered yet, or null when none is pending. */
    public static String[] asked() {
        ShadowActivity.IntentForResult dialog = pending();
        return dialog == null ? null : dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /** Activities started for a result, other apps' ones too, in the order they were started. */
    private static List<ShadowActivity.IntentForResult> started() {
        // Reads a field of Robolectric's shadow instrumentation. The list is live, so remove()
        // changes the pending requests.
        return ReflectionHelpers.getField(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "startedActivitiesForResults");
    }

    private static ShadowActivity.IntentForResult pending() {
        // The first permission request in start order. Other started activities are skipped.
        for (ShadowActivity.IntentForResult started : started()) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                return started;
            }
        }
        return null;
    }
}
