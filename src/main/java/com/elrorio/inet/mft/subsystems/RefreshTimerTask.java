package com.elrorio.inet.mft.subsystems;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final DirectoryMonitorService2 owner;

    RefreshTimerTask(DirectoryMonitorService2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.submitSyncTask();
    }
}
