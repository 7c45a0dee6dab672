/*
 * Gathers device and app facts once, when the object is built, so that record types can attach
 * them to their JSON. The constructor reads the namespace from the outlet, a version property from
 * config.properties, the device id through the telephony service, the build model and SDK level,
 * and the app's version name. addInfo then copies all seven values into the caller's object under
 * fixed keys.
 */
package com.library.android.widget.plug.recorder.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.outlet.OutletCenter;
import com.library.android.widget.utils.properties.WidgetPropertiesUtils;

import java.io.Serializable;

/**
 * 基类 Info：在所有Info 基础上添加如下信息
 */
public class BaseInfo implements Serializable {

  public String             packageName;//包的名字 com.XX.XXX
  private String            happVersion;//v happtv sdk版本号
  private String            IMEI;//IMEI
  private String            deviceName;//设备
  private int               deviceVersion;//设备操作系统
  private String            packageVersion;//应用版本信息
  public  String            UUID;

  public BaseInfo() {
    this.packageName = OutletCenter.getHappOutlet().getNameSpace();
    this.happVersion = WidgetPropertiesUtils.getProperty("config.properties", "happ.version");
    try {
      TelephonyManager tm = (TelephonyManager) OutletCenter.getHappOutlet().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
      // Any exception while getting the service or the id, including a null service, is caught,
      // and IMEI is left as an empty string so construction still succeeds.
      this.IMEI = tm.getDeviceId();
    } catch (Exception e) {
      this.IMEI = "";
    }
    this.deviceName = Build.MODEL;
    this.deviceVersion = Build.VERSION.SDK_INT;
    PackageInfo packageInfo = null;
    try {
      packageInfo = OutletCenter.getHappOutlet().getApplication().getPackageManager().getPackageInfo(OutletCenter.getHappOutlet().getApplication().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Starting from an empty string means a failed package lookup yields "" rather than null.
    this.packageVersion = "";
    if (packageInfo != null) {
      packageVersion = packageInfo.versionName;
    }
    // UUID starts empty and stays public so that a record can overwrite it before serialising.
    UUID = "";
  }

  /**
   * 数据拼装
   * @return 添加了基础信息的 jsonObject
   */
  public JSONObject addInfo(JSONObject jsonObject){
    // Writes into the object it was given and returns that same object, so existing keys with
    // these names are replaced.
    jsonObject.put("packageName", packageName);
    jsonObject.put("happVersion", happVersion);
    jsonObject.put("imei", IMEI);
    jsonObject.put("deviceName", deviceName);
    // The "versionCode" key carries the OS SDK level held in deviceVersion, not the app's version.
    jsonObject.put("versionCode", deviceVersion);
    jsonObject.put("packageVersion", packageVersion);
    jsonObject.put("uuid",UUID);
    return jsonObject;
  }
}
