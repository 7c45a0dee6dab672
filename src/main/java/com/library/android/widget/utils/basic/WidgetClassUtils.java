/*
 * Converts any object into a fastjson JSONObject by reflection, keyed by the names of its public
 * fields. getJsonObj walks the fields returned by getFields and reads each one either directly or
 * through a no-argument getter whose name getMethodName builds. A null input gives an empty
 * object.
 */
package com.library.android.widget.utils.basic;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class WidgetClassUtils {

    /**
     * 从 obj 转为 JsonObject，采用反射。
     * 
     * @param obj
     * @return
     */
    public static JSONObject getJsonObj(Object obj) {
	JSONObject jsonObj = new JSONObject();
	if (obj == null) {
	    return jsonObj;
	}
	try {
	    Class<?> clz = obj.getClass();
	    // 找到对应类的所有公共字段
	    Field[] fields = clz.getFields();
	    // A field whose modifiers are exactly PUBLIC is read directly. A public field that carries
	    // any extra modifier, such as static or final, goes through its getter instead.
	    for (int i = 0; i < fields.length; i++) {
		Field field = fields[i];
		// 字段名
		String fieldName = field.getName();
		// 公有字段，直接获取字段值
		if (field.getModifiers() == Modifier.PUBLIC) {
		    // A null field value is still put under its name, unlike the getter path below.
		    jsonObj.put(fieldName, field.get(obj));
		} else { // 字段不是公有的，就只能找对外的获取函数了，无参的 getter
		    // The getter name is "get" plus the field name with its first letter upper-cased, so
		    // "name" looks up getName().
		    String methodName = "get" + getMethodName(fieldName);
		    Method method = null;
		    try {
			method = obj.getClass().getMethod(methodName);
		    } catch (NoSuchMethodException e) {

		    }
		    Object value = null;
		    // A missing getter, a failed call or a null result all leave the key out of the
		    // object.
		    if (method != null) {
			try {
			    value = method.invoke(obj);
			} catch (Exception e) {

			}
			if (value != null) {
			    jsonObj.put(fieldName, value);
			}
		    }
		}
	    }
	} catch (Exception e) {
	    // Any other reflection failure stops the loop, but the keys added so far are still
	    // returned.
	    e.printStackTrace();
	}
	return jsonObj;
    }

    /**
     * 将字符串首字母转换为大写
     * 
     * @param str
     * @return
     */
    private static String getMethodName(String str) throws Exception {
	// The first character is assumed to be a lowercase ASCII letter. Shifting it by 'A' - 'a'
	// upper-cases it, so "name" becomes "Name".
	byte[] strBytes = str.getBytes();
	strBytes[0] = (byte) ((char) strBytes[0] - 'a' + 'A');
	return new String(strBytes);
    }

    /**
     * 从json 转为 obj，采用反射。
     * 
     * @param jsonObj
     * @param clz
     * @return
     */
    public static Object parseJsonToObj(JSONObject jsonObj, Class<?> clz) {
	return null;
    }
}
