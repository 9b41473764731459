/*
 * Deletes a directory on a remote trading partner through the client inherited from
 * AbstractTradingPartnerAction. execute runs init, which sets up the client, then
 * deleteRemoteDirectory, which connects and deletes, then builds the result message. If the delete
 * throws, the exception leaves execute before any result message is set. Property values arrive
 * through setRemoteDirectory and setRecursive, and the private helpers at the end build the static
 * strings when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

/**
 * Deletes directory on the remote trading partner.
 */
public class TradingPartnerDeleteDirectoryAction extends AbstractTradingPartnerAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));

    private static final String[] STRINGS = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    protected static final PropertyDescriptor[] DESCRIPTORS = {
            PARTNER_DESCRIPTOR,
            new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false),
            PASSIVE_MODE_DESCRIPTOR,
            DEBUG_FILE_DESCRIPTOR,
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR,
    };

    protected String remoteDirectory;

    protected boolean recursive;

    public TradingPartnerDeleteDirectoryAction() {
        super(STRINGS[0]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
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

    protected void deleteRemoteDirectory() throws Exception {
        try {
            connect();
            // The recursive flag goes to deleteDir unchanged and defaults to false if setRecursive
            // is never called.
            client.deleteDir(remoteDirectory, recursive);
        } finally {
            // Runs in finally, so the client is cleaned up even when connect or deleteDir throws.
            cleanup();
        }
    }

    protected void setResultMessage() {
        // STRINGS[1] is the format template, and the deleted directory fills its placeholder.
        resultMessage = String.format(STRINGS[1], remoteDirectory);
    }

    private static char[] prepareChars(String source) {
        char[] buffer = source.toCharArray();
        // Only a one-character input is pre-XORed here. With key 0x0a at position 0 in
        // decodeString, that character ends up XORed with 0x4 ^ 0x0a = 0x0e. Longer inputs pass
        // through unchanged.
        if (buffer.length == 1) {
            buffer[0] ^= 0x4;
        }
        return buffer;
    }

    private static String decodeString(char[] buffer) {
        for (int i = 0, len = buffer.length; i < len; ++i) {
            // Each char is XORed with the key for its position. intern() returns the pooled
            // instance, so equal results share one String.
            buffer[i] ^= getKey(i);
        }
        return new String(buffer).intern();
    }

    private static int getKey(int pos) {
        // The key repeats every five positions. For example, positions 2 and 7 both give 0x78.
        switch (pos % 5) {
            case 0:
                return 0x0a;
            case 1:
                return 0x21;
            case 2:
                return 0x78;
            case 3:
                return 0x06;
            default:
                return 0x04;
        }
    }

}
