/*
 * Error listener that ignores every error. The shared instance serves requests whose failures need
 * no handling.
 */
package app.filemanager.tasks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener {
    public static final NoOpErrorListener instance = new NoOpErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {}
}
