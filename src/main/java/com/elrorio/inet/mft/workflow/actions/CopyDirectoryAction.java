/*
 * Copies one directory to a destination as a configurable workflow action. The setters fill string
 * fields from the action's properties, and execute then runs init, copyDirectory and
 * setResultMessage in that order. init turns the path strings into File objects, copyDirectory
 * hands them to FileOperations with a mode flag, and setResultMessage builds the result text from
 * the source path. The static descriptors and strings are built once, when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction
        extends AbstractAction {

    protected static final String CONTENTS = decodeString(prepareChars(""));
    protected static final String DIRECTORY_AND_CONTENTS =
            decodeString(prepareChars(""));
    protected static final String DESCRIPTION =
            decodeString(prepareChars(""));
    private static final String[] strings =
            new String[]{decodeString(prepareChars(""))
                    , decodeString(prepareChars(""))};
    /**
     * Three configurable properties: two directory pickers and a choice between the two copy
     * modes, followed by the shared error-message and logging descriptors inherited from
     * AbstractAction.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false)
                    , new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false)
                    , new PropertyDescriptor(decodeString(prepareChars("")), new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS}),
                    true, false)
                    , TRIGGER_ERROR_MESSAGE_DESCRIPTOR
                    , LOG_ACTION_DESCRIPTOR};

    protected String directory;
    protected String destinationDirectory;
    /**
     * Holds the chosen copy mode; setCopy stores any value unchecked, including null.
     */
    protected String copy;
    protected File source;
    protected File destination;

    /**
     * strings[1] goes to the superclass constructor, while strings[0] is kept as the
     * result-message format.
     */
    public CopyDirectoryAction() {
        super(strings[1]);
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

    public void setCopy(String copy) {
        this.copy = copy;
    }

    @Override
    protected void execute()
            throws Exception {
        // init must come first because copyDirectory and setResultMessage read source and
        // destination, which stay null until it runs.
        init();
        copyDirectory();
        setResultMessage();
    }

    protected void init() {
        // new File throws NullPointerException for a null path, so setDirectory and
        // setDestinationDirectory must have been called before execute.
        source = new File(directory);
        destination = new File(destinationDirectory);
    }

    protected void copyDirectory()
            throws Exception {
        // Only an exact match with DIRECTORY_AND_CONTENTS yields true; CONTENTS, any other text or
        // a null copy yields false, since equals returns false for a null argument.
        boolean copyContents = DIRECTORY_AND_CONTENTS.equals(copy);
        new FileOperations().copyDirectory(source, destination, copyContents);
    }

    protected void setResultMessage() {
        // strings[0] is a format with one argument, filled with the absolute source path.
        resultMessage = String.format(strings[0], source.getAbsolutePath());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance for equal text, so constants with the same content
        // share one String object.
        return new String(chars).intern();
    }

}
