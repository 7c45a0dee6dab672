/*
 * Base for every record. The constructor stamps the creation time to the second and creates a
 * fresh BaseInfo and an empty data object. parseToJson has the subclass fill data through
 * doDataInit, then wraps the time, name, data and uuid. Subclasses that override parseToJson must
 * call doDataInit themselves.
 */
package com.library.android.widget.plug.recorder.base;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.utils.basic.WidgetDateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 在所有Info 基础上添加如下信息
 */
public abstract class BasicRecordInfo implements Serializable {
  public String   recordName;//记录类型，Log-页面 Error-error记录 ，前端记录获取JSCallback传参
  public String   time;//发生时间

  public int dataSources=0;//数据来源 0-page  1-comp 可为空

  public JSONObject data;

  public BaseInfo baseInfo;

  public BasicRecordInfo(String recordName){
    this.recordName = recordName;
    // The time records when the object was built, not when it is serialised.
    this.time = WidgetDateUtils.getStrFromDate(new Date(),"yyyy-MM-dd HH:mm:ss");
    this.baseInfo = new BaseInfo();
    this.data = new JSONObject();
  }

  public void setDataSources(int dataSources) {
    this.dataSources = dataSources;
  }

  /**
   * 初始化 data对象
   */
  public abstract void doDataInit();

  public JSONObject parseToJson(){
    // Each call puts into the same data object, so repeated calls overwrite the same keys rather
    // than adding new ones.
    doDataInit();//data对象初始化
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("time",time); //记录日期信息
    jsonObject.put("recordName",recordName); //记录名称
    jsonObject.put("data",data);//记录数据
    jsonObject.put("uuid",baseInfo.UUID);
    return jsonObject;
  }
}
