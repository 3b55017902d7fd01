/*
 * Holds shared tuning values as public static fields and wraps the default SharedPreferences for
 * string reads and writes. With a null context, saving returns false and reading returns the
 * caller's default.
 */
package com.zentalix.datamanager.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Configuration {
    public static int Http_Response_Buffer_size = 1024;
    public static int Files_DataBase_Version = 1;
    public static String Files_Database_Name = "aen_sections";
    public static int Maximum_Thread_pool_size = 10;
    public static int Maximum_Threads_per_core = 1;

    public static boolean SaveToPreferences(Context context, String Key, String Value) {
        if (context != null) {
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefsEditor.putString(Key, Value);
            // commit() writes synchronously before the method returns, and true here reports only
            // that a context was given.
            prefsEditor.commit();
            return true;
        }
        return false;
    }

    public static String ReadPreferences(Context context, String Key, String DefaultValue) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString(Key, DefaultValue);
        }
        return DefaultValue;
    }
}
