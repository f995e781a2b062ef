package d.a.a.a;

import java.net.InetAddress;

/**
 * Extends j with an int from m() and an InetAddress from x().
 */
public interface o extends j {
    int m();

    InetAddress x();
}
