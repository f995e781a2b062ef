// Plain stand-in for the Box Android SDK (com.box:box-android-sdk), which no package registry serves.
// It keeps the SDK's class name and declares only the members this app uses; its sign-in screen is not
// rebuilt: authenticate answers at once with tokens naming the account `signInAs`.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.auth.BoxAuthentication;

public class BoxSession {
    private final BoxAuthentication.BoxAuthenticationInfo mAuthInfo = new BoxAuthentication.BoxAuthenticationInfo();
    private BoxAuthentication.AuthListener sessionAuthListener;

    /**
     * Every argument is ignored here, unlike the SDK's session, which keeps the client id, secret
     * and redirect URL for its sign-in.
     */
    public BoxSession(Context context, String userId, String clientId, String clientSecret, String redirectUrl) {
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return mAuthInfo;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        sessionAuthListener = listener;
    }

    /** The Box account the stand-in's sign-in is answered with (its tokens name it, as the backend stand-in reads them). */
    public static String signInAs = "user@box.example";

    /** Signs in as the SDK does after its sign-in screen: the session holds the new tokens and the listener is told. */
    public void authenticate(Context context) {
        mAuthInfo.setAccessToken(signInAs);
        mAuthInfo.setRefreshToken("refresh-" + signInAs);
        if (sessionAuthListener != null) {
            sessionAuthListener.onAuthCreated(mAuthInfo);
        }
    }
}
