/*
 * Declares management of named domains: listing and looking them up, deleting them, setting their
 * descriptions, and starting, stopping, pausing and resuming them one at a time or all at once,
 * plus an auto-start setting. Failures are reported through the nested OperationException, while
 * stopDomains and the two getters declare no checked exception.
 */
package com.elrorio.inet.mft;

import java.util.Collection;

public interface DomainService {

    Collection<Domain> getDomains();

    Domain getDomain(String domainName) throws DomainNotFoundException;

    void deleteDomain(String domainName) throws OperationException;

    void setDomainDescription(String domainName, String description) throws OperationException;

    void startDomains() throws OperationException;

    void stopDomains();

    void startDomain(String domainName) throws OperationException;

    void stopDomain(String domainName) throws OperationException;

    void pauseDomain(String domainName) throws OperationException;

    void resumeDomain(String domainName) throws OperationException;

    DomainsAutoStart getDomainsAutoStart();

    void setDomainsAutoStart(DomainsAutoStart autoStart) throws OperationException;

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
     * Extends OperationException, so a catch of OperationException also covers it; it holds the
     * missing domain name in a public field and has no message.
     */
    static class DomainNotFoundException extends OperationException {
        public final String domainName;

        public DomainNotFoundException(String domainName) {
            this.domainName = domainName;
        }
    }
}
