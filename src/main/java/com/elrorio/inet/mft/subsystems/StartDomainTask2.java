/*
 * Runnable that reloads one domain through FailoverService.reloadDomain. It reads the IP
 * substitutor and force-start flag from the owner's configuration when run executes, and passes
 * any exception to reportFailure.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Domain;

class StartDomainTask2
	implements Runnable {

	final FailoverService owner;
	final Domain domain;

	StartDomainTask2(FailoverService owner, Domain domain) {
		this.owner = owner;
		this.domain = domain;
	}

	public void run() {
		try {
			FailoverService.reloadDomain(owner, domain, owner.configuration.getIpSubstitutor(), owner.configuration.isForceStart());
		} catch (Exception e) {
			FailoverService.reportFailure(owner, e);
		}
	}

}
