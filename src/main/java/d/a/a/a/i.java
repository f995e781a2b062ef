package d.a.a.a;

import java.io.IOException;

/**
 * Extends j with calls that declare IOException or b0.
 */
public interface i extends j {

    void A(q value) throws IOException;

    void a(s value) throws b0;

    void flush() throws IOException;

    boolean j(int value) throws IOException;

    void s(l value) throws b0, IOException;

    s t() throws b0, IOException;
}
