/*
 * Reads and writes simple values in one private preferences file named by USER. The
 * SharedPreferences handle is cached in a static field that all methods share. Each put opens a
 * new editor and commits at once. Each get falls back to a fixed default when the key is absent.
 */
package com.evdelix.channel_base.addiction.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class  PreferenceUtil {
	
	/**
	 * Filled on first use from whichever context is passed then. Later contexts are used only
	 * while it is still null.
	 */
	private static SharedPreferences sharedPreferences;
	public static final String USER = "user";
	
	private static SharedPreferences getSharedPreferences(Context context) {
		if (sharedPreferences == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			sharedPreferences = context.getSharedPreferences(USER, 0);
		}
		return sharedPreferences;
	}
	
	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit() writes synchronously before returning, so the value is stored when the method
        // ends. Its boolean result is ignored.
        editor.commit();
	}
	
	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static String getString(Context context, String key) {
		sharedPreferences =  getSharedPreferences(context);
        // A missing key reads as an empty string here, 0 in getInt and false in getBoolean. These
        // cannot be told apart from the same values stored on purpose.
        return sharedPreferences.getString(key, "");
    }
    
	public static int getInt(Context context, String key) {
    	sharedPreferences =  getSharedPreferences(context);
        return sharedPreferences.getInt(key, 0);
    }

	public static boolean getBoolean(Context context, String key) {
    	sharedPreferences =  getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, false);
	}
	/**
	 * 获取 boolean 值，不存在时返回 defValue
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
    	sharedPreferences =  getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defValue);
	}
	/**
	 * 获取 share editor
	 */
	private static SharedPreferences.Editor getEditor(Context context){
		return getSharedPreferences(context).edit();
	}
}
