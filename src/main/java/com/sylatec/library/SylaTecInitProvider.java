/*
 * Initialises the SDK when the system creates this provider, recording first whether the app is
 * debuggable. Every data operation is a stub that returns null or zero, so the provider serves no
 * content.
 */
package com.sylatec.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Started by the host with the app, before any Activity: initialises the SDK. It serves no data.
 */
public class SylaTecInitProvider extends ContentProvider {
    public static boolean appDebuggable;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Tests the FLAG_DEBUGGABLE bit of the application flags, and sets the static field before
        // SylaTecSDK.init, so the value is already in place while init runs.
        appDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SylaTecSDK.init(context);
        // Returning true tells the system that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
