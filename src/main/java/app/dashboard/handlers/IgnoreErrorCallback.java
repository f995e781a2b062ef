package app.dashboard.handlers;

/**
 * Shared stateless instance for requests whose failures are deliberately ignored.
 */
public final class IgnoreErrorCallback implements c.a.c.q.a_2 {
    public static final IgnoreErrorCallback INSTANCE = new IgnoreErrorCallback();

    @Override
    public final void b(c.a.c.u volleyError) {
        //NO-OP
    }
}
