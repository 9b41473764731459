/*
 * Moves one file into a destination directory as a workflow step. setFile and
 * setDestinationDirectory store the two paths, and execute then runs init, moveFile and
 * setResultMessage in that order. init builds the source and destination File objects that the
 * other two steps read, and moveFile hands them to FileOperations.move. The result message reports
 * the source's absolute path, and a throw from the move skips it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

/**
 * Move the given file to the given destination directory
 *
 */
public class MoveFileAction extends AbstractAction {

    protected static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * A FileField entry and a DirectoryField entry, followed by the shared descriptors from
     * AbstractAction.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {

            new PropertyDescriptor( decodeString(prepareChars("")), new FileField(), true, false),
            new PropertyDescriptor( decodeString(prepareChars("")), new DirectoryField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR

    };

    protected String file;
    protected String destinationDirectory;
    protected File source;
    protected File destination;


    public MoveFileAction() {
        super(encodedStrings[0]);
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
    protected void execute() throws Exception {
        init();
        moveFile();
        setResultMessage();
    }


    /**
     * Called first by execute. The File objects are built from the stored strings without disk
     * access, so paths that do not exist pass this step.
     */
    protected void init() {
        source = new File(file);
        destination = new File(destinationDirectory);
    }


    protected void moveFile() throws Exception {
        FileOperations fops = new FileOperations();
        fops.move(source, destination);
    }


    protected void setResultMessage() {
        // getAbsolutePath resolves a relative path against the working directory before it is
        // formatted into the message.
        resultMessage = String.format(encodedStrings[1], source.getAbsolutePath());
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed character; inputs of any other
     * length come back as their plain character arrays.
     */
    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'l';
        }
        return c;
    }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * resulting string.
     */
    private static String decodeString(char[] data) {
        int dataLength = data.length;
        int remainder = dataLength;
        for (int i = 0; remainder > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0047;
                    break;
                case 1:
                    key = 0x0036;
                    break;
                case 2:
                    key = 0x0013;
                    break;
                case 3:
                    key = 0x0020;
                    break;
                default:
                    key = 0x006C;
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
