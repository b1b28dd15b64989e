/*
 * Stores strings, booleans, ints and Java-serialized objects in a private SharedPreferences file
 * of its own, with clear, remove and contains helpers. Each call opens the file by name again and
 * writes with commit, which blocks until the change is stored. Objects are written through
 * ObjectOutputStream, turned into Base64 text and kept as a string, and readObject reverses those
 * steps. A stored empty string stands for no object.
 */
package com.jalrodex.yunkuaichong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Uses its own preferences file, separate from PreferencesUtil. Package "com.jalrodex.yunkuaichong"
 * becomes "COM_SAR_YUNKUAICHONG_H5".
 */
public class PreferencesH5Util {

	private static final String TAG = "PreferencesUtil";
	private static String sSharedName;

	/**
	 * Built once from the first context's package name and then cached;
	 * "com.jalrodex.yunkuaichong" becomes "COM_JALRODEX_YUNKUAICHONG_H5", which keeps this file
	 * apart from the one PreferencesUtil uses.
	 */
	private static String getSharedName(Context context) {
		if (sSharedName == null) {
			sSharedName = context.getPackageName().replace(".", "_")
					.toUpperCase()
					+ "_H5";
		}
		return sSharedName;
	}

	public static void clearAll(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Removes every key in this file only; the PreferencesUtil file is left untouched.
		editor.clear();
		editor.commit();
	}

	public static void saveString(Context context, String key, String data) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, data);
		editor.commit();
	}

	public static String readString(Context context, String key, String defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	public static void saveBoolean(Context context, String key, Boolean data) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, data);
		editor.commit();
	}

	public static boolean readBoolean(Context context, String key, Boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}

	public static void saveInt(Context context, String key, int data) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key, data);
		editor.commit();
	}

	public static void removeByKey(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public static int readInt(Context context, String key, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * 存取对象
	 *
	 * @param context
	 * @param key
	 * @param obj
	 */
	public static void saveObject(Context context, String key, Object obj) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (editor == null)
			return;

		// A null object is saved as an empty string, which readObject treats as missing and
		// answers with null.
		if (obj == null) {
			editor.putString(key, "");
			editor.commit();
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		// The object must be Serializable. If writing fails with an IOException, including
		// NotSerializableException, nothing is committed and any earlier value for the key stays.
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			editor.putString(key, new String(Base64.encode(baos.toByteArray())));
			editor.commit();
		} catch (IOException e) {
		}
	}

	/**
	 * 获取,读取对象
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static Object readObject(Context context, String key) {

		if (context == null)
			return null;

		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		ByteArrayInputStream bais = null;
		try {
			String productBase64 = preferences.getString(key, "");
			// A missing key reads as the "" default, so both a missing key and a key saved with
			// null return null here.
			if (Utils.isStringEmpty(productBase64)) {
                return null;
            }

			// 读取字节
			byte[] base64 = Base64.decode(productBase64.getBytes());
			// 封装到字节流
			bais = new ByteArrayInputStream(base64);
			// Any failure while decoding or deserializing, such as damaged text or a class that
			// cannot be found, is printed, and the method returns null instead of throwing.
			try {
				// 再次封装
				ObjectInputStream bis = new ObjectInputStream(bais);
				try {
					// 读取对象
					Object v = bis.readObject();
					return v;
				} catch (ClassNotFoundException e) {
					// 打印异常信息
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// 打印异常信息
			e.printStackTrace();
		}

		return null;
	}

	public static boolean containKey(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(getSharedName(context), Context.MODE_PRIVATE);
		// Also true when the key holds the empty string saved for a null object.
		return preferences.contains(key);
	}
}
