package com.box.androidsdk.content.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.box.androidsdk.content.BoxConfig;

/**
 * Exists only to capture the application context when the process starts. Every data operation
 * returns null or 0, reporting no data and no changed rows.
 */
public class BoxContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        BoxConfig.APPLICATION_CONTEXT = getContext();
        //Note: Each Content Provider onCreate() is called before an application's Application onCreate() fires.
        return true;
    }

    /**
     * The BOXContentProvider is only an initialization class and should not be used to
     * query, insert, or delete data.
     */

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) { return null; }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
