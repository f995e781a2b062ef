package app.filemanager.tasks;

import c.a.c.q.a_2;
import c.a.c.u;

/**
 * Shared error listener that ignores every error.
 */
public final class NoOpErrorListener implements a_2 {
    public static final NoOpErrorListener instance = new NoOpErrorListener();

    @Override
    public final void b(u error) {}
}
