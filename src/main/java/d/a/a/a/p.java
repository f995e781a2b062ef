package d.a.a.a;

/**
 * Its string-keyed lookups return f_2 values, either singly, as arrays or through an h iterator.
 * The f() and h() accessors are deprecated.
 */
public interface p {

    c0 b();

    @Deprecated
    d.a.a.a.r0.c_2 f();

    @Deprecated
    void h(d.a.a.a.r0.c_2 value);

    void i(String key, String value);

    h l(String key);

    void n(f_2 entry);

    boolean p(String key);

    f_2 r(String key);

    f_2[] s();

    h t();

    void u(String key, String value);

    f_2[] w(String key);

    void x(f_2[] entries);

}
