/*
 * Runs a web-page host activity whose plugin setup depends on runtime permissions. onCreate asks
 * PermissionsManager for every manifest permission, and its onGranted callback starts the file and
 * photo plugins. The system result arrives in onRequestPermissionsResult, which checks each grant
 * and then asks for external storage through RxPermissions. Any denial goes to permissionFinish,
 * which shows a toast and, two seconds later, opens system Settings and closes this screen. The
 * hardware back key is swallowed, so the page is left only through finish.
 */
package com.library.android.ui.activity.basic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;

import com.library.android.ui.photo.delegate.PhotoPlugOutlet;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.plug.file.delegate.FilePlugOutlet;
import com.library.android.widget.plug.permission.PermissionsManager;
import com.library.android.widget.plug.permission.PermissionsResultAction;
import com.library.android.widget.utils.log.WidgetLogger;
import com.library.android.widget.utils.natives.WidgetDialogUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class JsPortalActivity extends JsActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // super.onCreate runs first so the activity is set up before the request is made. onDenied
        // is empty because denials are acted on by the checks in onRequestPermissionsResult.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction()
        {
            @Override
            public void onGranted()
            {
                initPermissionPlug();
            }

            @Override
            public void onDenied(String permission)
            {
            }
        });
    }

    @Override
    public void forceUpdate(String data)
    {
    }

    @Override
    public void customBackClick()
    {
        WidgetDialogUtils.showToastText(this, "自定义首页面HOME功能");
    }

    @Override
    public void customSettingsClick()
    {
        WidgetDialogUtils.showToastText(this, "自定义首页面MENU功能");
    }

    /**
     * Empty, so a back press that reaches here does nothing instead of running the default
     * finish-on-back.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 禁用Android返回按钮功能
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // RxPermissions' storage request comes back here too, once super has handed it to its
        // fragment; only the manifest request goes on, or a denial would ask again and again.
        if (requestCode != PermissionsManager.REQUEST_CODE) {
            return;
        }
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

        // 依次验证所有权限是否允许授权
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) continue;
            if (permissions[i].equals("android.permission.READ_PRIVILEGED_PHONE_STATE")) continue;

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                this.permissionFinish("缺少系统相关权限，请到系统设置中设置");

                // One denial is enough; return so permissionFinish is scheduled once, not once per
                // denied permission nor again by the storage request below.
                return;
            }
        }

        // 验证文件系统权限是否允许授权
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe(granted -> {
                if (granted) {
                    initPermissionPlug();
                }
                else {
                    this.permissionFinish("缺少系统文件相关权限，请到系统设置中设置");
                }
            });
    }

    private void permissionFinish(String msg)
    {
        WidgetDialogUtils.showToastText(this, msg);
        // The Handler posts to the calling thread's looper. The 2000 ms delay leaves time for the
        // toast before Settings opens, and finish then removes this activity so that returning
        // from Settings does not land back on it.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                finish();
            }
        }, 2000L);
    }

    private void initPermissionPlug()
    {
        // Both plugins are registered against the application context and the shared OutletCenter
        // namespace, file first. If the first throws, the photo plugin is not attempted. The
        // failure is logged rather than rethrown, so the activity keeps running without the
        // plugins.
        try {
            new FilePlugOutlet().initPlug(getApplication(), OutletCenter.getNAMESPACE());
            new PhotoPlugOutlet().initPlug(getApplication(), OutletCenter.getNAMESPACE());
        }
        catch (Exception e) {
            e.printStackTrace();
            WidgetLogger.d(TAG, "initPermissionPlug FAILED!");
        }
    }
}
