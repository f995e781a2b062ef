/*
 * Plain stand-in for Play services' CastContext. The cast framework's implementation lives in Google Play services and
 * needs a cast device, neither of which is here; this lets the app's code run with no cast session. The build leaves
 * the library's own class out in its favour.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext sharedInstance;

    private CastContext() {
    }

    /**
     * The context is ignored and there is no main-thread check, unlike Play services.
     */
    public static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }
}
