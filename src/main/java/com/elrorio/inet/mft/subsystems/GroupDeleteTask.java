package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.datastore.GroupDeletedEvent;

class GroupDeleteTask implements Runnable {

    final GroupDeletedEvent event;
    final FailoverService service;

    GroupDeleteTask(FailoverService service, GroupDeletedEvent event) {
        this.service = service;
        this.event = event;
    }

    /**
     * Deletes the group named in the event from the event's domain.
     */
    public void run() {
        try {
            service.manager.deleteGroup(event.getDomainName(), event.getGroupName());
        } catch (Exception e) {
            FailoverService.reportFailure(service, e);
        }
    }
}
