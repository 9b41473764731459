/*
 * Represents one audit message bound for syslog. The constructors fix a priority code from
 * facility and severity, stamp the creation time, and keep the text, an optional detail and an
 * optional sequence; the note can be set later. writeTo formats the whole entry with
 * SyslogMessageFormatter and takes everything before the text as a header. It then hands the
 * message to SyslogSender in parts of at most maxMessageLength encoded bytes, and each part starts
 * with that header.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

import java.util.Date;

class AuditEntry {

    /**
     * Maximum encoded size in bytes of a message sent at once. A longer message is split in half, each half keeping
     * the original header, until every part fits.
     */
    private final static int maxMessageLength = 1024;

    /**
     * Facility used by the two-argument constructor.
     */
    private final static SyslogFacility defaultActor = SyslogFacility.User;
    /**
     * Appended to the end of a first half and placed right after the header of a second half, so a
     * reader can see where a message was split.
     */
    private final static String splitMarker = xorDecode(xorSeedChars(""));

    private final int code;
    private final Date created;
    private final String text;
    private final String detail;
    private final Integer sequence;
    /**
     * The only mutable field; setNote refuses any value that Assert.isValidString does not accept.
     */
    private String note;

    public AuditEntry(AuditSeverity severity, String text) {
        this(defaultActor, severity, text);
    }

    public AuditEntry(SyslogFacility actor, AuditSeverity severity, String text) {
        this(actor, severity, text, null);
    }

    public AuditEntry(SyslogFacility actor, AuditSeverity severity, String text, String detail) {
        this(actor, severity, text, detail, null);
    }

    public AuditEntry(SyslogFacility actor, AuditSeverity severity, String text, String detail, Integer sequence) {
        // Syslog priority value, facility times eight plus severity; for example, a facility code
        // of 1 and a severity code of 3 give 11.
        this.code = actor.code() * 8 + severity.code();

        this.created = new Date();

        // The text must not be null because writeTo searches the formatted message for it.
        Assert.notNull(text);
        this.text = text;

        this.detail = detail;
        this.sequence = sequence;
    }

    public int getCode() {
        return code;
    }

    public Date getCreated() {
        return created;
    }

    public String getText() {
        return text;
    }

    public String getDetail() {
        return detail;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        Assert.isValidString(note);

        this.note = note;
    }

    public void writeTo(String charset, SyslogSender sender) throws Exception {
        String message = new SyslogMessageFormatter().format(this);

        // The header is the prefix before the first occurrence of text, so the formatter must
        // include text verbatim; if the text is absent, indexOf gives -1 and substring throws.
        writeChunks(message.substring(0, message.indexOf(text)), message, charset, sender);
    }

    private void writeChunks(String header, String text, String charset, SyslogSender sender) throws Exception {
        byte[] bytes = text.getBytes(charset);

        if (bytes.length <= maxMessageLength) {
            sender.transmit(bytes);

            if (!SyslogSender.debugEnabled) {
                return;
            }
        }

        // The split point is counted in characters, not bytes: with a 20-char header and a
        // 2100-char message, splitIndex is 20 + 2080 / 2 = 1060. The first half already begins
        // with the header, the second has the header prepended, and each half is checked against
        // the limit again.
        int splitIndex = header.length() + (text.length() - header.length()) / 2;

        writeChunks(header, text.substring(0, splitIndex) + splitMarker, charset, sender);
        writeChunks(header, header + splitMarker + text.substring(splitIndex), charset, sender);
    }

    private static char[] xorSeedChars(String input) {
        char[] characters = input.toCharArray();

        if (characters.length == 1) {
            characters[0] ^= 0x71;
        }

        return characters;
    }

    private static String xorDecode(char[] xorSeed) {
        for (int i = 0, n = xorSeed.length; i < n; i++) {
            xorSeed[i] ^= xorMaskAt(i);
        }

        return new String(xorSeed).intern();
    }

    private static int xorMaskAt(int i) {
        switch (i % 5) {
            case 0:
                return 3;
            case 1:
                return 47;
            case 2:
                return 92;
            case 3:
                return 102;
            default:
                return 113;
        }
    }

}
