package com.elrorio.inet.mft;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a user asks of an ad hoc transfer: the files to send, who sends them to whom, the message,
 * the password and the limits of the link, and the server the link points at.
 */
public class AdHocTransferDetails {

    private String[] files;
    private String sender;
    /**
     * Never null, because setRecipients maps null to an empty list.
     */
    private List<String> recipients = Collections.emptyList();
    private String subject;
    private String message;
    private String password;
    private boolean generateRandomPassword;
    private int expireAfterDays;
    /**
     * Starts at -1, so by default there is no download limit.
     */
    private int maxDownloads = -1;
    private boolean deleteAfterMaxDownloads;
    private boolean secure;
    private String serverName;
    private int serverPort;

    public String[] getFiles() { return files; }
    /**
     * The array is kept as given, not copied.
     */
    public void setFiles(String[] files) { this.files = files; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public List<String> getRecipients() { return recipients; }
    public void setRecipients(String[] recipients) {
        // Arrays.asList wraps the caller's array, so later writes to that array show in the list,
        // and the list cannot grow.
        this.recipients = recipients == null ? Collections.<String>emptyList() : Arrays.asList(recipients);
    }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public boolean isGenerateRandomPassword() { return generateRandomPassword; }
    public void setGenerateRandomPassword(boolean generateRandomPassword) { this.generateRandomPassword = generateRandomPassword; }
    public int getExpireAfterDays() { return expireAfterDays; }
    public void setExpireAfterDays(int expireAfterDays) { this.expireAfterDays = expireAfterDays; }
    /** The number of downloads a link allows, -1 for no limit. */
    public int getMaxDownloads() { return maxDownloads; }
    public void setMaxDownloads(int maxDownloads) { this.maxDownloads = maxDownloads; }
    public boolean isDeleteAfterMaxDownloads() { return deleteAfterMaxDownloads; }
    public void setDeleteAfterMaxDownloads(boolean deleteAfterMaxDownloads) { this.deleteAfterMaxDownloads = deleteAfterMaxDownloads; }
    public boolean isSecure() { return secure; }
    public void setSecure(boolean secure) { this.secure = secure; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getServerPort() { return serverPort; }
    public void setServerPort(int serverPort) { this.serverPort = serverPort; }
}
