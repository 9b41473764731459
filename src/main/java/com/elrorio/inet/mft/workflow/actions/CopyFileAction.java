/*
 * Copies a single file into a destination directory as a workflow action. The setters validate and
 * store the two paths, and execute then calls init, copyFile and setResultMessage in that order.
 * This ordering means the File fields exist before the copy, and the message reads the same source
 * that was copied. The descriptor array exposes a file picker and a directory picker plus the
 * shared error and logging descriptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction
        extends AbstractAction {

    protected static final String DESCRIPTION =
            decodeString(prepareChars(""));
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor
            (decodeString(prepareChars("")), new FileField(), true, false),
            new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false)
            , TRIGGER_ERROR_MESSAGE_DESCRIPTOR
            , LOG_ACTION_DESCRIPTOR};
    private static final String[] strings = new String[]{decodeString(prepareChars(""))
            , decodeString(prepareChars(""))};

    /**
     * Path strings from the setters, converted to File objects only in init.
     */
    protected String file;
    protected String destinationDirectory;
    protected File source;
    protected File destination;

    /**
     * strings[1] is passed to the superclass; strings[0] serves as the result-message format.
     */
    public CopyFileAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute()
            throws Exception {
        init();
        copyFile();
        setResultMessage();
    }

    protected void init() {
        // Both paths must be set before execute, because new File rejects a null path with
        // NullPointerException.
        source = new File(file);
        destination = new File(destinationDirectory);
    }

    protected void copyFile()
            throws Exception {
        // A new FileOperations instance is created for each copy; any exception it throws
        // propagates out of execute before setResultMessage runs.
        new FileOperations().copy(source, destination);
    }

    protected void setResultMessage() {
        // The message names the absolute source path, not the destination.
        resultMessage = String.format(strings[0], source.getAbsolutePath());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
