/*
 * Wraps one record and the RemoteLogService meant to receive it as a Runnable, whose run passes
 * the record to sendRecord.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;

class RecordPostTask implements Runnable {

    final LogRecord record;
    final RemoteLogService sysLogService;

    RecordPostTask(RemoteLogService sysLogService, LogRecord record) {
        this.sysLogService = sysLogService;
        this.record = record;
    }

    public void run() {
        sysLogService.sendRecord(record);
    }

}
