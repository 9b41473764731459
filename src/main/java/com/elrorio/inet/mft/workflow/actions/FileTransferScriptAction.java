/*
 * Runs a user-supplied script through the FTCL interpreter as a workflow action and reports each
 * transfer it performs as an external upload or download event on the domain. execute first calls
 * nicefyScriptPaths, which copies the script line by line into preparedScript. Backslashes become
 * forward slashes, except on lines that start with either of two prefixes. The prepared bytes then
 * run in an ExtendedFTCLVisitor session, which forwards each FTP or SFTP upload and download to
 * the matching fire method. preparedScript stays null until init runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ftcl.FTCL;
import com.elrorio.ftcl.ScriptSession;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction
        extends AbstractAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;

    static {
        DESCRIPTION = decode(prepareChars(""));

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(prepareChars("")), new MemoField(), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String script;
    protected String preparedScript;
    private static final String[] decodedStrings = new String[]{decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

    public FileTransferScriptAction() {
        super(decodedStrings[0]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setScript(String script) {
        // The script is validated when it is set, not when execute runs.
        Assert.isValidString(script);
        this.script = script;
    }

    @Override
    protected void execute()
            throws Exception {
        init();
        executeScript();
        setResultMessage();
    }

    protected void init()
            throws Exception {
        nicefyScriptPaths();
    }

    protected void executeScript()
            throws Exception {
        // getBytes uses the JVM's default charset, so non-ASCII script text is encoded according
        // to that setting.
        new FTCL(new ExtendedFTCLVisitor()).execute(preparedScript.getBytes());
    }

    protected void setResultMessage() {
        resultMessage = decodedStrings[1];
    }

    protected void nicefyScriptPaths()
            throws Exception {
        int fallThroughFlag = AbstractRemoteAction.fallThroughFlag;
        // Lines are rejoined with the value of the system property named by decodedStrings[4].
        // Every line, including the last, gets a separator appended.
        String lineSeparator = System.getProperty(decodedStrings[4]);
        StringBuffer buffer = new StringBuffer();
        // readLine splits on \n, \r or \r\n and drops the terminator, so mixed line endings come
        // out uniform.
        BufferedReader reader = new BufferedReader(new StringReader(script));
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines that start with decodedStrings[2] or decodedStrings[3] keep their backslashes.
            // Every other line has each backslash replaced, so dir\sub\file.txt becomes
            // dir/sub/file.txt.
            if (!line.startsWith(decodedStrings[2]) && !line.startsWith(decodedStrings[3]))
                line = line.replace('\\', '/');
            buffer.append(line);
            buffer.append(lineSeparator);
            if (fallThroughFlag != 0)
                break;
        }
        preparedScript = buffer.toString();
    }

    protected void fireExternalFileUploaded(String host, int port, String localPath, String filename, long size) {
        // The event constructor takes filename before localPath, the reverse of this method's
        // parameter order, and the false flag is passed through unchanged.
        new ExternalFileUploadEvent(domain, host, port, filename, localPath, size, false).fire();
    }

    protected void fireExternalFileDownloaded(String host, int port, String localPath, String filename, long size) {
        new ExternalFileDownloadEvent(domain, host, port, filename, localPath, size, false).fire();
    }

    // Single-character strings get an extra mask before the key pass
    private static char[] prepareChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 47);
        }
        return ac;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] ac) {
        for (int i = 0; i < ac.length; i++)
            ac[i] = (char) (ac[i] ^ "\023\034jK/".charAt(i % 5));

        return new String(ac).intern();
    }

    /**
     * This is an inner class so its overrides can call the outer action's fire methods, which use
     * its domain. Each override calls super first, so the base session finishes its own handling
     * before the event is fired.
     */
    protected class ExtendedFTCLVisitor
            extends ScriptSession {

        @Override
        public void upload(FtpUploadEvent event) {
            super.upload(event);
            fireExternalFileUploaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getSize());
        }

        @Override
        public void upload(SftpUploadEvent event) {
            super.upload(event);
            // SFTP events expose the size through getFilesize rather than getSize; both feed the
            // same size parameter.
            fireExternalFileUploaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getFilesize());
        }

        @Override
        public void download(FtpDownloadEvent event) {
            super.download(event);
            fireExternalFileDownloaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getSize());
        }

        @Override
        public void download(SftpDownloadEvent event) {
            super.download(event);
            fireExternalFileDownloaded(getHostname(), getPort(), event.getLocalPath(), event.getFilename(), event.getFilesize());
        }
    }

}
