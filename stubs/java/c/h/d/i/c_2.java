package c.h.d.i;

/** Stand-in for the HTTP library's api type: c() is the path under the server's address. */
public interface c_2 {
    String c();
}
