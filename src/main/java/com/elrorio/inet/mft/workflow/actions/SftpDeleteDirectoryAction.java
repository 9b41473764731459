/*
 * Deletes one remote directory over SFTP as a configurable workflow action. execute() sets up the
 * client, connects, deletes and then records a result message; the connection is cleaned up
 * whether or not the delete succeeds. With recursive set, one recursive delete call does the work.
 * Otherwise the code enters the directory, deletes its files, and removes the directory only if no
 * subdirectory entry was seen, which deleteDirectoryContents reports through hasSubdirectories.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Enumeration;

public class SftpDeleteDirectoryAction extends AbstractSftpAction {

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String remoteDirectory;

    /**
     * Defaults to true, matching the BooleanField(true) default in DESCRIPTORS.
     */
    protected boolean recursive = true;

    /**
     * Set to true by deleteDirectoryContents when a listed entry passes isContents;
     * deleteDirectoryNonRecursive reads it to decide whether to remove the directory.
     */
    protected boolean hasSubdirectories;

    /**
     * Index 2 is the action name given to the superclass, index 1 the result format and index 0 a
     * name that isContents excludes.
     */
    private static final String[] strings;

    static {
        String[] values = new String[3];
        DESCRIPTION = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        strings = values;

        // Puts this action's two own properties, a required string and a boolean defaulting to
        // true, between the key-file and connection-option descriptors.
        DESCRIPTORS = new PropertyDescriptor[]{
                HOSTNAME_DESCRIPTOR,
                PORT_DESCRIPTOR,
                TIMEOUT_DESCRIPTOR,
                USERNAME_DESCRIPTOR,
                PASSWORD_DESCRIPTOR,
                PRIVATE_KEY_FILE_DESCRIPTOR,
                PRIVATE_KEY_FILE_PASSWORD_DESCRIPTOR,
                new PropertyDescriptor(decode(toChars("")), new StringField(), true, false),
                new PropertyDescriptor(decode(toChars("")), new BooleanField(true), false, false),
                USE_ADAPTIVE_CONNECTION_DESCRIPTOR,
                START_SUBSYSTEM_REPLY_REQUIRED_DESCRIPTOR,
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    public SftpDeleteDirectoryAction() {
        super(strings[2]);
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

    /**
     * A failed delete throws before setResultMessage, so no success message is set.
     */
    @Override
    protected void execute() throws Exception {
        init();
        deleteRemoteDirectory();
        setResultMessage();
    }

    protected void init() throws Exception {
        initClient();
    }

    protected void deleteRemoteDirectory() throws Exception {
        try {
            client.connect();
            // When the flag is zero, the recursive delete finishes the job; otherwise control
            // falls through to the non-recursive path.
            if (recursive) {
                deleteDirectoryRecursive();
                if (AbstractRemoteAction.fallThroughFlag == 0) {
                    return;
                }
            }
            deleteDirectoryNonRecursive();
        } finally {
            // Runs even when connect or a delete throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(strings[1], remoteDirectory);
    }

    protected void deleteDirectoryRecursive() throws Exception {
        client.deleteDir(remoteDirectory, true);
    }

    protected void deleteDirectoryNonRecursive() throws Exception {
        // Saves the working directory and restores it before deleteDir, so a relative
        // remoteDirectory resolves as it did on entry.
        String dir = client.getDir();
        client.setDir(remoteDirectory);
        deleteDirectoryContents();
        if (!hasSubdirectories) {
            client.setDir(dir);
            client.deleteDir(remoteDirectory, false);
        }
    }

    protected void deleteDirectoryContents() throws Exception {
        // Read once. With zero, every entry is visited: files are deleted, and directories passing
        // isContents set hasSubdirectories. With non-zero, the loop stops after the first entry.
        int flag = AbstractRemoteAction.fallThroughFlag;
        Enumeration dirListing = client.getDirListing();

        while (dirListing.hasMoreElements()) {
            SftpFile file = (SftpFile) dirListing.nextElement();
            String filename = file.getFilename();
            entryCheck: {
                if (!file.isDirectory()) {
                    client.deleteFile(filename);
                    if (flag == 0) {
                        break entryCheck;
                    }
                }
                if (isContents(filename)) {
                    hasSubdirectories = true;
                }
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * False for an empty name or for strings[0]; any other name counts.
     */
    protected boolean isContents(String name) {
        return !name.equals("") && !name.equals(strings[0]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array changes; decode then XORs index 0 again.
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // Decodes a string constant with this class's XOR key.
    private static String decode(char[] chars) {
        // The key repeats every five positions; for example, indexes 0 and 5 both use 126.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
