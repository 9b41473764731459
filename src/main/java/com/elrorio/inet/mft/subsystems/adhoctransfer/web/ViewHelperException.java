/*
 * Unchecked exception that carries the ViewHelper involved, together with the cause and an
 * optional message.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public class ViewHelperException extends RuntimeException {
    final ViewHelper viewHelper;

    public ViewHelperException(ViewHelper helper, String msg, Throwable cause) {
        super(msg, cause);
        this.viewHelper = helper;
    }

    public ViewHelperException(ViewHelper helper, Throwable cause) {
        super(cause);
        this.viewHelper = helper;
    }
}
