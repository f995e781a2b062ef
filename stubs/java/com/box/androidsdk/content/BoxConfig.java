// Plain stand-in for the Box Android SDK (com.box:box-android-sdk), which no package registry serves.
// It keeps the SDK's class name and declares only the member this app uses.
package com.box.androidsdk.content;

import android.content.Context;

public class BoxConfig {

    /** The application context, set by BoxContentProvider when the app starts. */
    public static Context APPLICATION_CONTEXT = null;
}
