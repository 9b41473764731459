/*
 * Creates a directory at a configured path as a workflow action. execute runs init,
 * createDirectory and setResultMessage in order. init builds the target File and refuses a path
 * that already names a regular file, so FileTools.createDirectory is reached only for a path that
 * is absent or already a directory. The result message reports the target's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CreateDirectoryAction
        extends AbstractAction {

    protected static final String DESCRIPTION =
            decodeString(prepareChars(""));
    /**
     * Entry 2 goes to the superclass constructor, 0 is the success format, and 1 the format of the
     * error for a path that is a file.
     */
    private static final String[] strings =
            new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")),
                    decodeString(prepareChars(""))};
    protected static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{new PropertyDescriptor(decodeString(prepareChars(""))
                    , new DirectoryField(), true, false)
                    , TRIGGER_ERROR_MESSAGE_DESCRIPTOR
                    , LOG_ACTION_DESCRIPTOR};

    protected String directory;
    /**
     * Built by init and read by every later step, so it is null until execute has started.
     */
    protected File target;

    public CreateDirectoryAction() {
        super(strings[2]);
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

    @Override
    protected void execute()
            throws Exception {
        init();
        createDirectory();
        setResultMessage();
    }

    protected void init()
            throws Exception {
        // target must be assigned before assertNotFile, which reads it; a null directory makes new
        // File throw NullPointerException.
        target = new File(directory);
        assertNotFile();
    }

    protected void createDirectory()
            throws Exception {
        FileTools.createDirectory(target);
    }

    protected void assertNotFile()
            throws Exception {
        // isFile is false both for a missing path and for an existing directory, so only an
        // existing non-directory path fails here.
        if (target.isFile()) {
            throw new Exception(String.format(strings[1], target.getAbsolutePath()));
        }
    }

    protected void setResultMessage() {
        // strings[0] takes one argument, the absolute path of the target.
        resultMessage = String.format(strings[0], target.getAbsolutePath());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
