package app.filemanager.tasks;

import c.a.c.q.b_2;

/**
 * Shared response listener that ignores every response.
 */
public final class NoOpResponseListener implements b_2 {
    public static final NoOpResponseListener instance = new NoOpResponseListener();

    @Override
    public final void a(final Object o) {}
}
