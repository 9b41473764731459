/*
 * Workflow action that moves or renames one directory with File.renameTo. The two setters store
 * path strings. execute then runs init to turn them into File objects, rename to attempt the move,
 * and setResultMessage to fill the inherited resultMessage from both absolute paths. A failed
 * rename throws before any result message is set. The static block builds the description, message
 * templates and property names through prepareChars and decodeString when the class is
 * initialised.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class RenameDirectoryAction extends AbstractAction {

    protected static final String DESCRIPTION;

    /**
     * Two directory-typed properties plus the inherited error-trigger and logging descriptors.
     * getPropertyDescriptors hands out this same shared array.
     */
    protected static final PropertyDescriptor[] DESCRIPTORS;

    protected String directory;
    protected String destination;
    protected File source;
    protected File destinationDirectory;
    /**
     * Index 0 is the success template, 1 goes to the superclass constructor, and 2 is the failure
     * template.
     */
    private static final String[] strings;

    static {
        String[] values = new String[3];
        DESCRIPTION = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        values[2] = decodeString(prepareChars(""));
        strings = values;
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
                new PropertyDescriptor(decodeString(prepareChars("")), new DirectoryField(), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }
    
    public RenameDirectoryAction() {
        super(strings[1]);
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setDirectory(String directory) {
        // Only values accepted here are stored. A setter that is never called leaves its field
        // null, and init then fails in new File(null).
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    @Override
    protected void execute() throws Exception {
        // The order matters because rename and setResultMessage both read the File fields that
        // init creates.
        init();
        rename();
        setResultMessage();
    }

    protected void init() {
        source = new File(directory);
        destinationDirectory = new File(destination);
    }

    protected void rename() throws Exception {
        // renameTo reports failure only through a false return. It is turned into an exception
        // here so the workflow sees the step fail.
        if (!source.renameTo(destinationDirectory)) {
            throw new Exception(String.format(strings[2], source.getAbsolutePath()));
        }
    }

    protected void setResultMessage() {
        // The template receives two arguments: the source absolute path first, then the
        // destination absolute path.
        resultMessage = String.format(strings[0], source.getAbsolutePath(), destinationDirectory.getAbsolutePath());
    }

    /**
     * The characters are returned as given, except that a single-character input is XORed once
     * more with the same value decodeString uses at positions 4, 9 and so on.
     */
    private static char[] prepareChars(final String value) {
        char[] chars = value.toCharArray();
        if (chars.length != 1) {
            return chars;
        } else {
            chars[0] ^= 47;
            return chars;
        }
    }

    // Reverses the XOR string obfuscation using a repeating five-value key.
    private static String decodeString(final char[] chars) {
        final int length = chars.length;
        char[] maskedChars = chars;
        int i = 0;
        // Each character is XORed with a key picked by its index mod 5, so index 7 uses the case-2
        // key. The passed array is changed in place.
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 47;
                    break;
            }
            maskedChars[i] ^= key;
            i++;
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(maskedChars).intern();
    }

}
