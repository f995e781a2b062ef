/*
 * Reacts to any Volley error on the login request by showing the login screen, the same outcome as
 * a rejected or unreadable login reply.
 */
package app.filemanager.tasks;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LoginErrorListener implements Response.ErrorListener {
    public final FileManagerActivity activity;

    public LoginErrorListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.activity.showLoginScreen();
    }
}
