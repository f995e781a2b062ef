// Plain stand-in for the Box Android SDK (com.box:box-android-sdk), which no package registry serves.
// It keeps the SDK's class name and declares only the members this app uses.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;

public class BoxSession {
    private final BoxAuthentication.BoxAuthenticationInfo mAuthInfo = new BoxAuthentication.BoxAuthenticationInfo();
    private BoxAuthentication.AuthListener sessionAuthListener;

    public BoxSession(Context context, String userId, String clientId, String clientSecret, String redirectUrl) {
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return mAuthInfo;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        sessionAuthListener = listener;
    }

    /** Starts a sign-in. The stand-in has no Box sign-in service, so the tokens stay null. */
    public void authenticate(Context context) {
    }
}
