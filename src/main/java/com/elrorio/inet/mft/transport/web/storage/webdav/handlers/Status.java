package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import org.eclipse.jetty.http.HttpStatus;

/**
 * The status line of a WebDAV multistatus answer's resource.
 */
final class Status {

    private Status() {
    }

    /**
     * For example, valueOf(404) gives "HTTP/1.1 404 Not Found", with Jetty supplying the reason
     * phrase.
     */
    static String valueOf(int code) {
        return "HTTP/1.1 " + code + ' ' + HttpStatus.getMessage(code);
    }
}
