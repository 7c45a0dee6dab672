/*
 * Requests permissions at startup when the build's "permission" option is on. The manifest
 * request's result is checked entry by entry. Any denial shows a message and, two seconds later,
 * opens system settings and closes the screen. When all entries pass, the storage permissions are
 * requested as well, and once they are granted the file and photo plugs are initialised.
 */
package com.zennotec.commonapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.library.android.ui.activity.JsNoTitleLinearActivity;
import com.library.android.ui.photo.delegate.PhotoPlugOutlet;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.file.delegate.FilePlugOutlet;
import com.library.android.widget.plug.permission.PermissionsManager;
import com.library.android.widget.plug.permission.PermissionsResultAction;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.zennotec.commonapp.BuildConfig;

public class PermissionsActivity extends JsNoTitleLinearActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject beginJSONObject = JSONObject.parseObject(BuildConfig.firstPageJsonStr);
        if(beginJSONObject.getBooleanValue("permission")){
            permission();
        }

    }

    /**
     * 启动时查看权限列表
     */
    public void permission() {
        // `onGranted` starts the plugs directly. `onDenied` does nothing here, so denials are
        // handled in `onRequestPermissionsResult`.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                initPermissionPlug();
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RxPermissions' storage request comes back here too, once super has handed it to its
        // fragment; only the manifest request goes on, or a denial would ask again and again.
        if (requestCode != PermissionsManager.REQUEST_CODE) {
            return;
        }

        // The manager is told the result before the checks below, so its own callbacks run
        // whatever this screen decides.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

        for (int p = 0; p < permissions.length; p++) {
            // These two permissions are never treated as denied.
            if (permissions[p].equals("android.permission.SYSTEM_ALERT_WINDOW") || permissions[p].equals("android.permission.READ_PRIVILEGED_PHONE_STATE")) {
                continue;
            }

            // Returns at the first denial, so the settings prompt is scheduled only once (not again
            // by the storage request below).
            if (grantResults[p] == PackageManager.PERMISSION_DENIED) {
                permissionFinish("缺少系统相关权限，请到系统设置中设置");
                return;
            }
        }

        new RxPermissions(this).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        initPermissionPlug();
                    } else {
                        permissionFinish("缺少系统文件相关权限，请到系统设置中设置");
                    }
                });
    }

    /**
     * The `Handler` is created on the calling thread, which is the main thread in every caller
     * here. The screen is finished only after the settings screen has been started.
     */
    private void permissionFinish(final String error) {
        WidgetDialogUtils.showToastText(this, error);
        //两秒后进入系统设置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                finish();

            }
        }, 2000);
    }

    /**
     * Errors are only logged. If the file plug throws, the photo plug is not initialised.
     */
    private void initPermissionPlug() {
        try {
            new FilePlugOutlet().initPlug(getApplication(), OutletCenter.getNAMESPACE());
            new PhotoPlugOutlet().initPlug(getApplication(), OutletCenter.getNAMESPACE());
        }catch (Exception e){
            e.printStackTrace();
            WidgetLogger.d(TAG,"initPermissionPlug FAILED!");
        }

    }
}
