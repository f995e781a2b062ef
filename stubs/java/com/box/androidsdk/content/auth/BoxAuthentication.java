// Plain stand-in for the Box Android SDK (com.box:box-android-sdk), which no package registry serves.
// It keeps the SDK's class names and declares only the members this app uses.
package com.box.androidsdk.content.auth;

public class BoxAuthentication {

    /** Told of the outcome of a sign-in. */
    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);
    }

    /** The tokens of a session; both are null until a sign-in has completed. */
    public static class BoxAuthenticationInfo {
        private String accessToken;
        private String refreshToken;

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
