package com.elrorio.inet.mft.subsystems.audit;

/**
 * The syslog facility a message is sent under, with its code.
 */
public enum SyslogFacility {
    /**
     * Codes follow the standard syslog facility numbering, 0 to 23. fromCode depends on each code
     * being unique.
     */
    Kernel(0), User(1), Mail(2), Daemon(3), Auth(4), Syslog(5), Printer(6), News(7), Uucp(8), Clock(9),
    AuthPriv(10), Ftp(11), Ntp(12), Audit(13), Alert(14), Cron(15),
    Local0(16), Local1(17), Local2(18), Local3(19), Local4(20), Local5(21), Local6(22), Local7(23);

    private final int code;

    SyslogFacility(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * Scans all 24 constants in turn. An unknown code throws IllegalArgumentException whose
     * message is the code itself.
     */
    public static SyslogFacility fromCode(int code) {
        for (SyslogFacility actor : values()) {
            if (actor.code == code) {
                return actor;
            }
        }
        throw new IllegalArgumentException(String.valueOf(code));
    }
}
