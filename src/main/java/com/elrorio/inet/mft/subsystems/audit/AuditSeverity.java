package com.elrorio.inet.mft.subsystems.audit;

/**
 * The syslog severity of a message, with its code.
 */
public enum AuditSeverity {
    /**
     * Codes 0 to 7 fit in three bits, as AuditEntry's priority code needs.
     */
    Emergency(0), Alert(1), Critical(2), Error(3), Warning(4), Notice(5), Info(6), Debug(7);

    private final int code;

    AuditSeverity(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
