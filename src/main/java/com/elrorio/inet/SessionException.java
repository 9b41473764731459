/*
 * Checked exception that can be constructed only with an EmptyMarker argument, which it ignores.
 */
package com.elrorio.inet;

class SessionException extends Exception {

    private SessionException() {
    }

    SessionException(EmptyMarker em) {
        this();
    }

}
