package c.h.d.m;

/** Stand-in for the HTTP library's body types: FORM sends a form (multipart when it has a file). */
public enum a_2 {
    FORM
}
