/*
 * Renames one file in a trading partner's remote directory. execute first opens the client through
 * initClient. It then connects, changes to remoteDirectory, renames sourceFile to destinationFile
 * and disconnects in a finally block, and last it records a message naming both files. No retry is
 * made, so any exception from connect, setDir or renameFile leaves execute after the disconnect.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

public class TradingPartnerRenameFileAction extends AbstractTradingPartnerAction {

    protected String remoteDirectory;
    protected String sourceFile;
    protected String destinationFile;

    /**
     * Index 0 is a format string that takes the source and destination names; index 1 is the name
     * passed to the superclass constructor.
     */
    private static final String[] strings;

    static {
        // DESCRIPTION and DESCRIPTORS are declared further down, but Java allows this block to
        // assign them by simple name before their declarations, and each of these blank finals is
        // assigned once here.
        strings = new String[] {
                decodeString(prepareChars("")),
                decodeString(prepareChars(""))
        };

        DESCRIPTION = decodeString(prepareChars(""));
        DESCRIPTORS = new PropertyDescriptor[] {
                PARTNER_DESCRIPTOR,
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false),
                new PropertyDescriptor(
                        decodeString(prepareChars("")),
                        new StringField(),
                        true,
                        false),
                DEBUG_FILE_DESCRIPTOR,
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected static final String DESCRIPTION;

    protected static final PropertyDescriptor[] DESCRIPTORS;


    public TradingPartnerRenameFileAction() {
        super(strings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Unlike the upload action's setters, these go through Assert.isValidString instead of a
        // plain null check.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public void setSourceFile(String sourceFile) {
        Assert.isValidString(sourceFile);
        this.sourceFile = sourceFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    @Override
    protected void execute() throws Exception {
        init();
        renameRemoteFile();
        setResultMessage();
    }

    protected void init() throws Exception  {
        initClient();
    }

    private void renameRemoteFile() throws Exception {
        try {
            // connect must come before prepareOperation, because setDir works on the open
            // connection.
            client.connect();
            prepareOperation();
            client.renameFile(sourceFile, destinationFile);
        } finally {
            // Disconnects even when connect, setDir or renameFile throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // Runs only after renameRemoteFile returns, so a failed rename never sets the message.
        resultMessage = String.format(strings[0], sourceFile, destinationFile);
    }

    private void prepareOperation() throws Exception {
        client.setDir(remoteDirectory);
    }

    /**
     * Flips the bits of a lone character with a fixed mask; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 89);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with a key picked by position modulo 5; for example,
        // index 8 uses keys[3]. The result is interned.
        char[] keys = new char[] { 90, 30, 117, 78, 89 };
        for (int i = 0, length = chars.length; i < length; i++) {
            char key = keys[i % 5];
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
