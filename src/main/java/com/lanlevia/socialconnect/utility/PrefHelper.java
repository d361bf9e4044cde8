/*
 * Reads and writes single values in the app's default SharedPreferences, reached through
 * BaseApplication.appContext, which must be set before any call. Each setter and delete builds an
 * editor, makes one change and hands it to apply. apply saves with Editor.apply when reflection
 * found it, and with commit otherwise. Getters return the given default when the key is absent.
 */
package com.lanlevia.socialconnect.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanlevia.socialconnect.BaseApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefHelper {

    /**
     * Looked up once when the class loads; null when Editor has no apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putString(key, value);
        apply(editor);
    }

    public static String getString(String key, String defVal) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
        // SharedPreferences throws ClassCastException if the key holds a value of another type;
        // the same holds for the other getters.
        return preference.getString(key, defVal);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static int getInt(String key, int defVal) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
        return preference.getInt(key, defVal);
    }

    public static boolean getBoolean(String key, boolean defVal) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
        return preference.getBoolean(key, defVal);
    }

    public static long getLong(String key, long defVal) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
        return preference.getLong(key, defVal);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.putLong(key, value);
        apply(editor);
    }

    public static void deletePreference(String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        editor.remove(key);
        apply(editor);
    }

    public static void deleteAllPreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext).edit();
        // Clears every key in the default preferences file, not only keys written through this
        // class.
        editor.clear();
        apply(editor);
    }

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        // A null result makes apply always fall back to commit.
        return null;
    }

    public static void apply(SharedPreferences.Editor editor)  {

        if(sApplyMethod != null) {
            try {
                // Editor.apply updates the in-memory values at once and writes to disk in the
                // background.
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
            }
        }
        // Reached when apply is missing or its invocation failed; commit writes synchronously on
        // the calling thread, and its boolean result is ignored.
        editor.commit();
    }
}
