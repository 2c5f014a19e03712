/*
 * Wraps private SharedPreferences files of the application context. save writes one value,
 * choosing the setter by the value's runtime type, and commits at once. get reads a value back by
 * the class the caller passes, and returns a fixed default when the key is absent.
 */
package com.norvonix.iaishan.common.util

import android.content.Context
import android.util.Log

import com.norvonix.iaishan.common.ASHYApplication

class SharedUtil {
    companion object {
        val TAG : String = SharedUtil::class.java.simpleName
        fun save(name : String, key : String, value : Any) {
            val sp = ASHYApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
            val editor = sp.edit()
            // Only String, Int, Boolean, Float and Long values are stored. Any other type is only
            // logged, and the commit below still runs with nothing changed.
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                else -> {
                    Log.e(TAG, "存入数据类型错误");
                }
            }
            editor.commit();
        }

        @Suppress("IMPLICIT_CAST_TO_ANY")
        fun <T> get(name : String, key : String, type : Class<T>) : T? {
            val sp = ASHYApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // Matches on the fully qualified wrapper class name. A missing key gives "", 0, false,
            // 0L or 0f, and an unmatched class returns null.
            when (type.name) {
                "java.lang.String" -> {
                    return sp.getString(key, "") as T;
                }
                "java.lang.Integer" -> {
                    return sp.getInt(key, 0) as T;
                }
                "java.lang.Boolean"-> {
                    return sp.getBoolean(key, false) as T;
                }
                "java.lang.Long" -> {
                    return sp.getLong(key, 0) as T;
                }
                "java.lang.Float" -> {
                    return sp.getFloat(key, 0f) as T;
                }
            }
            return null
        }
    }
}
