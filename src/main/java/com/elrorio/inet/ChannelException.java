/*
 * Checked exception that can be built only by passing an EmptyMarker, which it ignores.
 */
package com.elrorio.inet;

class ChannelException extends Exception {

    private ChannelException() {
    }

    ChannelException(EmptyMarker em) {
        this();
    }

}
