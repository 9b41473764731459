/*
 * Moves one directory to a destination directory as a workflow step. The two setters store paths,
 * and execute calls init to turn them into File objects. moveDirectory passes those objects to
 * FileOperations.move, and setResultMessage formats the source's absolute path into the result.
 * init must run first because both later steps read source, and the result message is set only if
 * the move returns without throwing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Move the given directory to the given destination directory
 *
 */
public class MoveDirectoryAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Two DirectoryField properties, followed by the shared descriptors from AbstractAction.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor( decodeString(prepareChars("")), new DirectoryField(), true, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new DirectoryField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR

    };

    protected String directory;
    protected String destinationDirectory;
    protected File source;
    protected File destination;


    public MoveDirectoryAction() {
        super(encodedStrings[1]);
    }


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }


    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }


    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }


    @Override
    protected void execute() throws Exception {
        init();
        moveDirectory();
        setResultMessage();
    }


    /**
     * Constructing a File does not check the disk, so this step succeeds even for paths that do
     * not exist.
     */
    protected void init() {
        source = new File(directory);
        destination = new File(destinationDirectory);
    }


    protected void moveDirectory() throws Exception {
        FileOperations fops = new FileOperations();
        fops.move(source, destination);
    }


    protected void setResultMessage() {
        // Uses the absolute form of the source, so a relative setting such as "in" is reported
        // resolved against the working directory.
        resultMessage = String.format(encodedStrings[0], source.getAbsolutePath());
    }

    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= ' ';
        }
        return c;
    }
    /**
     * Uses the same XOR-by-index-modulo-5 scheme as the other actions' helpers, with its own five
     * keys. The array is changed in place and the result is interned.
     */
    private static String decodeString(char[] data) {
        int dataLength = data.length;
        int remainder = dataLength;
        for (int i = 0; remainder > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0020;
                    break;
                case 1:
                    key = 0x0046;
                    break;
                case 2:
                    key = 0x004E;
                    break;
                case 3:
                    key = 0x003C;
                    break;
                default:
                    key = 0x0020;
                    break;
            }
            data[i] ^= key ;
        }
        return new String(data).intern();
    }


    static private final String[] encodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
