package com.elrorio.util;

/**
 * An unchecked cast to the type the caller expects.
 */
public final class Cast {

    private Cast() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        // T is erased, so this cast checks nothing; a wrong type fails where the caller uses the
        // result.
        return (T) value;
    }
}
