/*
 * A workflow action that deletes a remote directory over the connection from AbstractFtpsAction.
 * execute calls init, then deleteRemoteDirectory, then builds resultMessage. Inside
 * deleteRemoteDirectory the recursive flag chooses between the client's recursive deleteDir and a
 * manual pass. That pass removes the plain files and then removes the directory itself only when
 * deleteDirectoryContents found no subdirectories. cleanup runs in finally in both cases.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {
    // XOR key used to decode the string constants below
    private static final int[] charCodes = new int[]{73, 19, 75, 33, 111};

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Two descriptors belong to this action: a StringField and a BooleanField whose default of
     * true matches the default of recursive.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            HOSTNAME_DESCRIPTOR,
            PORT_DESCRIPTOR,
            TIMEOUT_DESCRIPTOR,
            CERTIFICATE_FILE_DESCRIPTOR,
            CERTIFICATE_FILE_PASSWORD_DESCRIPTOR,
            USERNAME_DESCRIPTOR,
            PASSWORD_DESCRIPTOR,
            POSTLOGIN_COMMAND_DESCRIPTOR,
            PASSIVE_MODE_DESCRIPTOR,
            CONNECTION_TYPE_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new StringField(),
                    true,
                    false),
            new PropertyDescriptor(decodeString(prepareChars("")),
                    new BooleanField(true),
                    false,
                    false),
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };
    protected String remoteDirectory;
    /**
     * Defaults to true, so the client's recursive deleteDir is used unless setRecursive(false) is
     * called.
     */
    protected boolean recursive = true;
    /**
     * Starts false and is only ever set to true, in deleteDirectoryContents. It stays true for
     * later runs on the same instance.
     */
    protected boolean hasSubdirectories;

    /**
     * Index 0 is the result-message format, index 1 is a name that isContents does not count as a
     * subdirectory, and index 2 is the action name passed to super.
     */
    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars(""))
            ,decodeString(prepareChars(""))
            , decodeString(prepareChars(""))};

    public FtpsDeleteDirectoryAction() {
        super(encodedStrings[2]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    protected void execute() throws Exception {
        init();

        deleteRemoteDirectory();

        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    /**
     * cleanup runs in finally, so it executes even when a delete fails, and the exception skips
     * setResultMessage.
     */
    protected void deleteRemoteDirectory() throws Exception {
        try {
            connect();

            if (recursive) deleteDirectoryRecursive();
            else deleteDirectoryNonRecursive();
        } finally {
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(encodedStrings[0], remoteDirectory);
    }

    protected void deleteDirectoryRecursive() throws Exception {
        client.deleteDir(remoteDirectory, true);
    }

    /**
     * Enters the target so that the listing and the deleteFile calls resolve bare names inside it.
     * It returns to the saved directory before calling deleteDir, so a relative remoteDirectory
     * resolves from where it was first entered. When subdirectories exist, the plain files are
     * still deleted, but the directory remains and the client is left inside it until cleanup.
     */
    protected void deleteDirectoryNonRecursive() throws Exception {
        String workingDirectory = client.getDir();

        client.setDir(remoteDirectory);

        deleteDirectoryContents();

        if (!hasSubdirectories) {
            client.setDir(workingDirectory);
            client.deleteDir(remoteDirectory, false);
        }
    }

    /**
     * Plain files are deleted by bare name, relative to the current directory. Directory entries
     * are never deleted here; they only set hasSubdirectories when isContents accepts their name.
     */
    protected void deleteDirectoryContents() throws Exception {
        Enumeration files = client.getDirListing();
        while (files.hasMoreElements()) {
            FtpFile file = (FtpFile) files.nextElement();
            String name = file.getFilename();
            if (!file.isDirectory()) client.deleteFile(name);
            else if (isContents(name)) hasSubdirectories = true;
        }
    }

    /**
     * Rejects the empty name and encodedStrings[1], so those listing entries are not counted as
     * real subdirectories.
     */
    protected boolean isContents(String name) {
        return !name.equals("") && !name.equals(encodedStrings[1]);
    }
    /**
     * Only a one-character string has its character XORed. Any other string is returned as an
     * unchanged copy for decodeString to change in place.
     */
    private static char[] prepareChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x6f;
        }
        return buf;
    }

    /**
     * XORs position i with charCodes[i % 5] in place, then interns the result.
     */
    private static String decodeString(char[] buf) {
        for (int __i = 0, bufLength = buf.length; __i < bufLength; ) {
            buf[__i] ^= charCodes[__i++ % charCodes.length];
        }
        return new String(buf).intern();
    }
}
