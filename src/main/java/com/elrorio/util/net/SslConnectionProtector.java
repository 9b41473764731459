package com.elrorio.util.net;

import javax.net.ssl.SSLContext;

/**
 * Protects/unprotects connection with SSL
 *
 */
public interface SslConnectionProtector<C extends Connection> {

    /**
     * Protect base connection with SSL
     *
     * @param base base connection
     * @param context ssl context
     * @param protocols list of supported SSL protocols
     * @param clientMode is client mode
     * @param needClientAuth is client authentication required
     * @return wrapped connection
     * @throws ProtectionException if any error occurs
     */
    C protect(C base, SSLContext context, String[] protocols, boolean clientMode, boolean needClientAuth) throws ProtectionException;

    /**
     * Unprotect base connection with SSL
     *
     * @param wrapped wrapped connection
     * @return base connection
     * @throws ProtectionException if any error occurs
     */
    C unprotect(C wrapped) throws ProtectionException;

    public static class ProtectionException extends Exception {

        public ProtectionException() {
        }

        public ProtectionException(String s) {
            super(s);
        }

        public ProtectionException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public ProtectionException(Throwable throwable) {
            super(throwable);
        }

    }

}
