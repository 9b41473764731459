/*
 * Runnable that passes an event's domain name and description to the owning FailoverService's
 * manager. Any exception goes to FailoverService.reportFailure instead of propagating out of run.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DomainDescriptionChangedEvent;

class SetDomainDescriptionTask
	implements Runnable {

	final FailoverService owner;
	final DomainDescriptionChangedEvent event;

	SetDomainDescriptionTask(FailoverService owner, DomainDescriptionChangedEvent event) {
		this.owner = owner;
		this.event = event;
	}

	public void run() {
		try {
			owner.manager.setDomainDescription(event.getDomainName(), event.getDescription());
		} catch (Exception e) {
			FailoverService.reportFailure(owner, e);
		}
	}

}
