package com.zalratec.books.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.zalratec.books.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Обертка для хранения и загрузки различных данных в виде строкового ключа и значения.
 */
public class Prefs
{
    private static final String PREFS_TAG = "Prefs";

    private final SharedPreferences preferences; // sharedPrefs

    public Prefs(@NonNull Context context, @NonNull String prefsFileName)
    {
        // MODE_PRIVATE keeps the file readable only by this app. Each prefsFileName is a separate
        // store.
        preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    /**
     * Writes string value to preferences by given key.
     */
    public synchronized void setStringValue(@NonNull String key, String value)
    {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get already returns the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Retrieves string value from preferences for given key.
     */
    public synchronized String getStringValue(@NonNull String key, @Nullable String defValue)
    {
        return preferences.getString(key, defValue);
    }

    /**
     * Writes integer value to preferences by given key.
     */
    public synchronized void setIntValue(@NonNull String key, int value)
    {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Retrieves integer value from preferences for given key.
     */
    public synchronized int getIntValue(@NonNull String key, int defValue)
    {
        return preferences.getInt(key, defValue);
    }

    /**
     * Writes long integer value to preferences by given key.
     */
    public synchronized void setLongValue(@NonNull String key, long value)
    {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Retrieves long integer value from preferences for given key.
     */
    public synchronized long getLongValue(@NonNull String key, long defValue)
    {
        return preferences.getLong(key, defValue);
    }

    /**
     * Store string list value implementation
     *
     * @param key   key value
     * @param value string list
     */
    public synchronized void setStringListValue(@NonNull String key, List<String> value)
    {
        String stringListValue = null;
        // A null or empty list is stored as null, which SharedPreferences treats as removing the
        // key. Reading it back then gives null, not an empty list.
        if ((value != null) && (value.size() > 0))
        {
            Gson gson = new Gson();
            stringListValue = gson.toJson(value);
        }

        setStringValue(key, stringListValue);
    }

    /**
     * Get string list value implementation
     *
     * @return value
     */
    @Nullable
    public synchronized List<String> getStringListValue(@NonNull String key)
    {
        List<String> stringListResult = null;
        String jsonString = getStringValue(key, null);
        if ((jsonString != null) && (jsonString.length() > 0))
        {
            Gson gson = new Gson();
            // Expects a JSON string array as written by setStringListValue. A value saved by
            // another setter under the same key will not parse as one.
            String[] strArray = gson.fromJson(jsonString, String[].class);

            // Copied into an ArrayList because Arrays.asList is fixed-size, so callers get a list
            // they can add to.
            stringListResult = new ArrayList<>(Arrays.asList(strArray));
        }

        return stringListResult;
    }

    /**
     * Removes data for given key.
     */
    public synchronized void clearValue(@NonNull String key)
    {
        preferences.edit().remove(key).apply();
    }

    /**
     * @return true if data for given key present in sharedPrefs, false otherwise
     */
    public synchronized boolean hasParameter(@NonNull String key)
    {
        return preferences.contains(key);
    }

    /**
     * Clears all the data in preferences (only in debug builds).
     */
    public synchronized void clearAll()
    {
        // Does nothing outside debug builds.
        if(App.isDebug())
            preferences.edit().clear().apply();
    }

}
