/*
 * Runnable that loads domains using the service configuration's IP substitutor and force-start
 * flag. It catches any exception and hands it to logStartFailure.
 */
package com.elrorio.inet.mft.subsystems;

class StartDomainTask implements Runnable {
    final FailoverService service;

    StartDomainTask(FailoverService failoverservice) {
        super();
        service = failoverservice;
    }

    public void run() {
        try {
            service.loadDomains(service.configuration.getIpSubstitutor(), service.configuration.isForceStart());
        } catch (Exception exception) {
            service.logStartFailure(exception);
        }
    }
}
