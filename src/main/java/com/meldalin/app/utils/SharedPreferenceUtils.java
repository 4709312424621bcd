/*
 * Stores and reads single values in one private preferences file, choosing the typed accessor from
 * the runtime type of the value or default, so each key must be read back with the type it was
 * written with.
 */
package com.meldalin.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description:SharedPreferences工具类，所有数据存在同一个文件中，
 * 存取的类型由默认值（get）或数据（put）的类型决定
 */
public class SharedPreferenceUtils {

    private static final String FILE_NAME = "app_share_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，支持String、Integer、Boolean、Float、Long，其他类型按toString保存
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The checks run in order; null removes the key, and any other type, such as a Double 1.5,
        // is saved as the String "1.5".
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型读取；无此数据时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPreferences(context);
        // A key written as one type and read with a default of another type makes
        // SharedPreferences throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null or unsupported default, such as a Double, is returned without reading the file.
        return defaultObject;
    }

    /**
     * 移除某个key的数据
     */
    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
