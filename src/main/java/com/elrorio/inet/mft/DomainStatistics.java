/*
 * Holds a mutable snapshot of one domain: run dates, a paused flag, session and transfer counters,
 * optional byte quotas with their current usage, the user list, per-connection statistics and a
 * log text. The full constructor stores each argument exactly as given. The shorter constructor
 * sets paused to false and all six quota and usage values to null, starts an empty LinkedList of
 * connection statistics, and sets the log to an empty string. The no-argument constructor leaves
 * references null and numbers zero, so setters must fill it before its getters mean anything.
 * toString prints all twenty-one fields, each after a label from a static table built when the
 * class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressObfuscation
public class DomainStatistics {

    /**
     * Twenty-one labels, one for each field, each built by decode(toChars(...)) during class
     * initialisation. toString reads them out of index order, so the position of an entry, not
     * field order, decides which value it comes before.
     */
    private static final String[] labels = {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))
    };

    private String domainName;
    private Date startDate;
    private Date stopDate;
    private boolean paused;
    /**
     * Session and transfer counts are int, while the file and byte totals below are long. The
     * setters store whatever they get, with no range or sign check.
     */
    private int totalSessions;
    private int currentSessions;
    private int currentTransfers;
    private long filesUploaded;
    private long filesDownloaded;
    private long filesDeleted;
    private long bytesUploaded;
    private long bytesDownloaded;
    private List<String> users;
    /**
     * The quota and usage pairs are boxed Long so that null can stand for no value. The shorter
     * constructor sets all six to null, and toString then prints them as null.
     */
    private Long uploadsQuota;
    private Long currentUploadedBytes;
    private Long downloadsQuota;
    private Long currentDownloadedBytes;
    private Long transfersQuota;
    private Long currentTransferredBytes;
    /**
     * Stored by reference, as is the users list, so later changes made through the caller's list
     * show up in getConnectionStatistics and in toString.
     */
    private List<ConnectionStatistics> connectionStatistics;
    private String log;

    /**
     * Assigns every argument directly with no null checks, so a null domainName passes here even
     * though setDomainName rejects it.
     */
    public DomainStatistics(String domainName, Date startDate, Date stopDate, boolean paused, int totalSessions,
                            int currentSessions, int currentTransfers, long filesUploaded,
                            long filesDownloaded, long filesDeleted, long bytesUploaded, long bytesDownloaded,
                            List<String> users, Long uploadsQuota, Long currentUploadedBytes, Long downloadsQuota,
                            Long currentDownloadedBytes, Long transfersQuota, Long currentTransferredBytes,
                            List<ConnectionStatistics> connectionStatistics, String log) {
        this.domainName = domainName;
        this.startDate = startDate;
        this.stopDate = stopDate;
        this.paused = paused;
        this.totalSessions = totalSessions;
        this.currentSessions = currentSessions;
        this.currentTransfers = currentTransfers;
        this.filesUploaded = filesUploaded;
        this.filesDownloaded = filesDownloaded;
        this.filesDeleted = filesDeleted;
        this.bytesUploaded = bytesUploaded;
        this.bytesDownloaded = bytesDownloaded;
        this.users = users;
        this.uploadsQuota = uploadsQuota;
        this.currentUploadedBytes = currentUploadedBytes;
        this.downloadsQuota = downloadsQuota;
        this.currentDownloadedBytes = currentDownloadedBytes;
        this.transfersQuota = transfersQuota;
        this.currentTransferredBytes = currentTransferredBytes;
        this.connectionStatistics = connectionStatistics;
        this.log = log;
    }

    /**
     * Delegates to the full constructor. For example, a call with totalSessions 5 and users ["a"]
     * yields paused false, null quotas and usage, an empty connection list and an empty log.
     */
    public DomainStatistics(String domainName, Date startDate, Date stopDate, int totalSessions, int currentSessions,
                            int currentTransfers, long filesUploaded, long filesDownloaded,
                            long filesDeleted, long bytesUploaded, long bytesDownloaded, List<String> users) {
        this(domainName, startDate, stopDate, false, totalSessions, currentSessions, currentTransfers, filesUploaded,
                filesDownloaded, filesDeleted, bytesUploaded, bytesDownloaded, users, null, null, null, null,
                null, null, new LinkedList<>(), "");
    }

    /**
     * Leaves every field at its Java default: references null, counts 0 and paused false.
     * isRunning then returns false.
     */
    public DomainStatistics() {
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        // Only this setter checks domainName with Assert.notNull; neither constructor does.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    /**
     * Depends only on the two dates. Start set and stop null gives true; both set gives false;
     * neither set gives false. The paused flag is not consulted, so a paused domain can still
     * report running.
     */
    public boolean isRunning() {
        return startDate != null && stopDate == null;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public int getCurrentSessions() {
        return currentSessions;
    }

    public void setCurrentSessions(int currentSessions) {
        this.currentSessions = currentSessions;
    }

    public int getCurrentTransfers() {
        return currentTransfers;
    }

    public void setCurrentTransfers(int currentTransfers) {
        this.currentTransfers = currentTransfers;
    }

    public long getFilesUploaded() {
        return filesUploaded;
    }

    public void setFilesUploaded(long filesUploaded) {
        this.filesUploaded = filesUploaded;
    }

    public long getFilesDownloaded() {
        return filesDownloaded;
    }

    public void setFilesDownloaded(long filesDownloaded) {
        this.filesDownloaded = filesDownloaded;
    }

    public long getFilesDeleted() {
        return filesDeleted;
    }

    public void setFilesDeleted(long filesDeleted) {
        this.filesDeleted = filesDeleted;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    /**
     * Returns the stored list itself, so editing it changes this object.
     */
    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public Long getUploadsQuota() {
        return uploadsQuota;
    }

    public void setUploadsQuota(Long uploadsQuota) {
        this.uploadsQuota = uploadsQuota;
    }

    public Long getCurrentUploadedBytes() {
        return currentUploadedBytes;
    }

    public void setCurrentUploadedBytes(Long currentUploadedBytes) {
        this.currentUploadedBytes = currentUploadedBytes;
    }

    public Long getDownloadsQuota() {
        return downloadsQuota;
    }

    public void setDownloadsQuota(Long downloadsQuota) {
        this.downloadsQuota = downloadsQuota;
    }

    public Long getCurrentDownloadedBytes() {
        return currentDownloadedBytes;
    }

    public void setCurrentDownloadedBytes(Long currentDownloadedBytes) {
        this.currentDownloadedBytes = currentDownloadedBytes;
    }

    public Long getTransfersQuota() {
        return transfersQuota;
    }

    public void setTransfersQuota(Long transfersQuota) {
        this.transfersQuota = transfersQuota;
    }

    public Long getCurrentTransferredBytes() {
        return currentTransferredBytes;
    }

    public void setCurrentTransferredBytes(Long currentTransferredBytes) {
        this.currentTransferredBytes = currentTransferredBytes;
    }

    public List<ConnectionStatistics> getConnectionStatistics() {
        return connectionStatistics;
    }

    public void setConnectionStatistics(List<ConnectionStatistics> connectionStatistics) {
        this.connectionStatistics = connectionStatistics;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        // Alternates labels and field values in one chain. The domain name and the log are each
        // followed by a single quote, and the text ends with '}'. Dates and lists print through
        // their own toString, and null values print as null.
        toString.append(labels[16]).append(domainName).append('\'').append(labels[0]).append(startDate).
                append(labels[19]).append(stopDate).append(labels[1]).append(paused).append(labels[6]).append(totalSessions).
                append(labels[9]).append(currentSessions).append(labels[2]).append(currentTransfers).append(labels[11]).
                append(filesUploaded).append(labels[4]).append(filesDownloaded).append(labels[10]).append(filesDeleted).
                append(labels[17]).append(bytesUploaded).append(labels[8]).append(bytesDownloaded).append(labels[14]).
                append(users).append(labels[20]).append(uploadsQuota).append(labels[12]).append(currentUploadedBytes).
                append(labels[15]).append(downloadsQuota).append(labels[5]).append(currentDownloadedBytes).append(labels[18]).
                append(transfersQuota).append(labels[13]).append(currentTransferredBytes).append(labels[3]).append(connectionStatistics).
                append(labels[7]).append(log).append('\'').append('}');
        if (AbstractEvent.flipped) {
            Registry.loopBreakFlag++;
        }
        return toString.toString();
    }

    // XORs the characters in place with a repeating five-value key
    private static String decode(char[] key) {
        // Position i takes the mask at i % 5, so positions 0 and 5 share a mask. The array passed
        // in is changed in place and then wrapped in a String, which uses up the caller's array.
        int size = key.length;
        char[] result = key;
        for (int i = 0; i < size; i++) {
            result[i] ^= switch (i % 5) {
                case 0 -> 65;
                case 1 -> 41;
                case 2 -> 43;
                case 3 -> 16;
                default -> 127;
            };
        }
        // intern returns the pooled instance, so equal strings built in separate classes share one
        // String object.
        return new String(result).intern();
    }

    /**
     * A one-character string has that character XORed with 127 before decode applies its
     * position-0 mask of 65; strings of any other length pass through unchanged.
     */
    private static char[] toChars(String string) {
        // toCharArray returns a fresh array, so the in-place changes made by decode never touch
        // the literal.
        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 127);
        }
        return data;
    }
}
