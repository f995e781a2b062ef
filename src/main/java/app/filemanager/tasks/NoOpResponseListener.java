/*
 * Response listener that ignores every reply, shared through one static instance.
 */
package app.filemanager.tasks;

import com.android.volley.Response;

public final class NoOpResponseListener implements Response.Listener {
    public static final NoOpResponseListener instance = new NoOpResponseListener();

    @Override
    public final void onResponse(final Object o) {}
}
