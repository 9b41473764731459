package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

/**
 * A key ring whose user id is in the key manager already; the message is that user id.
 */
class DuplicateKeyException extends Exception {
    /**
     * The import paths pass a null cause. Callers show getMessage() as the duplicate user id.
     */
    DuplicateKeyException(String userId, Throwable cause) {
        super(userId, cause);
    }
}
