/*
 * Runnable that deletes one domain by name through the failover service's manager. Any exception
 * is caught and passed to the service's logStartFailure instead of escaping run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;

class DomainDeleteTask implements Runnable {
    final Domain domain;
    final FailoverService service;

    DomainDeleteTask(FailoverService failoverservice, Domain domain) {
        super();
        service = failoverservice;
        this.domain = domain;
    }

    public void run() {
        try {
            service.manager.deleteDomain(domain.getName());
        } catch (Exception exception) {
            service.logStartFailure(exception);
        }
    }
}
