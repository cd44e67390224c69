/*
 * Thin wrapper that opens MODE_PRIVATE SharedPreferences files by name through the stored Context.
 * The key argument names the whole preferences file, not an entry. clearSharedPref empties that
 * file and saves with apply, which writes asynchronously.
 */
package com.lorrerel.milan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
    Context context;

    public SharedPrefHelper(Context context) {
        this.context = context;
    }

    public void clearSharedPref(String key) {

        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public SharedPreferences getSharedPref(String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call. Its changes persist only once the caller applies or
     * commits it.
     */
    public SharedPreferences.Editor getSharedPrefEditor(String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
    }

}
