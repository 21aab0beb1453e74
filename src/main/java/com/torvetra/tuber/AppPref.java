/*
 * Wraps one private SharedPreferences file in typed read and write overloads. Each read returns
 * the given default when the key is absent, and each write commits its single value synchronously
 * before returning, so a read right after a write sees the new value.
 */
package com.torvetra.tuber;

import android.content.Context;
import android.content.SharedPreferences;

// アプリ設定の読み書き（SharedPreferences）
public class AppPref {
	private static final String PREF_NAME = "tuber";

	private SharedPreferences pref;

	public AppPref(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String read(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public int read(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public boolean read(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public void write(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public void write(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public void write(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}
}
