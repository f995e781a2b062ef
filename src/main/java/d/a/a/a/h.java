package d.a.a.a;

import java.util.Iterator;

/**
 * This is an Iterator over plain Objects that also offers a(), which returns an f_2.
 */
public interface h extends Iterator<Object> {

    f_2 a();

    @Override
    boolean hasNext();

}
