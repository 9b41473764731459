/*
 * Declares storage for the administrator accounts: the whole set is read or replaced at once, and
 * findAdministrator looks one up by username and password. Because Administrator equality uses
 * only the username, a set holds at most one account per username.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.SuppressObfuscation;

import java.util.Set;

@SuppressObfuscation public interface AdministratorRepository {

    Set<Administrator> getAdministrators() throws OperationException;

    void setAdministrators(Set<Administrator> administrators) throws OperationException;

    Administrator findAdministrator(String username, String password) throws AdministratorNotFoundException, OperationException;

    static class OperationException extends Exception {

        public OperationException() {
            super();
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Extends OperationException, so a caller that catches OperationException also catches a
     * failed lookup; it carries no message.
     */
    static class AdministratorNotFoundException extends OperationException {
    }
}
