package d.a.a.a;

import java.io.Closeable;

/**
 * Closeable whose close() overrides Closeable's and declares no checked exception.
 */
public interface j extends Closeable {

    boolean B();

    @Override
    void close();

    boolean g();

    void h(int value);

    void shutdown();
}
